// Stand-in for the app's own server (not the real one): the "teamtodo" area of the ElbelorPlugin.
package com.elbelor.stub;

import static com.elbelor.stub.Reply.quote;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * POST/GET /plugins/ElbelorPlugin/teamtodo, one method per {@code type}, as TeamTodo/TTDManager
 * sends them. Teams are the "ttd_team" records of the store (id = the app's team_id, team_name,
 * create_user, share_user and share_group comma-separated, edit_user, state 0 or 3 = deleted,
 * token, times in milliseconds, cleared = users who dropped it from their list); todos are the
 * "ttd_todo" records (id = todo_id, team_id, content, create_user, open_user comma-separated (the
 * first holds it open for editing), edit_user, state 0 ongoing / 1 finished / 3 deleted, readers,
 * cleared, token, times). A user sees a team he created, is a share user of, or is a member of a
 * shared group of, until he clears it; he sees its todos until he clears them.
 *
 * <p>Changes (POST, jsonStr = the BlJSON of a TTDTeam or TTDTodo): AddTeam, EditTeam, DelTeam,
 * EditShareUser, EditShareGroup, SetTeam; AddTodo, EditTodo, FinishTodo, DelTodo, SetTodo. They
 * answer result true with ActionType, Sender and the stored fields (result false when refused) and
 * send a push IQ (TTD_Team / TTD_Todo, the same fields) to every member of the team. Marks (POST,
 * jsonStr {username, team_id | todo_id}): OpenTeam, SetTeamReaded, OpenTodo, CloseTodo,
 * SetTodoReaded. Pulls (GET): getAllTeams and getAllTodos (username, team_ids, last_times: BlJSON
 * parallel columns of what changed since, plus all_ids; result no when the user sees none), and
 * getTodosForTeamId (username, team_id: a real JSON array of todos, read by fastjson).
 */
final class TeamtodoArea {
    static final String TEAM = "ttd_team";
    static final String TODO = "ttd_todo";
    /** Team actions and the user permission each needs (role 10 passes all). */
    static final Map<String, String> TEAM_PERM = new LinkedHashMap<>();

    static {
        TEAM_PERM.put("AddTeam", "can_add_ttd");
        TEAM_PERM.put("EditTeam", "can_rename_ttd");
        TEAM_PERM.put("DelTeam", "can_del_ttd");
        TEAM_PERM.put("EditShareUser", "can_share_user_ttd");
        TEAM_PERM.put("EditShareGroup", "can_share_group_ttd");
    }

    private final Store store;
    private long lastTime;

    TeamtodoArea(Store store) {
        this.store = store;
    }

    Reply handle(Req r) {
        String type = r.param("type");
        if (type == null) {
            return Reply.notFound("teamtodo: no type");
        }
        switch (type) {
            case "AddTeam":
            case "EditTeam":
            case "DelTeam":
            case "EditShareUser":
            case "EditShareGroup":
            case "SetTeam":
                return teamEdit(type, BlText.decode(r.param("jsonStr")));
            case "AddTodo":
            case "EditTodo":
            case "FinishTodo":
            case "DelTodo":
            case "SetTodo":
                return todoEdit(type, BlText.decode(r.param("jsonStr")));
            case "OpenTeam":
            case "SetTeamReaded":
                return teamMark(type, BlText.decode(r.param("jsonStr")));
            case "OpenTodo":
            case "CloseTodo":
            case "SetTodoReaded":
                return todoMark(type, BlText.decode(r.param("jsonStr")));
            case "getAllTeams":
                return getAllTeams(r);
            case "getAllTodos":
                return getAllTodos(r);
            case "getTodosForTeamId":
                return getTodosForTeamId(r);
            default:
                return Reply.notFound("teamtodo: unknown type " + type);
        }
    }

