package com.elbelor.TeamTodo;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbelor.R;
import com.elbelor.user.User;
import com.elbelor.user.UserDAO;
import com.elbelor.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 团队待办列表条目
 */
public class TTDtodoViewHolder extends RecyclerView.ViewHolder {
    
    private final TTDtodoAdapter.CallBack callback;
    private final ScaleTextView tvName, tvInfo;
    private final ImageView ivIcon, ivMore;
    private final CheckBox cbChoose;
    private final TextView tvTime, tkidTv;
    /**
     * Stays null until the first bind, and the listeners ignore events until it is set.
     */
    private TTDTodo currentTodo;
    
    
    public TTDtodoViewHolder(@NonNull View itemView, TTDtodoAdapter.CallBack callback) {
        super(itemView);
        
        this.callback = callback;
        
        tvName = itemView.findViewById(R.id.tv_name);
        tvInfo = itemView.findViewById(R.id.tv_info);
        ivIcon = itemView.findViewById(R.id.iv_icon);
        ivMore = itemView.findViewById(R.id.iv_more);
        cbChoose = itemView.findViewById(R.id.cb_choose);
        tvTime = itemView.findViewById(R.id.tv_time);

        tkidTv = (TextView) itemView.findViewById(R.id.tv_tkid);
        // The tv_tkid view is hidden for every row.
        tkidTv.setVisibility(View.GONE);

        ivMore.setOnClickListener(view -> {
            if (callback != null && currentTodo != null) {
                // The position is read when clicked, not when bound, so it matches the current
                // data after changes.
                callback.moreClick(getAdapterPosition(), view);
            }
        });

        cbChoose.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (currentTodo != null) {
                currentTodo.checked = checked;
            }
        });

        itemView.setOnClickListener(view -> {
            if (callback != null && currentTodo != null) {
                callback.onItemClick(getAdapterPosition(), currentTodo);
            }
        });
    }
    
    /**
     * Despite the name, only tab and carriage-return characters are removed, and null gives an
     * empty string: "a\tb\r\nc" becomes "ab\nc".
     */
    public String removeAllSpace(String name){
        if (name != null) {
            Pattern p = Pattern.compile("\t|\r");
            Matcher m = p.matcher(name);
            name = m.replaceAll("");
        }else {
            name = "";
        }
        return name;
    }
    
    public void bind(TTDTodo item, boolean show) {
        currentTodo = item;
        cbChoose.setVisibility(show ? View.VISIBLE : View.GONE);
        cbChoose.setChecked(item.checked);

        if (item.content != null && !item.content.isEmpty()) {
            String name = removeAllSpace(item.content);

            // Only text before the first newline is shown, so "ab\nc" displays "ab".
            if (name.contains("\n")) {
                name = name.substring(0, name.indexOf("\n"));
                tvName.setText(name);
            } else {
                tvName.setText(name);
            }

        } else {
            tvName.setText("");
        }

        // The style is set before the info text because updateInfoText may replace the icon with
        // the busy or not-synced one.
        updateItemStyle(item);
        updateInfoText(item);
    }


    private void updateItemStyle(TTDTodo item) {
        // 设置删除线（完成/删除状态）
        if (item.state == 1 || item.state == 3) {
            // Only the strike-through bit changes; the other paint flags stay.
            tvName.getPaint().setFlags(tvName.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            tvName.getPaint().setFlags(tvName.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // 设置不同状态的颜色和图标
        if (item.state == 1) {  // 完成状态
            tvName.setTextColor(Color.parseColor("#8B4513"));
            ivIcon.setBackgroundResource(R.drawable.file_complete_icon);
        } else if (item.state == 3) {  // 删除状态
            tvName.setTextColor(itemView.getContext().getResources().getColor(R.color.red));
            ivIcon.setBackgroundResource(R.drawable.file_delete_icon);
        } else {
            // 活动状态
            if (item.read == 1) {
                ivIcon.setBackgroundResource(R.drawable.file_icon);
                tvName.setTextColor(Color.BLACK);
            } else {
                ivIcon.setBackgroundResource(R.drawable.file_change_icon);
                tvName.setTextColor(itemView.getContext().getResources().getColor(R.color.app_action_bar));
            }
        }

        // 同步状态覆盖图标
        if (item.flag != 0) {
            ivIcon.setBackgroundResource(R.drawable.file_no_syn_icon);
        }
    }
    
    private void updateInfoText(TTDTodo item) {
        String info;
        // The editor is looked up for every state and its nickname starts each default info line.
        User editor = UserDAO.getInstance().getUserByUsername(item.edit_user);

        if (item.state == 1) {
            info = editor.nickname + " " +
                    Utils.dateFormat(item.edit_time, "yyyy/MM/dd HH:mm:ss") + "  " +
                    itemView.getContext().getString(R.string.ttd_state_finish);
        } else if (item.state == 3) {
            info = editor.nickname + " " +
                    Utils.dateFormat(item.edit_time, "yyyy/MM/dd HH:mm:ss") + "  " +
                    itemView.getContext().getString(R.string.ttd_state_delete);
        } else {
            info = editor.nickname + " " +
                    Utils.dateFormat(item.edit_time, "yyyy/MM/dd HH:mm:ss") + "  " +
                    itemView.getContext().getString(R.string.ttd_updated);

            // open_user is split on commas, and only its first name is checked: for "u2,u1" with
            // u1 logged in, u2 differs, so the line shows u2's nickname with the opened label and
            // the busy icon.
            if (!Utils.isEmpty(item.open_user)) {
                String[] openUsers = item.open_user.split(",");
                if (!Utils.getUsername().equals(openUsers[0])) {
                    User opener = UserDAO.getInstance().getUserByUsername(openUsers[0]);
                    info = opener.nickname + "  " +
                            itemView.getContext().getString(R.string.ttd_opened);
                    ivIcon.setBackgroundResource(R.drawable.file_busy_icon);
                }
            }
        }

        // 同步状态覆盖文本
        if (item.flag != 0) {
            info = itemView.getContext().getString(R.string.abo_list_item_not_syn);
            ivIcon.setBackgroundResource(R.drawable.file_no_syn_icon);
        }

        tvInfo.setText(info);
    }
    
}
