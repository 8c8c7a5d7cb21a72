// Stand-in for the app's own server (not the real one): the "user" area of the ElbelorPlugin.
package com.elbelor.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * POST/GET /plugins/ElbelorPlugin/user, one method per {@code type}. Requests carry a BlJSON
 * {@code jsonStr} (checkAccount, saveUserToWeb, changePassword) or plain parameters
 * (getUserFromWeb, getFriends, and checkAccount from CheckAppAllow). Replies are BlJSON text.
 * Users are the "user" records of the store, friendships the "friend" records.
 */
final class UserArea {
    /** Columns of the app's User, as checkAccount/getUserFromWeb/saveUserToWeb read them back. */
    static final String[] USER_STR = {"username", "nickname", "mobile", "born", "avatar", "create_time", "edit_time"};
    static final String[] USER_INT = {"plate", "sex", "marital", "locked", "roleid", "score", "level"};
    /** Columns of the app's UserInfo. */
    static final String[] INFO_STR = {"id_card", "intro", "my_goal", "support_mission", "height", "weight",
            "now_address", "born_address"};
    static final String[] INFO_INT = {"shape", "disposition", "origin", "nation", "country", "city",
            "constellation", "profession", "education", "sport", "movie", "music", "isSmoke", "isDrink", "salary",
            "isChildren", "house", "car", "howMarital", "wantChildren", "houseword", "pet", "temper"};
    /** Columns of the app's UserPerm (getUserFromWeb only). */
    static final String[] PERM_INT = {"close_all", "close_info", "close_happy", "close_all_abo", "close_goal",
            "close_story_note", "close_strategy", "close_abo12", "close_todo", "close_result", "close_wisdom",
            "close_story", "single_chat", "send_video", "can_change_other_abo", "can_save", "can_del",
            "can_add_ttd", "can_rename_ttd", "can_del_ttd", "can_share_user_ttd", "can_share_group_ttd",
            "send_lecture", "can_see_all_location"};
    static final String[] PERM_STR = {"can_see_user_location", "see_user", "see_room"};
    /** User columns a client may change with saveUserToWeb; the rest (account, role, lock, score) stay the server's. */
    static final String[] USER_EDITABLE_STR = {"nickname", "born", "avatar"};
    static final String[] USER_EDITABLE_INT = {"plate", "sex", "marital"};
    /** Friend flag columns, in the plural names getFriends answers with. */
    static final String[] FRIEND_INT = {"hide_friend", "can_chat", "send_video", "see_him", "see_goal", "see_happy",
            "see_plan", "see_abo", "see_result", "see_wisdom", "ic_note", "inside_note", "close_me"};

    private final Store store;

    UserArea(Store store) {
        this.store = store;
    }

    Reply handle(Req r) {
        String type = r.param("type");
        if (type == null) {
            return Reply.notFound("user: no type");
        }
        switch (type) {
            case "checkAccount":
                return checkAccount(r);
            case "getUserFromWeb":
                return getUserFromWeb(r);
            case "saveUserToWeb":
                return saveUserToWeb(r);
            case "changePassword":
                return changePassword(r);
            case "getFriends":
                return getFriends(r);
            default:
                return Reply.notFound("user: unknown type " + type);
        }
    }

    /**
     * jsonStr {account, password, resource, AppName}; account is zone+mobile (LoginActivity) or the
     * username (UserManager.checkAccount). CheckAppAllow sends username/password as plain fields.
     * result: success (with the user's columns, locked and now_time), mobile_error (no such account),
     * pwd_error, or fail (no account or password given). A successful unlocked login keeps its resource
     * (where pushes go); one from another resource first pushes OtherLogin to the earlier one.
     */
    private Reply checkAccount(Req r) {
        Map<String, String> in = BlText.decode(r.param("jsonStr"));
        String account = BlText.str(in, "account");
        String password = BlText.str(in, "password");
        String resource = BlText.str(in, "resource");
        if (account == null && r.param("jsonStr") == null) {
            account = r.param("username");
            password = r.param("password");
            resource = r.param("resource");
        }
        Map<String, String> out = new LinkedHashMap<>();
        if (account == null || account.isEmpty() || password == null || password.isEmpty()) {
            out.put("result", "fail");
            return Reply.bl(out);
        }
        Map<String, String> u = store.account(account);
        if (u == null) {
            out.put("result", "mobile_error");
            return Reply.bl(out);
        }
        if (!password.equals(u.get("password"))) {
            out.put("result", "pwd_error");
            return Reply.bl(out);
        }
        out.put("result", "success");
        out.put("now_time", Long.toString(System.currentTimeMillis()));
        putFields(out, u, USER_STR, USER_INT);
        if (!"1".equals(u.get("locked"))) {
            String name = u.get("username");
            if (!Objects.equals(store.resource(name), resource == null ? "" : resource)) {
                // the install that logged in before (if any) is sent back to its login screen
                Push.send(name, "OtherLogin", BlText.encode(Map.of("username", name, "resource", String.valueOf(resource))));
            }
            store.setResource(name, resource);
        }
        return Reply.bl(out);
    }

