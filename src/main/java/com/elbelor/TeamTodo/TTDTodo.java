package com.elbelor.TeamTodo;

import com.elbelor.bljson.BlJSON;

/**
 * One todo of a team (a row of tb_ttd_todo). id is the local row id, todo_id the server's.
 * flag marks a pending local change (1 add, 2 edit, 3 delete, 6 finish, 0 none). state is
 * 0 ongoing, 1 finished, 2 paused, 3 deleted. flag, read and state start at -1, which
 * TTDDao.addTodo and updateTodo read as "not set". Public fields so fastjson can fill them from
 * the getTodosForTeamId reply.
 */
public class TTDTodo {
    public int id;
    public int todo_id;
    public int team_id;
    public String username;
    public String create_user;
    public String content;
    // comma-separated; the first one holds the todo open for editing
    public String open_user;
    public String edit_user;
    public int flag = -1;
    public int read = -1;
    public int state = -1;
    public long token;
    public long create_time;
    public long edit_time;
    public long refresh_time;
    // list selection only, never stored or sent
    public boolean checked;

    public TTDTodo() {

    }

    /**
     * The body POSTed as jsonStr by TTDManager.synTodoEdit. Keys are the field names, the same
     * keys the server uses in its reply and in pushed todo changes.
     */
    public BlJSON toBlJSON() {
        BlJSON json = new BlJSON();
        json.addAttrib("id", id);
        json.addAttrib("todo_id", todo_id);
        json.addAttrib("team_id", team_id);
        json.addAttrib("username", username);
        json.addAttrib("create_user", create_user);
        json.addAttrib("content", content);
        json.addAttrib("open_user", open_user);
        json.addAttrib("edit_user", edit_user);
        json.addAttrib("flag", flag);
        json.addAttrib("read", read);
        json.addAttrib("state", state);
        json.addAttrib("token", token);
        json.addAttrib("create_time", create_time);
        json.addAttrib("edit_time", edit_time);
        json.addAttrib("refresh_time", refresh_time);
        return json;
    }
}