    /**
     * A team change from synTeamEdit. The sender is the team's username (the device owner). The
     * name comes URL-encoded. AddTeam with a token already stored answers that team (a resend).
     * Every other action needs a team the sender sees and not deleted; each needs its permission.
     */
    private Reply teamEdit(String type, Map<String, String> in) {
        String sender = BlText.str(in, "username");
        if (store.user(sender) == null || (TEAM_PERM.containsKey(type) && !allowed(sender, TEAM_PERM.get(type)))) {
            return Reply.bl(result(false));
        }
        String name = decode(BlText.str(in, "team_name"));
        long now = now();
        Map<String, String> team;
        Set<String> before = new LinkedHashSet<>();
        if (type.equals("AddTeam")) {
            if (name == null || name.isBlank()) {
                return Reply.bl(result(false));
            }
            team = byToken(TEAM, sender, BlText.str(in, "token"));
            if (team == null) {
                team = new LinkedHashMap<>();
                team.put("id", Long.toString(store.nextId(TEAM)));
                team.put("team_name", name);
                team.put("create_user", sender);
                team.put("share_user", sender);
                team.put("share_group", "");
                team.put("edit_user", sender);
                team.put("state", "0");
                team.put("token", orEmpty(BlText.str(in, "token")));
                team.put("create_time", Long.toString(now));
                team.put("edit_time", Long.toString(now));
                team.put("refresh_time", Long.toString(now));
                store.records(TEAM).add(team);
            }
        } else {
            team = find(TEAM, BlText.str(in, "team_id"));
            if (team == null || !sees(sender, team) || "3".equals(team.get("state"))) {
                return Reply.bl(result(false));
            }
            before.addAll(members(team));
            switch (type) {
                case "EditTeam":
                    if (name == null || name.isBlank()) {
                        return Reply.bl(result(false));
                    }
                    team.put("team_name", name);
                    break;
                case "DelTeam":
                    team.put("state", "3");
                    team.put("cleared", add(team.get("cleared"), sender));
                    break;
                case "EditShareUser": {
                    // the creator always stays a share user
                    Set<String> users = new LinkedHashSet<>(split(BlText.str(in, "share_user")));
                    users.removeIf(u -> store.user(u) == null);
                    users.add(team.get("create_user"));
                    team.put("share_user", String.join(",", users));
                    break;
                }
                case "EditShareGroup":
                    team.put("share_group", String.join(",", split(BlText.str(in, "share_group"))));
                    break;
                default:
                    break; // SetTeam: nothing to change, the stored team is answered
            }
            if (!type.equals("SetTeam")) {
                team.put("edit_user", sender);
                team.put("edit_time", Long.toString(now));
                team.put("refresh_time", Long.toString(now));
            }
        }
        Map<String, String> out = teamFields(type, sender, team);
        if (!type.equals("SetTeam")) {
            // removed members hear of it too, so that their app drops the team
            before.addAll(members(team));
            push(before, "TTD_Team", out);
        }
        return Reply.bl(out);
    }

    /**
     * A todo change from synTodoEdit; the sender is the todo's username. AddTodo needs a team the
     * sender sees and not deleted (a resend with a stored token answers that todo). The others
     * need a todo of such a team that is not deleted; EditTodo also one that is not finished and
     * not held open by someone else; DelTodo the creator or role 10.
     */
    private Reply todoEdit(String type, Map<String, String> in) {
        String sender = BlText.str(in, "username");
        if (store.user(sender) == null) {
            return Reply.bl(result(false));
        }
        long now = now();
        Map<String, String> todo;
        Map<String, String> team;
        if (type.equals("AddTodo")) {
            team = find(TEAM, BlText.str(in, "team_id"));
            String content = BlText.str(in, "content");
            if (team == null || !sees(sender, team) || "3".equals(team.get("state")) || content == null || content.isEmpty()) {
                return Reply.bl(result(false));
            }
            todo = byToken(TODO, sender, BlText.str(in, "token"));
            if (todo == null) {
                todo = new LinkedHashMap<>();
                todo.put("id", Long.toString(store.nextId(TODO)));
                todo.put("team_id", team.get("id"));
                todo.put("content", content);
                todo.put("create_user", sender);
                todo.put("open_user", "");
                todo.put("edit_user", sender);
                todo.put("state", "0");
                todo.put("readers", sender);
                todo.put("token", orEmpty(BlText.str(in, "token")));
                todo.put("create_time", Long.toString(now));
                todo.put("edit_time", Long.toString(now));
                todo.put("refresh_time", Long.toString(now));
                store.records(TODO).add(todo);
            }
        } else {
            todo = find(TODO, BlText.str(in, "todo_id"));
            team = todo == null ? null : find(TEAM, todo.get("team_id"));
            if (team == null || !sees(sender, team) || "3".equals(todo.get("state"))) {
                return Reply.bl(result(false));
            }
            switch (type) {
                case "EditTodo": {
                    String content = BlText.str(in, "content");
                    List<String> open = split(todo.get("open_user"));
                    if ("1".equals(todo.get("state")) || content == null || content.isEmpty()
                            || (!open.isEmpty() && !open.get(0).equals(sender))) {
                        return Reply.bl(result(false));
                    }
                    todo.put("content", content);
                    break;
                }
                case "FinishTodo":
                    todo.put("state", "1");
                    break;
                case "DelTodo":
                    if (!sender.equals(todo.get("create_user")) && !"10".equals(store.user(sender).get("roleid"))) {
                        return Reply.bl(result(false));
                    }
                    todo.put("state", "3");
                    todo.put("cleared", add(todo.get("cleared"), sender));
                    break;
                default:
                    break; // SetTodo: the stored todo is answered
            }
            if (!type.equals("SetTodo")) {
                todo.put("edit_user", sender);
                todo.put("readers", sender);
                todo.put("edit_time", Long.toString(now));
                todo.put("refresh_time", Long.toString(now));
            }
        }
        Map<String, String> out = todoFields(type, sender, todo);
        if (!type.equals("SetTodo")) {
            push(members(team), "TTD_Todo", out);
        }
        return Reply.bl(out);
    }

