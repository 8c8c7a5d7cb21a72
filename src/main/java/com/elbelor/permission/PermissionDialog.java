/*
 * Wraps an Android Dialog inflated from permission_dialog. The two-argument constructor builds a
 * confirm-only dialog that cannot be cancelled, with the cancel button hidden. The three-argument
 * constructor shows both buttons and leaves cancelability at the Dialog default. Each button
 * dismisses the dialog before calling its listener. setTvcontent sets the message text and show
 * displays the dialog.
 */
package com.elbelor.permission;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elbelor.R;

public class PermissionDialog {
	private Dialog mDialog;
	private Context mContext;
	private View mDialogContentView;
	/**
	 * Called after the confirm button closes the dialog; may be null, which is checked.
	 */
	private onConfirmListener listener;
	/**
	 * Set only by the three-argument constructor and called only from the visible cancel button.
	 */
	private OnCancelListener listener1;
	private TextView tv_content;

	public PermissionDialog(Context context, onConfirmListener _listener) {
		mContext = context;
		listener = _listener;
		init();
	}

	public PermissionDialog(Context context, onConfirmListener _listener,
			OnCancelListener _listener1) {
		mContext = context;
		listener = _listener;
		listener1 = _listener1;
		init2();
	}

	public interface onConfirmListener {
		public void comfirm();
	}

	public interface OnCancelListener {
		public void dismiss();
	}

	private void init() {
		mDialog = new Dialog(mContext, R.style.permission_delete_dialog);
		mDialogContentView = LayoutInflater.from(mContext).inflate(
				R.layout.permission_dialog, null);
		Button btn_confirm = (Button) mDialogContentView
				.findViewById(R.id.sure);
		btn_confirm.setText(R.string.sure);
		Button btn_cancel = (Button) mDialogContentView
				.findViewById(R.id.btn_dialog_delete_cancle);
		btn_cancel.setText(R.string.cancel);
		// With the cancel button hidden and setCancelable(false) below, the confirm button is the
		// only way to close this dialog.
		btn_cancel.setVisibility(View.GONE);
		tv_content = (TextView) mDialogContentView
				.findViewById(R.id.tv_dialog_delete);
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses first so the dialog is already closed when the callback runs.
				dismiss();
				if (listener != null)
					listener.comfirm();
			}
		});

		// Stops the back key and outside touches from closing the dialog.
		mDialog.setCancelable(false);
		mDialog.setContentView(mDialogContentView);
	}

	private void init2() {
		mDialog = new Dialog(mContext, R.style.permission_delete_dialog);
		mDialogContentView = LayoutInflater.from(mContext).inflate(
				R.layout.permission_dialog, null);
		Button btn_confirm = (Button) mDialogContentView
				.findViewById(R.id.sure);
		btn_confirm.setText(R.string.sure);
		Button btn_cancel = (Button) mDialogContentView
				.findViewById(R.id.btn_dialog_delete_cancle);
		btn_cancel.setText(R.string.cancel);
		tv_content = (TextView) mDialogContentView
				.findViewById(R.id.tv_dialog_delete);
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null)
					listener.comfirm();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (listener1 != null)
					listener1.dismiss();
			}
		});

		// No setCancelable call here, so the back key can close this dialog without running
		// listener1.
		mDialog.setContentView(mDialogContentView);
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	/**
	 * tv_content is bound in both init paths, so this works any time after construction, before or
	 * after show.
	 */
	public void setTvcontent(String content) {
		tv_content.setText(content);
	}
}
