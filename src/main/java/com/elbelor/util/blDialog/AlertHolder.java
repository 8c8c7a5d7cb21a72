package com.elbelor.util.blDialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbelor.R;
import com.elbelor.TeamTodo.TTDTeam;
import com.elbelor.TeamTodo.TTDTodo;
import com.elbelor.chat.dao.RoomDAO;
import com.elbelor.user.UserDAO;
import com.elbelor.util.Utils;

class AlertHolder extends BaseHolder {
    TextView tvTitle, tvMessage, tvName, tvLeft, tvRight, tvOneOk;
    LinearLayout llDoubleButton, llInput, llInfo;
    EditText etInput;

    AlertHolder(Context context) {
        super(context);
        // Views are looked up once here and reused by every show method.
        tvTitle = contentView.findViewById(R.id.tv_title);
        tvMessage = contentView.findViewById(R.id.tv_message);
        tvName = contentView.findViewById(R.id.tv_name);
        etInput = contentView.findViewById(R.id.et_input);
        llInput = contentView.findViewById(R.id.ll_input);
        llInfo = contentView.findViewById(R.id.ll_info);
        tvLeft = contentView.findViewById(R.id.tv_left);
        tvRight = contentView.findViewById(R.id.tv_right);
        tvOneOk = contentView.findViewById(R.id.tv_one_ok);
        llDoubleButton = contentView.findViewById(R.id.ll_double_button);
    }

    @Override
    public int layoutId() {
        return R.layout.layout_alert_dialog;
    }

    /**
     * Shows three label/value rows (creator, shared users, shared groups) with a single OK button.
     */
    void showTeamInfo(TTDTeam team){
        llDoubleButton.setVisibility(View.GONE);
        tvOneOk.setVisibility(View.VISIBLE);
        tvOneOk.setText(R.string.sure);
        llInfo.setVisibility(View.VISIBLE);
        tvTitle.setText(team.team_name);
        tvMessage.setVisibility(View.GONE);

        TextView tv1 = contentView.findViewById(R.id.tv1);
        TextView tv2 = contentView.findViewById(R.id.tv2);
        TextView tv3 = contentView.findViewById(R.id.tv3);
        TextView tv4 = contentView.findViewById(R.id.tv4);
        TextView tv5 = contentView.findViewById(R.id.tv5);
        TextView tv6 = contentView.findViewById(R.id.tv6);

        tv1.setText(R.string.ttd_create_user);
        tv2.setText(UserDAO.getInstance().getUserByUsername(team.create_user).nickname);

        // share_user is a comma-separated list of usernames; for example "a,b" gives two lookups,
        // and their nicknames are combined through Utils.addToSQL into the one value shown in tv4.
        String shareUser = "";
        if(team.share_user != null) {
            String[] users = team.share_user.split(",");

            for (int i = 0; i < users.length; i++) {
                shareUser = Utils.addToSQL(shareUser, UserDAO.getInstance().getUserByUsername(users[i]).nickname);
            }
        }
        tv3.setText(R.string.ttd_share_user);
        tv4.setText(shareUser);

        // Unlike share_user, an empty share_group is also skipped here, which leaves the groups
        // row blank.
        String shareGroup = "";
        if(team.share_group != null && !team.share_group.isEmpty()) {
            String[] groups = team.share_group.split(",");

            for (int i = 0; i < groups.length; i++) {
                shareGroup = Utils.addToSQL(shareGroup, RoomDAO.getInstance().getRoomForRoomName(groups[i]).nickname);
            }
        }
        tv5.setText(R.string.ttd_share_group);
        tv6.setText(shareGroup);
    }

    void showTodoInfo(TTDTodo todo){
        // The title is the content with its spaces removed, cut to the first 15 characters: a
        // 20-character content shows characters 0 to 14, and a shorter one is shown whole.
        String content = Utils.removeAllSpace(todo.content);
        String str = (content.length() > 15) ? content.substring(0, 15) : content;

        llDoubleButton.setVisibility(View.GONE);
        // The OK label is not set here, so it keeps whatever text it already has.
        tvOneOk.setVisibility(View.VISIBLE);
        llInfo.setVisibility(View.VISIBLE);
        tvTitle.setText(str);
        tvMessage.setVisibility(View.GONE);

        TextView tv1 = contentView.findViewById(R.id.tv1);
        TextView tv2 = contentView.findViewById(R.id.tv2);
        TextView tv3 = contentView.findViewById(R.id.tv3);
        TextView tv4 = contentView.findViewById(R.id.tv4);
        TextView tv5 = contentView.findViewById(R.id.tv5);
        TextView tv6 = contentView.findViewById(R.id.tv6);

        // Maps state codes 0 to 3 to labels; any other code leaves the state row empty.
        String state = "";
        switch (todo.state){
            case 0:
                state = contentView.getContext().getString(R.string.ttd_state_normal);
                break;
            case 1:
                state = contentView.getContext().getString(R.string.ttd_state_finish);
                break;
            case 2:
                state = contentView.getContext().getString(R.string.ttd_state_pause);
                break;
            case 3:
                state = contentView.getContext().getString(R.string.ttd_state_delete);
                break;
        }
        tv1.setText(R.string.ttd_todo_state);
        tv2.setText(state);

        tv3.setText(R.string.ttd_create_user);
        tv4.setText(UserDAO.getInstance().getUserByUsername(todo.create_user).nickname);
        String editUser = UserDAO.getInstance().getUserByUsername(todo.edit_user).nickname;
        tv5.setText(R.string.ttd_last_edit_user);
        tv6.setText(editUser);
    }

    /**
     * Single-button message: the null labels make setText skip both buttons, so their text stays
     * as it was.
     */
    void show(String title, String message){
        llDoubleButton.setVisibility(View.GONE);
        tvOneOk.setVisibility(View.VISIBLE);
        show(title, message, null, null);
    }

    /**
     * Hides the title and sets the message; button visibility is left as it was.
     */
    void show(String message, String left, String right) {
        tvTitle.setVisibility(View.GONE);
        tvMessage.setText(message);
        setText(tvLeft, left);
        setText(tvRight, right);
    }

    /**
     * A null or empty title keeps the title view's current text instead of clearing it.
     */
    void show(String title, String message, String left, String right) {
        setText(tvTitle, title);
        tvMessage.setText(message);
        setText(tvLeft, left);
        setText(tvRight, right);
    }

    /**
     * Input mode: replaces the message with a name label and an edit field prefilled with content,
     * which is made focusable and then given focus.
     */
    void show(String title, String name, String content, String left, String right) {
        tvMessage.setVisibility(View.GONE);
        llInput.setVisibility(View.VISIBLE);
        tvName.setText(name);
        etInput.setText(content);
        etInput.setFocusable(true);
        etInput.setFocusableInTouchMode(true);
        etInput.requestFocus();
        setText(tvTitle, title);
        setText(tvLeft, left);
        setText(tvRight, right);
    }

    /**
     * Null or empty text is ignored, which lets callers keep the default or earlier labels in
     * place.
     */
    public void setText(TextView tv, String text) {
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
        }
    }

}