    /** OpenTeam (noted, nothing to store) and SetTeamReaded (the user drops the team from his list). */
    private Reply teamMark(String type, Map<String, String> in) {
        String username = BlText.str(in, "username");
        Map<String, String> team = find(TEAM, BlText.str(in, "team_id"));
        if (team == null || !sees(username, team)) {
            return Reply.bl(result(false));
        }
        if (type.equals("SetTeamReaded")) {
            team.put("cleared", add(team.get("cleared"), username));
        }
        Map<String, String> out = result(true);
        out.put("ActionType", type);
        out.put("Sender", username);
        out.put("team_id", team.get("id"));
        return Reply.bl(out);
    }

    /**
     * OpenTodo puts the user in open_user (and among its readers), CloseTodo takes him out; both
     * are pushed so that the other members see who is editing. SetTodoReaded drops the todo from
     * the user's list.
     */
    private Reply todoMark(String type, Map<String, String> in) {
        String username = BlText.str(in, "username");
        Map<String, String> todo = find(TODO, BlText.str(in, "todo_id"));
        Map<String, String> team = todo == null ? null : find(TEAM, todo.get("team_id"));
        if (team == null || !sees(username, team) || split(todo.get("cleared")).contains(username)) {
            return Reply.bl(result(false));
        }
        switch (type) {
            case "OpenTodo":
                if ("1".equals(todo.get("state")) || "3".equals(todo.get("state"))) {
                    return Reply.bl(result(false));
                }
                todo.put("open_user", add(todo.get("open_user"), username));
                todo.put("readers", add(todo.get("readers"), username));
                break;
            case "CloseTodo": {
                List<String> open = split(todo.get("open_user"));
                open.remove(username);
                todo.put("open_user", String.join(",", open));
                break;
            }
            default:
                todo.put("cleared", add(todo.get("cleared"), username));
                todo.put("readers", add(todo.get("readers"), username));
                break;
        }
        Map<String, String> out = todoFields(type, username, todo);
        out.put("read", "1");
        if (!type.equals("SetTodoReaded")) {
            push(members(team), "TTD_Todo", out);
        }
        return Reply.bl(out);
    }

    /**
     * Parameters username, team_ids and last_times (the user's teams with the newest edit_time of
     * each, joined by "§"). The teams he sees that are new to him or changed since, as parallel
     * columns, and all_ids; result no when he sees none.
     */
    private Reply getAllTeams(Req r) {
        String username = r.param("username");
        Map<String, Long> known = known(r.param("team_ids"), r.param("last_times"));
        List<Map<String, String>> rows = new ArrayList<>();
        List<String> all = new ArrayList<>();
        for (Map<String, String> t : store.records(TEAM)) {
            if (sees(username, t)) {
                all.add(t.get("id"));
                Long since = known.get(t.get("id"));
                if (since == null || num(t.get("edit_time")) > since) {
                    rows.add(t);
                }
            }
        }
        Map<String, String> out = new LinkedHashMap<>();
        if (all.isEmpty()) {
            out.put("result", "no");
            return Reply.bl(out);
        }
        out.put("result", "true");
        // columns only when something changed: an empty column would read as one empty team
        if (!rows.isEmpty()) {
            out.put("team_ids", numbers(rows, "id"));
            out.put("team_names", column(rows, "team_name"));
            out.put("create_users", column(rows, "create_user"));
            out.put("share_users", column(rows, "share_user"));
            out.put("share_groups", column(rows, "share_group"));
            out.put("states", numbers(rows, "state"));
            out.put("edit_users", column(rows, "edit_user"));
            out.put("create_times", numbers(rows, "create_time"));
            out.put("edit_times", numbers(rows, "edit_time"));
            out.put("refresh_times", numbers(rows, "refresh_time"));
        }
        out.put("all_ids", BlText.join(all));
        return Reply.bl(out);
    }

