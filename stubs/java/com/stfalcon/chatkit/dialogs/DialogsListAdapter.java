// Stand-in for the chat UI library com.stfalcon.chatkit (not served here): only what the app calls.
package com.stfalcon.chatkit.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IDialog;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Conversations, one row each, drawn by the given holder class (constructor (View)) from the given
 * layout. A click or long click on a row goes to the listeners with its dialog.
 */
public class DialogsListAdapter<DIALOG extends IDialog> extends RecyclerView.Adapter<DialogsListAdapter.BaseDialogViewHolder> {

    private final List<DIALOG> items = new ArrayList<>();
    private final int itemLayoutId;
    private final Class<? extends BaseDialogViewHolder> holderClass;
    private final ImageLoader imageLoader;
    private OnDialogClickListener<DIALOG> onDialogClickListener;
    private OnDialogLongClickListener<DIALOG> onDialogLongClickListener;

    public DialogsListAdapter(int itemLayoutId, Class<? extends BaseDialogViewHolder> holderClass, ImageLoader imageLoader) {
        this.itemLayoutId = itemLayoutId;
        this.holderClass = holderClass;
        this.imageLoader = imageLoader;
    }

    @Override
    public BaseDialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        try {
            Constructor<? extends BaseDialogViewHolder> c = holderClass.getDeclaredConstructor(View.class);
            c.setAccessible(true);
            return c.newInstance(view);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create dialog holder " + holderClass.getName(), e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseDialogViewHolder holder, int position) {
        final DIALOG dialog = items.get(position);
        holder.imageLoader = imageLoader;
        holder.itemView.setOnClickListener(v -> {
            if (onDialogClickListener != null) onDialogClickListener.onDialogClick(dialog);
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (onDialogLongClickListener == null) return false;
            onDialogLongClickListener.onDialogLongClick(dialog);
            return true;
        });
        holder.onBind(dialog);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Shows these dialogs in their order; null entries are left out. */
    public void setItems(List<DIALOG> dialogs) {
        // ChatKit keeps the list it is given as its own item list, so later changes to that list
        // show after a notify. This stub copies the entries and drops nulls, so the caller's list
        // is not shared.
        items.clear();
        if (dialogs != null) {
            for (DIALOG d : dialogs) if (d != null) items.add(d);
        }
        notifyDataSetChanged();
    }

    /** Adds a dialog at the top. */
    public void addItem(DIALOG dialog) {
        if (dialog == null) return;
        items.add(0, dialog);
        notifyItemInserted(0);
    }

    /** Sets the dialog's last message and moves it to the top; false when no dialog has that id. */
    @SuppressWarnings("unchecked")
    public boolean updateDialogWithMessage(String dialogId, IMessage message) {
        for (int i = 0; i < items.size(); i++) {
            DIALOG d = items.get(i);
            if (d.getId() != null && d.getId().equals(dialogId)) {
                d.setLastMessage(message);
                items.remove(i);
                items.add(0, d);
                if (i == 0) notifyItemChanged(0);
                else notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    public void setOnDialogClickListener(OnDialogClickListener<DIALOG> listener) {
        this.onDialogClickListener = listener;
    }

    public void setOnDialogLongClickListener(OnDialogLongClickListener<DIALOG> listener) {
        this.onDialogLongClickListener = listener;
    }

    public interface OnDialogClickListener<DIALOG extends IDialog> {
        void onDialogClick(DIALOG dialog);
    }

    public interface OnDialogLongClickListener<DIALOG extends IDialog> {
        void onDialogLongClick(DIALOG dialog);
    }

    /** A row of the list; the adapter sets imageLoader (may be null) before each onBind. */
    public abstract static class BaseDialogViewHolder<DIALOG extends IDialog> extends RecyclerView.ViewHolder {
        protected ImageLoader imageLoader;

        public BaseDialogViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBind(DIALOG dialog);
    }

    /**
     * Default row: name (id dialogName), photo (dialogAvatar), last message text (dialogLastMessage),
     * its sender's avatar (dialogLastMessageUserAvatar), its time (dialogDate: time today, else the
     * day) and the unread count (dialogUnreadBubble, hidden at 0). Each view is optional.
     */
    public static class DialogViewHolder<DIALOG extends IDialog> extends BaseDialogViewHolder<DIALOG> {
        protected TextView tvName;
        protected TextView tvDate;
        protected ImageView ivAvatar;
        protected ImageView ivLastMessageUser;
        protected TextView tvLastMessage;
        protected TextView tvBubble;

        public DialogViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.dialogName);
            tvDate = itemView.findViewById(R.id.dialogDate);
            ivAvatar = itemView.findViewById(R.id.dialogAvatar);
            ivLastMessageUser = itemView.findViewById(R.id.dialogLastMessageUserAvatar);
            tvLastMessage = itemView.findViewById(R.id.dialogLastMessage);
            tvBubble = itemView.findViewById(R.id.dialogUnreadBubble);
        }

        @Override
        public void onBind(DIALOG dialog) {
            IMessage last = dialog.getLastMessage();
            if (tvName != null) tvName.setText(dialog.getDialogName());
            if (ivAvatar != null && imageLoader != null) imageLoader.loadImage(ivAvatar, dialog.getDialogPhoto(), null);
            if (tvLastMessage != null) tvLastMessage.setText(last == null ? "" : last.getText());
            if (ivLastMessageUser != null && imageLoader != null && last != null && last.getUser() != null) {
                imageLoader.loadImage(ivLastMessageUser, last.getUser().getAvatar(), null);
            }
            if (tvDate != null) {
                Date date = last == null ? null : last.getCreatedAt();
                tvDate.setText(DateFormatter.format(date,
                        DateFormatter.isToday(date) ? DateFormatter.Template.TIME : DateFormatter.Template.DATE));
            }
            if (tvBubble != null) {
                int unread = dialog.getUnreadCount();
                tvBubble.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
                tvBubble.setText(String.valueOf(unread));
            }
        }
    }
}
