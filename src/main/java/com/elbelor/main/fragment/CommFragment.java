/*
 * Shows the user's chat dialogs as a list and keeps that list current. When the view is created,
 * the fragment sets up the action bar, finds the list view, loads the dialogs from ChatManager and
 * binds them to a new adapter. It registers on EventBus at creation and unregisters on view
 * destruction; between those calls, each refresh event reloads the dialogs the same way. A delete
 * first checks that the dialog is in the local list, then asks ChatManager to delete it, and only
 * removes it from the adapter if that succeeds.
 */
package com.elbelor.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.hjq.toast.Toaster;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.chat.BaseDialogsFragment;
import com.elbelor.chat.ChatActivity;
import com.elbelor.chat.ChatManager;
import com.elbelor.chat.holders.BolaawDialogViewHolder;
import com.elbelor.chat.model.ChatItem;
import com.elbelor.chat.model.Dialog;
import com.elbelor.contact.ContactListActivity;
import com.elbelor.util.Event;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.dialogs.DialogsList;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommFragment extends BaseDialogsFragment {
	private final String TAG = "CommFragment";
    protected ImageLoader imageLoader;
    /**
     * Held by reference by the adapter and searched by performDeleteDialog; each initData call
     * replaces it with the list ChatManager returns.
     */
    private ArrayList<Dialog> dialogs;
    private DialogsList dialogsList;

    public static void open(Context context) {
        context.startActivity(new Intent(context, CommFragment.class));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// Paired with the unregister in onDestroyView, so a recreated view registers again without
		// registering twice.
		EventBus.getDefault().register(this);
	
        View view = inflater.inflate(R.layout.main_comm_fragment, container, false);
        
        initActionBarView();
        initView(view);
        Log.i(TAG,"--------------onCreateView--------------------");
        // Must follow initView, because initAdapter attaches the adapter to dialogsList, which
        // initView has just looked up.
        initData();

        // Delete requests raised through the base class end up in performDeleteDialog.
        setOnDialogDeleteListener(dialog -> performDeleteDialog(dialog));

		return view;
	}
	
	private void initActionBarView() {
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		ActionBar bar = activity.getSupportActionBar();
		bar.show();
		
		TextView ActionbarTitle = (TextView) bar.getCustomView().findViewById(R.id.title);
		ActionbarTitle.setText(getResources().getString(R.string.main_frag_comm));
		
		ImageButton btnBack = (ImageButton) bar.getCustomView().findViewById(R.id.left_btn1);
		btnBack.setVisibility(View.GONE);
		
		ImageButton btnContact = (ImageButton) bar.getCustomView().findViewById(R.id.right_btn1);
		btnContact.setBackground(getResources().getDrawable(R.drawable.icon_contact));
		btnContact.setVisibility(View.VISIBLE);
		btnContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ContactListActivity.startActivity(mContext, "");
			}
		});
	}

	private void initView(View view) {
        dialogsList = view.findViewById(R.id.dialogsList);
	}


    private void initData() {
        dialogs = ChatManager.getInstance().getDialogs();
        initAdapter();
    }

    private void initAdapter() {
        // A new adapter is built on every call, so each refresh rebuilds the whole list rather
        // than patching rows.
        dialogsAdapter = new DialogsListAdapter<>(
				R.layout.item_custom_dialog_view_holder,
				BolaawDialogViewHolder.class,
                imageLoader);

        dialogsAdapter.setItems(dialogs);
        dialogsAdapter.setOnDialogClickListener(this);
        dialogsAdapter.setOnDialogLongClickListener(this);
        dialogsList.setAdapter(dialogsAdapter);
    }

    /**
     * Finds the dialog's position by comparing ids, not object identity, so a different Dialog
     * instance with the same id still matches. For example, with ids [a, b, c] and a request for
     * b, index becomes 1. Then b is removed only if ChatManager.deleteDialog returns true.
     */
    private void performDeleteDialog(Dialog dialog) {
		int index = -1;
		for (int i = 0; i < dialogs.size(); i++){
			if (dialogs.get(i).getId().equals(dialog.getId())){
				index = i;
				break;
			}
		}

		// The dialog is not in the local list, so ChatManager is never asked to delete it and the
		// user only sees the failure toast.
		if (index == -1){
			Toaster.show(getString(R.string.chat_del_fail));
			return;
		}

		boolean res = ChatManager.getInstance().deleteDialog(dialog.getId());
		if(res){
			dialogs.remove(index);
			// When there is no adapter, the item is still removed from the list but no success
			// toast is shown.
			if(dialogsAdapter != null){
				dialogsAdapter.setItems(dialogs);
				dialogsAdapter.notifyDataSetChanged();
				Toaster.show(getString(R.string.chat_del_susses));
			}
		}else{
			Toaster.show(getString(R.string.chat_del_fail));
		}
	}

	private void onNewMessage(String dialogId, ChatItem message) {
		dialogsAdapter.updateDialogWithMessage(dialogId, message);
	}

	private void onNewDialog(Dialog dialog) {
		dialogsAdapter.addItem(dialog);
	}

	@Override
	public void onDialogClick(Dialog dialog) {
		ChatActivity.open(mContext, dialog.getId());
	}	
		
	/**
	 * Runs on the main thread, so initData can touch views. Every listed action, including room
	 * info changes, reloads the whole list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(Event event) {
		if(event.action.equals(Const.MESSAGE_REFRESH_MESSAGE)  ||
		   event.action.equals(Const.MESSAGE_REFRESH_UNREAD) ||
		   event.action.equals(Const.MESSAGE_REFRESH_OFFLINE_MESSAGE)||
		   event.action.equals(Const.MESSAGE_REFRESH_ALL_MESSAGE)){
		   initData();
		}else if (event.action.equals(Const.MESSAGE_REFRESH_ROOM_INFO)){
			initData();
		}

	}
	
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
		EventBus.getDefault().unregister(this);
    }
}