    /**
     * Parameters username, team_ids and last_times (per team, the newest edit_time of its todos on
     * the device). The todos he sees that are new or changed since, as parallel columns (reads =
     * whether he has read it), and all_ids; result no when he sees none.
     */
    private Reply getAllTodos(Req r) {
        String username = r.param("username");
        Map<String, Long> known = known(r.param("team_ids"), r.param("last_times"));
        List<Map<String, String>> rows = new ArrayList<>();
        List<String> all = new ArrayList<>();
        for (Map<String, String> t : visibleTodos(username, null)) {
            all.add(t.get("id"));
            Long since = known.get(t.get("team_id"));
            if (since == null || num(t.get("edit_time")) > since) {
                rows.add(t);
            }
        }
        Map<String, String> out = new LinkedHashMap<>();
        if (all.isEmpty()) {
            out.put("result", "no");
            return Reply.bl(out);
        }
        out.put("result", "true");
        if (!rows.isEmpty()) {
            out.put("todo_ids", numbers(rows, "id"));
            out.put("team_ids", numbers(rows, "team_id"));
            out.put("create_users", column(rows, "create_user"));
            out.put("contents", column(rows, "content"));
            out.put("open_users", column(rows, "open_user"));
            out.put("edit_users", column(rows, "edit_user"));
            out.put("states", numbers(rows, "state"));
            List<String> reads = new ArrayList<>();
            for (Map<String, String> t : rows) {
                reads.add(split(t.get("readers")).contains(username) ? "1" : "0");
            }
            out.put("reads", BlText.join(reads));
            out.put("create_times", numbers(rows, "create_time"));
            out.put("edit_times", numbers(rows, "edit_time"));
            out.put("refresh_times", numbers(rows, "refresh_time"));
        }
        out.put("all_ids", BlText.join(all));
        return Reply.bl(out);
    }

    /** Parameters username and team_id: a JSON array of the team's todos he sees, in TTDTodo's field names. */
    private Reply getTodosForTeamId(Req r) {
        String username = r.param("username");
        StringBuilder b = new StringBuilder("[");
        for (Map<String, String> t : visibleTodos(username, r.param("team_id"))) {
            if (b.length() > 1) {
                b.append(',');
            }
            b.append('{');
            b.append("\"todo_id\":").append(num(t.get("id")));
            b.append(",\"team_id\":").append(num(t.get("team_id")));
            b.append(",\"username\":").append(quote(username));
            b.append(",\"create_user\":").append(quote(t.get("create_user")));
            b.append(",\"content\":").append(quote(t.get("content")));
            b.append(",\"open_user\":").append(quote(t.get("open_user")));
            b.append(",\"edit_user\":").append(quote(t.get("edit_user")));
            b.append(",\"flag\":0");
            b.append(",\"read\":").append(split(t.get("readers")).contains(username) ? 1 : 0);
            b.append(",\"state\":").append(num(t.get("state")));
            b.append(",\"token\":").append(num(t.get("token")));
            b.append(",\"create_time\":").append(num(t.get("create_time")));
            b.append(",\"edit_time\":").append(num(t.get("edit_time")));
            b.append(",\"refresh_time\":").append(num(t.get("refresh_time")));
            b.append('}');
        }
        return Reply.json(b.append("]\n").toString());
    }

