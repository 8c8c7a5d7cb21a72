/*
 * Abstract base activity for screens that list chat dialogs: subclasses fill the shared adapter
 * and image loader and handle short clicks, while a long click on any dialog only shows that
 * dialog's name in a toast.
 */
package com.elbelor.chat;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.hjq.toast.Toaster;
import com.elbelor.chat.model.Dialog;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

public abstract class BaseDialogsActivity extends AppCompatActivity
        implements DialogsListAdapter.OnDialogClickListener<Dialog>,
        DialogsListAdapter.OnDialogLongClickListener<Dialog> {

    protected DialogsListAdapter<Dialog> dialogsAdapter;
    protected ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDialogLongClick(Dialog dialog) {
        Toaster.show(dialog.getDialogName());
    }

}