    /** Parameter username. The user's User, UserInfo and UserPerm columns and now_time; 404 for an unknown user. */
    private Reply getUserFromWeb(Req r) {
        Map<String, String> u = store.user(r.param("username"));
        if (u == null) {
            return Reply.notFound("user: no user " + r.param("username"));
        }
        Map<String, String> out = profile(u);
        putFields(out, u, PERM_STR, PERM_INT);
        return Reply.bl(out);
    }

    /**
     * jsonStr with flags user/userInfo and the columns of each block present. Stores the editable
     * ones (ints only when numeric; "null" leaves a column as it is), sets edit_time, and answers with
     * the stored User and UserInfo columns and now_time; 404 for an unknown user.
     */
    private Reply saveUserToWeb(Req r) {
        Map<String, String> in = BlText.decode(r.param("jsonStr"));
        Map<String, String> u = store.user(BlText.str(in, "username"));
        if (u == null) {
            return Reply.notFound("user: no user " + BlText.str(in, "username"));
        }
        if (BlText.bool(in, "user")) {
            copyIn(in, u, USER_EDITABLE_STR, USER_EDITABLE_INT);
        }
        if (BlText.bool(in, "userInfo")) {
            copyIn(in, u, INFO_STR, INFO_INT);
        }
        u.put("edit_time", Long.toString(System.currentTimeMillis()));
        Map<String, String> out = new LinkedHashMap<>();
        out.put("result", "true");
        out.putAll(profile(u));
        return Reply.bl(out);
    }

    /** jsonStr {username, password}. Stores the new password; result true, or false for an unknown user or empty password. */
    private Reply changePassword(Req r) {
        Map<String, String> in = BlText.decode(r.param("jsonStr"));
        Map<String, String> u = store.user(BlText.str(in, "username"));
        String password = BlText.str(in, "password");
        Map<String, String> out = new LinkedHashMap<>();
        if (u == null || password == null || password.isEmpty()) {
            out.put("result", "false");
        } else {
            u.put("password", password);
            u.put("edit_time", Long.toString(System.currentTimeMillis()));
            out.put("result", "true");
        }
        return Reply.bl(out);
    }

    /**
     * Parameter username. The user's "friend" records as parallel columns joined by "§" (friend_ids,
     * usernames, friends, friend_names, hide_friends, ..., create_times), result true; result false
     * when the user has none (the app reads every column by index and could not take empty ones).
     */
    private Reply getFriends(Req r) {
        String username = r.param("username");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> f : store.records("friend")) {
            if (username != null && username.equals(f.get("username"))) {
                rows.add(f);
            }
        }
        Map<String, String> out = new LinkedHashMap<>();
        if (rows.isEmpty()) {
            out.put("result", "false");
            return Reply.bl(out);
        }
        out.put("result", "true");
        out.put("friend_ids", column(rows, "id"));
        out.put("usernames", column(rows, "username"));
        out.put("friends", column(rows, "friend"));
        List<String> names = new ArrayList<>();
        for (Map<String, String> f : rows) {
            // An empty alias would be read as text "卐" (the app uses getString here): fall back to the nickname.
            String name = f.getOrDefault("friend_name", "");
            if (name.isEmpty()) {
                Map<String, String> fu = store.user(f.get("friend"));
                name = fu != null && !fu.getOrDefault("nickname", "").isEmpty() ? fu.get("nickname") : f.get("friend");
            }
            names.add(name);
        }
        out.put("friend_names", BlText.join(names));
        for (String col : FRIEND_INT) {
            List<String> v = new ArrayList<>();
            for (Map<String, String> f : rows) {
                v.add(intOf(f.get(col)));
            }
            out.put(col + "s", BlText.join(v));
        }
        out.put("create_times", column(rows, "create_time"));
        return Reply.bl(out);
    }

    /** User and UserInfo columns plus now_time. */
    private static Map<String, String> profile(Map<String, String> u) {
        Map<String, String> out = new LinkedHashMap<>();
        out.put("now_time", Long.toString(System.currentTimeMillis()));
        putFields(out, u, USER_STR, USER_INT);
        putFields(out, u, INFO_STR, INFO_INT);
        return out;
    }

    /** Text columns as stored (empty is sent as "卐"); int columns always as a number (BlJSON.getInt cannot read "卐"). */
    private static void putFields(Map<String, String> out, Map<String, String> u, String[] strs, String[] ints) {
        for (String k : strs) {
            out.put(k, u.getOrDefault(k, ""));
        }
        for (String k : ints) {
            out.put(k, intOf(u.get(k)));
        }
    }

    private static void copyIn(Map<String, String> in, Map<String, String> u, String[] strs, String[] ints) {
        for (String k : strs) {
            String v = BlText.str(in, k);
            if (v != null) {
                u.put(k, v);
            }
        }
        for (String k : ints) {
            String v = BlText.str(in, k);
            if (v != null && v.matches("-?\\d+")) {
                u.put(k, v);
            }
        }
    }

    private static String column(List<Map<String, String>> rows, String key) {
        List<String> v = new ArrayList<>();
        for (Map<String, String> f : rows) {
            v.add(f.getOrDefault(key, ""));
        }
        return BlText.join(v);
    }

    private static String intOf(String v) {
        return v != null && v.matches("-?\\d+") ? v : "0";
    }
}