    /** The todos of the teams the user sees (of one team when teamId is given), less those he cleared. */
    private List<Map<String, String>> visibleTodos(String username, String teamId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> t : store.records(TODO)) {
            if (teamId != null && !teamId.equals(t.get("team_id"))) {
                continue;
            }
            Map<String, String> team = find(TEAM, t.get("team_id"));
            if (team != null && sees(username, team) && !split(t.get("cleared")).contains(username)) {
                out.add(t);
            }
        }
        return out;
    }

    private Map<String, String> teamFields(String type, String sender, Map<String, String> team) {
        Map<String, String> out = result(true);
        out.put("ActionType", type);
        out.put("Sender", sender);
        out.put("team_id", team.get("id"));
        for (String k : new String[]{"team_name", "create_user", "share_user", "share_group", "edit_user"}) {
            out.put(k, orEmpty(team.get(k)));
        }
        for (String k : new String[]{"state", "create_time", "edit_time", "refresh_time"}) {
            out.put(k, Long.toString(num(team.get(k))));
        }
        return out;
    }

    private Map<String, String> todoFields(String type, String sender, Map<String, String> todo) {
        Map<String, String> out = result(true);
        out.put("ActionType", type);
        out.put("Sender", sender);
        out.put("todo_id", todo.get("id"));
        for (String k : new String[]{"create_user", "content", "open_user", "edit_user"}) {
            out.put(k, orEmpty(todo.get(k)));
        }
        for (String k : new String[]{"team_id", "state", "create_time", "edit_time", "refresh_time"}) {
            out.put(k, Long.toString(num(todo.get(k))));
        }
        out.put("read", split(todo.get("readers")).contains(sender) ? "1" : "0");
        return out;
    }

    /** Sends a push IQ with these fields to each user (Push skips users who are offline and logs what fails). */
    private static void push(Set<String> users, String type, Map<String, String> fields) {
        Map<String, String> body = new LinkedHashMap<>(fields);
        body.remove("result");
        String jsonStr = BlText.encode(body);
        for (String u : users) {
            try {
                Push.send(u, type, jsonStr);
            } catch (RuntimeException e) {
                System.out.println("[stub] teamtodo: push " + type + " to " + u + " not sent: " + e);
            }
        }
    }

    /** Whether the user sees the team: creator, share user or member of a shared group, and not cleared. */
    private boolean sees(String username, Map<String, String> team) {
        return username != null && members(team).contains(username) && !split(team.get("cleared")).contains(username);
    }

    /** Creator, share users and the members of the shared groups. */
    private Set<String> members(Map<String, String> team) {
        Set<String> m = new LinkedHashSet<>();
        m.add(team.get("create_user"));
        m.addAll(split(team.get("share_user")));
        for (String group : split(team.get("share_group"))) {
            m.addAll(groupMembers(group));
        }
        m.remove(null);
        return m;
    }

    /** Members of a group room by its roomName, from the chat area's "member" records (roomName, username). */
    private List<String> groupMembers(String roomName) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> m : store.records("member")) {
            if (roomName.equals(m.get("roomName")) && m.get("username") != null) {
                out.add(m.get("username"));
            }
        }
        return out;
    }

    /** Role 10, or the user's permission flag set to 1. */
    private boolean allowed(String username, String perm) {
        Map<String, String> u = store.user(username);
        return u != null && ("10".equals(u.get("roleid")) || "1".equals(u.get(perm)));
    }

    private Map<String, String> find(String kind, String id) {
        if (id == null) {
            return null;
        }
        for (Map<String, String> rec : store.records(kind)) {
            if (id.equals(rec.get("id"))) {
                return rec;
            }
        }
        return null;
    }

    private Map<String, String> byToken(String kind, String creator, String token) {
        if (token == null || token.isEmpty() || token.equals("0")) {
            return null;
        }
        for (Map<String, String> rec : store.records(kind)) {
            if (token.equals(rec.get("token")) && creator.equals(rec.get("create_user"))) {
                return rec;
            }
        }
        return null;
    }

    /** team_ids and last_times joined by "§" into a map; missing or unreadable ones are left out. */
    private static Map<String, Long> known(String ids, String times) {
        Map<String, Long> m = new LinkedHashMap<>();
        if (ids == null || times == null) {
            return m;
        }
        String[] i = ids.split(BlText.MARK);
        String[] t = times.split(BlText.MARK);
        for (int k = 0; k < i.length && k < t.length; k++) {
            if (t[k].matches("-?\\d+")) {
                m.put(i[k], Long.parseLong(t[k]));
            }
        }
        return m;
    }

    /** A time after every earlier one, so that changes in the same millisecond still sort after. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static Map<String, String> result(boolean ok) {
        Map<String, String> out = new LinkedHashMap<>();
        out.put("result", Boolean.toString(ok));
        return out;
    }

    private static String decode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        if (s != null) {
            for (String p : s.split(",")) {
                if (!p.isBlank() && !out.contains(p.trim())) {
                    out.add(p.trim());
                }
            }
        }
        return out;
    }

    private static String add(String list, String item) {
        List<String> l = split(list);
        if (!l.contains(item)) {
            l.add(item);
        }
        return String.join(",", l);
    }

    private static String column(List<Map<String, String>> rows, String key) {
        List<String> v = new ArrayList<>();
        for (Map<String, String> t : rows) {
            v.add(orEmpty(t.get(key)));
        }
        return BlText.join(v);
    }

    /** A number column: the app reads these with getInt/getLong, which cannot take an empty item. */
    private static String numbers(List<Map<String, String>> rows, String key) {
        List<String> v = new ArrayList<>();
        for (Map<String, String> t : rows) {
            v.add(Long.toString(num(t.get(key))));
        }
        return BlText.join(v);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static long num(String s) {
        return s != null && s.matches("-?\\d+") ? Long.parseLong(s) : 0;
    }
}
