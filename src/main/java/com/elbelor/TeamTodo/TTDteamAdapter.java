package com.elbelor.TeamTodo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.elbelor.R;
import com.elbelor.user.UserDAO;
import com.elbelor.util.Utils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TTDteamAdapter extends ArrayAdapter<TTDTeam> {
    Context context;

    boolean showCB;

    private CallBack mCallBack;

    public TTDteamAdapter(Context context, CallBack callBack) {
        // Resource id 0 is passed because getView inflates its own row layout and never uses the
        // default text view.
        super(context, 0);
        this.context = context;
        this.mCallBack = callBack;
    }

    /**
     * Despite the name, only tabs and carriage returns are removed, so spaces and newlines stay. A
     * null input gives an empty string.
     */
    public String removeAllSpace(String str) {
        String tmp = "";
        if (str != null) {
            Pattern p = Pattern.compile("\t|\r");
            Matcher m = p.matcher(str);
            tmp = m.replaceAll("");
        }
        return tmp;
    }

    public interface CallBack {
        void moreClick(int pos, View v);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // Recycled row views are reused, so every visual state set below must be set explicitly
        // for both branches.
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.ttd_row_team, null);
        }

        final TTDTeam team = getItem(position);

        ImageView iv_icon =  itemView.findViewById(R.id.iv_icon);
        ImageView iv_more = itemView.findViewById(R.id.iv_more);
        iv_more.setVisibility(View.VISIBLE);

        // && binds tighter than ||, so the team icon shows when share_group is non-empty or
        // share_user has more than one comma-separated entry. "u1,u2" gives the team icon; "u1"
        // alone gives the personal icon.
        if (team.share_group != null && !team.share_group.isEmpty() || team.share_user != null && team.share_user.split(",").length > 1){
            iv_icon.setBackground(getContext().getDrawable(R.drawable.folder_team_icon));
        }else {
            iv_icon.setBackground(getContext().getDrawable(R.drawable.folder_person_icon));
        }

        final ScaleTextView tv_name = (ScaleTextView) itemView.findViewById(R.id.tv_name);
        ScaleTextView tv_info = (ScaleTextView) itemView.findViewById(R.id.tv_info);

        if (team.team_name != null && !team.team_name.isEmpty()) {
            tv_name.setText(team.team_name);

            String info = "";
            String time = "";

            // Each row queries the database when it is drawn, so the counts and colours reflect
            // the stored data at that moment.
            List<TTDTodo> todos = TTDDao.getInstance().getAllTodos(team.username, team.team_id);

            if (team.state == 3){
                tv_name.setTextColor(Color.RED);
                info = context.getString(R.string.ttd_state_delete);
                time = Utils.dateFormat(team.edit_time,"yyyy/MM/dd HH:mm:ss");
                // Teams in state 3 are shown in red with a strike-through and their edit_time.
                tv_name.getPaint().setFlags(tv_name.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//down line

            }else {
                // The strike-through flag is cleared explicitly because a recycled view may still
                // carry it from a state-3 row.
                tv_name.getPaint().setFlags(tv_name.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);//normal

                if (todos.size() == 0){
                    tv_name.setTextColor(Color.GRAY);
                    info = context.getString(R.string.ttd_no_todo);
                }else {
                    if (TTDDao.getInstance().todoNotRead(team.username, team.team_id)) {
                        tv_name.setTextColor(Color.RED);
                    } else {
                        tv_name.setTextColor(Color.BLACK);
                    }
                    TTDTodo todo = TTDDao.getInstance().getNewTodo(team.username, team.team_id);
                    if (todo == null) {
                        time = Utils.dateFormat(team.edit_time,"yyyy/MM/dd HH:mm:ss");
                    }else {
                        time = Utils.dateFormat(todo.edit_time,"yyyy/MM/dd HH:mm:ss");
                    }
                    info = context.getString(R.string.ttd_updated);

                }
            }

            if (time.equals("")){
                tv_info.setText(info);
            }else {
                tv_info.setText(UserDAO.getInstance().getUserByUsername(team.edit_user).nickname +" "+ time + "  "+info);
            }
        }

        // The listener is replaced on every bind so it always reports the row's current position.
        iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.moreClick(position, v);
            }
        });

        String name = removeAllSpace(team.team_name);
        if (name.contains("\n")) {
            name = name.substring(0, name.indexOf("\n"));
        }

        if (team.flag == 1 || team.flag == 2 ) {
        }else {
            switch (team.flag) {
            }
        }
        return itemView;
    }
}
