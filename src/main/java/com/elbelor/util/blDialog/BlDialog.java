package com.elbelor.util.blDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.elbelor.R;
import com.elbelor.TeamTodo.TTDTeam;
import com.elbelor.TeamTodo.TTDTodo;

/**
 * The app's alert dialog over AlertHolder. Each show method fills the holder, binds the buttons
 * and shows the dialog; a button runs its listener and then closes the dialog.
 */
public class BlDialog {
    private final Dialog dialog;
    private final AlertHolder holder;

    public BlDialog(Context context) {
        holder = new AlertHolder(context);
        dialog = new Dialog(context, R.style.mydialogstyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(holder.contentView);
    }

    /**
     * The dialog's content view, for reading what was typed into it (et_input).
     */
    public View getDialogView() {
        return holder.contentView;
    }

    public void showOkDialog(String title, String message, String ok, BlOnClickListener okClick) {
        holder.show(title, message);
        holder.setText(holder.tvOneOk, ok);
        bind(holder.tvOneOk, okClick);
        dialog.show();
    }

    public void showInfoDialog(TTDTeam team, BlOnClickListener okClick) {
        holder.showTeamInfo(team);
        bind(holder.tvOneOk, okClick);
        dialog.show();
    }

    public void showInfoDialog(TTDTodo todo, BlOnClickListener okClick) {
        holder.showTodoInfo(todo);
        bind(holder.tvOneOk, okClick);
        dialog.show();
    }

    public void showConfirmDialog(String title, String message, String left, String right,
                                  BlOnClickListener leftClick, BlOnClickListener rightClick) {
        holder.show(title, message, left, right);
        bind(holder.tvLeft, leftClick);
        bind(holder.tvRight, rightClick);
        dialog.show();
    }

    /**
     * name labels the input field and content is its starting text.
     */
    public void showInputDialog(String title, String name, String content, String left, String right,
                                BlOnClickListener leftClick, BlOnClickListener rightClick) {
        holder.show(title, name, content, left, right);
        bind(holder.tvLeft, leftClick);
        bind(holder.tvRight, rightClick);
        dialog.show();
    }

    private void bind(View button, final BlOnClickListener click) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click != null) {
                    click.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }
}
