package com.elbelor.TeamTodo;

import com.elbelor.bljson.BlJSON;

/**
 * One shared todo list (a row of tb_ttd_team). id is the local row id, team_id the server's.
 * flag marks a pending local change (1 add, 2 rename, 3 delete, 21 share users, 22 share groups,
 * 0 none). flag, read and state start at -1, which TTDDao.updateTeam reads as "keep the stored
 * value".
 */
public class TTDTeam {
    public int id;
    public int team_id;
    public String team_name;
    public String username;
    public String create_user;
    // comma-separated usernames
    public String share_user;
    // comma-separated room names
    public String share_group;
    public String edit_user;
    public int flag = -1;
    public int read = -1;
    // 3 = deleted by another user
    public int state = -1;
    public long token;
    public long create_time;
    public long edit_time;
    public long refresh_time;

    public TTDTeam() {

    }

    /**
     * The body POSTed as jsonStr by TTDManager.synTeamEdit. Keys are the field names, the same
     * keys the server uses in its reply and in pushed team changes.
     */
    public BlJSON toBlJSON() {
        BlJSON json = new BlJSON();
        json.addAttrib("id", id);
        json.addAttrib("team_id", team_id);
        json.addAttrib("team_name", team_name);
        json.addAttrib("username", username);
        json.addAttrib("create_user", create_user);
        json.addAttrib("share_user", share_user);
        json.addAttrib("share_group", share_group);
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
