package com.elbelor.chat;

import androidx.appcompat.app.AlertDialog;

import com.hjq.toast.Toaster;
import com.elbelor.R;
import com.elbelor.chat.model.Dialog;
import com.elbelor.main.fragment.BaseFragment;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

/**
 * Fragment version of BaseDialogsActivity. Subclasses supply onDialogClick and build the adapter;
 * a long click asks whether to delete the chat and hands a confirmed deletion to the listener set
 * with setOnDialogDeleteListener. Without a listener a long click only shows the dialog's name.
 */
public abstract class BaseDialogsFragment extends BaseFragment
        implements DialogsListAdapter.OnDialogClickListener<Dialog>,
        DialogsListAdapter.OnDialogLongClickListener<Dialog> {

    protected DialogsListAdapter<Dialog> dialogsAdapter;
    protected ImageLoader imageLoader;

    private OnDialogDeleteListener onDialogDeleteListener;

    public void setOnDialogDeleteListener(OnDialogDeleteListener listener) {
        this.onDialogDeleteListener = listener;
    }

    @Override
    public void onDialogLongClick(final Dialog dialog) {
        if (onDialogDeleteListener == null || getActivity() == null) {
            Toaster.show(dialog.getDialogName());
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.chat_delete_chat))
                .setMessage(getString(R.string.chat_confirm_deletion))
                .setPositiveButton(getString(R.string.sure), (d, which) -> {
                    d.dismiss();
                    // Read again: the listener may have been replaced while the box was open.
                    if (onDialogDeleteListener != null) {
                        onDialogDeleteListener.onDialogDelete(dialog);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), (d, which) -> d.dismiss())
                .show();
    }

    /**
     * Receives a dialog the user confirmed for deletion.
     */
    public interface OnDialogDeleteListener {
        void onDialogDelete(Dialog dialog);
    }
}
