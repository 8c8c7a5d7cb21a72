package com.elbelor.TeamTodo;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elbelor.Const.Const;
import com.elbelor.bljson.BlJSON;
import com.elbelor.chat.dao.RoomDAO;
import com.elbelor.chat.model.Room;
import com.elbelor.service.CalawaService;
import com.elbelor.thread.ThreadManager;
import com.elbelor.user.UserManager;
import com.elbelor.util.Event;
import com.elbelor.util.Utils;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One shared instance is reached through getInstance. Every request method returns before the
 * server answers, and results arrive later in xUtils callbacks.
 */
public class TTDManager {
    /**
     * The field is public and mutable, so any code can replace or clear the instance that
     * getInstance hands out.
     */
    public static TTDManager mInstance;

    /**
     * Creates the manager on the first call, when mInstance is null, and returns that same object
     * on later calls. The implicit constructor does no setup.
     */
    public static TTDManager getInstance() {
        if (mInstance == null) {
            synchronized (Object.class) {
                mInstance = new TTDManager();
            }
        }
        return mInstance;
    }

    /**
     * Uploads each team of the current user that the DAO reports as edited, sending one POST per
     * team, and writes the server's answer back into TTDDao.
     */
    public void synTeamEdit() {
        // The DAO query and request building run on a long-pool worker. The anonymous Thread
        // serves only as a Runnable here, and super.run() has no target, so it does nothing.
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Only rows the DAO selects for the current user are sent. An empty list sends
                    // nothing and leaves Const.isSyning untouched.
                    List<TTDTeam> teams = TTDDao.getInstance().getAllTeamsForEdit(Utils.getUsername());
                    if (teams.size() > 0) {
                        // Raised once before the loop. Each request's onFinished sets it back to
                        // false, and so does an empty reply.
                        Const.isSyning = true;
                        for (int i = 0; i < teams.size(); i++) {
                            final TTDTeam team = teams.get(i);
                            // json is captured for the callback, where it is used only as a
                            // non-null check. The body actually sent is serialized again from team
                            // below.
                            final BlJSON json = team.toBlJSON();
                            // Any flag other than 1, 2, 3, 21 or 22 keeps this default. For
                            // example, flag 21 is sent as EditShareUser, while an unlisted flag
                            // such as 5 is sent as SetTeam.
                            String actionType = "SetTeam";
                            // local edit flag decides which server action is sent
                            switch (team.flag) {
                                case 1:
                                    actionType = "AddTeam";
                                    break;
                                case 2:
                                    actionType = "EditTeam";
                                    break;
                                case 3:
                                    actionType = "DelTeam";
                                    break;
                                case 21:
                                    actionType = "EditShareUser";
                                    break;
                                case 22:
                                    actionType = "EditShareGroup";
                                    break;
                            }

                            String urlStr = Utils.getServerPluginUrl() + "teamtodo";
                            RequestParams params = new RequestParams(urlStr);
                            params.addParameter("type", actionType);
                            params.addParameter("jsonStr", team.toBlJSON().toString());

                            // Each pending team gets its own POST. The requests are not chained,
                            // so replies may come back in any order, and each callback updates
                            // only the team it captured.
                            x.http().request(org.xutils.http.HttpMethod.POST, params, new Callback.CommonCallback<String>() {

                                @Override
                                public void onSuccess(String result) {
                                    System.out.println("-------发送成功-----result:" + result);
                                    // An empty reply clears the sync flag early and writes nothing
                                    // locally, so the stored row keeps its pending flag.
                                    if (TextUtils.isEmpty(result)) {
                                        Const.isSyning = false;
                                        return;
                                    }
                                    BlJSON res = new BlJSON(result);
                                    if (null != json) {
                                        // Only a true result applies the server's copy. Any other
                                        // result writes nothing.
                                        if (res.getBoolean("result") == true) {
                                            // The branches below follow the action named in the
                                            // reply, not the local flag.
                                            String actionType = res.getStr("ActionType");
                                            // A reply team_id of 0 keeps the local team_id.
                                            // Otherwise the server id replaces it; for example, a
                                            // local 0 becomes 42 when the reply carries 42.
                                            if (res.getInt("team_id") != 0)
                                                team.team_id = res.getInt("team_id");
                                            // Name, creator, editor, state and the three times are
                                            // taken from the reply. share_user and share_group are
                                            // not read from it, so they keep their local values.
                                            team.team_name = res.getStr("team_name");
                                            team.username = Utils.getUsername();
                                            team.create_user = res.getStr("create_user");
                                            team.edit_user = res.getStr("edit_user");
                                            // read becomes 1 after AddTeam or EditTeam, and -1
                                            // after any other action.
                                            if (actionType.equals("AddTeam") || actionType.equals("EditTeam"))
                                                team.read = 1;
                                            else team.read = -1;
                                            // flag 0 is the value that marks the team as confirmed
                                            // by the server.
                                            team.flag = 0;
                                            team.state = res.getInt("state");
                                            team.create_time = res.getLong("create_time");
                                            team.edit_time = res.getLong("edit_time");
                                            team.refresh_time = res.getLong("refresh_time");
                                            if (actionType.equals("DelTeam")) {
                                                TTDDao.getInstance().delTeamForTeamId(team.team_id + "");
                                                TTDDao.getInstance().removeAllTodosForTeamId(Utils.getUsername(), team.team_id);
                                            } else {
                                                // The local row is replaced rather than updated: it
                                                // is deleted by its local id, then the team is
                                                // re-added with the server's fields. If both the
                                                // reply and the row have team_id 0, nothing is
                                                // written.
                                                if (team.team_id != 0) {
                                                    TTDDao.getInstance().delTeamForId(team.id + "");
                                                    TTDDao.getInstance().addTeam(team);
                                                }
                                            }
                                        }
                                    }
                                }

                                // Errors and cancellation do nothing here. xUtils still calls
                                // onFinished afterwards, which clears the sync flag.
                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {

                                }

                                @Override
                                public void onCancelled(CancelledException cex) {

                                }

                                @Override
                                public void onFinished() {
                                    Const.isSyning = false;
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    // A failure while reading rows or building a request ends the loop. Requests
                    // that were already started still run their callbacks.
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Downloads the user's teams incrementally. It sends the ids and last times that the DAO
     * reports, upserts what comes back, prunes teams the server no longer lists, and posts
     * TTD_TEAM_ACTIVITY_ACTION when the request ends.
     */
    public void getTTDTeams(final String username) {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // getTeamLastTime supplies two strings, team_ids and last_times, which are
                    // passed to the server unchanged. Their format is set by the DAO.
                    BlJSON json_ = TTDDao.getInstance().getTeamLastTime(username);
                    String urlStr = Utils.getServerPluginUrl() + "teamtodo";
                    RequestParams params = new RequestParams(urlStr);
                    params.addParameter("type", "getAllTeams");
                    params.addParameter("username", username);
                    params.addParameter("team_ids", json_.getStr("team_ids"));
                    params.addParameter("last_times", json_.getStr("last_times"));

                    x.http().request(org.xutils.http.HttpMethod.GET, params, new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            if (TextUtils.isEmpty(result)) return;
                            BlJSON json = new BlJSON(result);
                            if (json.getBoolean("result") == true) {
                                // The reply carries parallel arrays: entry i of team_ids,
                                // team_names, create_users and the others all describe the same
                                // team. So index 0 builds the first team from the first entry of
                                // every array.
                                List<String> ids = json.getList("team_ids");
                                if (ids.size() > 0) {
                                    for (int i = 0; i < ids.size(); i++) {
                                        TTDTeam team = new TTDTeam();
                                        team.team_id = json.getInt("team_ids", i);
                                        team.team_name = json.getStr("team_names", i);
                                        team.username = username;
                                        team.create_user = json.getStr("create_users", i);
                                        team.share_user = json.getStr("share_users", i);
                                        team.share_group = json.getStr("share_groups", i);
                                        team.state = json.getInt("states", i);
                                        team.edit_user = json.getStr("edit_users", i);
                                        team.create_time = json.getLong("create_times", i);
                                        team.edit_time = json.getLong("edit_times", i);
                                        team.refresh_time = json.getLong("refresh_times", i);
                                        // Upsert by server team id: a team not yet stored is
                                        // added, and one already stored is updated in place.
                                        if (TTDDao.getInstance().getTeamForTeamId(team.team_id) == null)
                                            TTDDao.getInstance().addTeam(team);
                                        else TTDDao.getInstance().updateTeam(team);
                                        // Each comma-separated share user missing from
                                        // CalawaService.AllUser is fetched through UserManager.
                                        // For example, share_user "u1,u2" with only u1 known
                                        // fetches u2.
                                        if (team.share_user != null && !Utils.isEmpty(team.share_user)) {
                                            String[] shares = team.share_user.split(",");
                                            for (int j = 0; j < shares.length; j++) {
                                                if (!CalawaService.AllUser.contains(shares[j]))
                                                    UserManager.getInstance().getUserFromWeb(shares[j], "getTTDTeams");
                                            }
                                        }
                                    }
                                }
                                // all_ids lists every team id the server still holds for the user.
                                // Each id that Utils.getDeletedID returns for the local and server
                                // lists is deleted locally. An empty all_ids removes all of the
                                // user's stored teams.
                                List<String> all_team_ids = json.getList("all_ids");
                                if (all_team_ids.size() > 0) {
                                    List<String> local_team_ids = TTDDao.getInstance().getAllTeamIds(username);
                                    List<String> del_team_ids = Utils.getDeletedID(local_team_ids, all_team_ids);
                                    if (del_team_ids.size() > 0) {
                                        for (int i = 0; i < del_team_ids.size(); i++) {
                                            TTDDao.getInstance().delTeamForTeamId(del_team_ids.get(i));
                                        }
                                    }
                                } else TTDDao.getInstance().removeAllTeams(username);
                            }

                            // This check runs whether or not the true branch ran. A result string
                            // of "no" removes all of the user's stored teams, but only when at
                            // least one is stored.
                            if (json.getStr("result").equals("no")) {
                                List<String> local_team_ids = TTDDao.getInstance().getAllTeamIds(username);
                                if (local_team_ids.size() > 0) TTDDao.getInstance().removeAllTeams(username);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        // Posted on every outcome, including error and cancel, so screens refresh
                        // whether or not the download was applied.
                        @Override
                        public void onFinished() {
                            Event<String> event = new Event<String>();
                            event.action = Const.TTD_TEAM_ACTIVITY_ACTION;
                            EventBus.getDefault().post(event);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports to the server that the user opened a team. It issues the request directly rather
     * than through the thread pool. On a true reply it posts TTD_UPDATE_TEAMTODO_ACTION with the
     * request's username and team_id as data.
     */
    public void openTeam(final String username, final int team_id) {
        // Final so that the callback can reuse it as the event data.
        final BlJSON json = new BlJSON();
        json.addAttribute("username", username);
        json.addAttribute("team_id", team_id);

        String urlStr = Utils.getServerPluginUrl() + "teamtodo";
        RequestParams params = new RequestParams(urlStr);
        params.addParameter("type", "OpenTeam");
        params.addParameter("jsonStr", json.toString());

        x.http().request(org.xutils.http.HttpMethod.POST, params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                if (TextUtils.isEmpty(result)) return;
                BlJSON res = new BlJSON(result);
                if (res.getBoolean("result") == true) {
                    Event<String> event = new Event<String>();
                    event.data = json.toString();
                    event.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void setTeamReaded(final String username, final int team_id) {
        final BlJSON json = new BlJSON();
        json.addAttribute("username", username);
        json.addAttribute("team_id", team_id);

        String urlStr = Utils.getServerPluginUrl() + "teamtodo";
        RequestParams params = new RequestParams(urlStr);
        params.addParameter("type", "SetTeamReaded");
        params.addParameter("jsonStr", json.toString());

        x.http().request(org.xutils.http.HttpMethod.POST, params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                if (TextUtils.isEmpty(result)) return;
                BlJSON res = new BlJSON(result);
                if (res.getBoolean("result") == true) {
                    TTDDao.getInstance().delTeamForTeamId(team_id + "");
                    TTDDao.getInstance().removeAllTodosForTeamId(Utils.getUsername(), team_id);
                    Event<String> event = new Event<String>();
                    event.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Applies a team change pushed by the server. It builds a TTDTeam from the message and stores
     * or deletes it according to ActionType and Sender. It then rechecks sharing changes made by
     * another user, fetches unknown share users and posts the raw message. All DAO work runs on
     * the caller's thread.
     */
    public void pushToTeam(BlJSON json) {
        String actionType = json.getStr("ActionType");
        String sender = json.getStr("Sender");
        TTDTeam team = new TTDTeam();
        team.team_id = json.getInt("team_id");
        team.team_name = json.getStr("team_name");
        // The owner is the current user, not a field of the message, so the stored row belongs to
        // this device's user.
        team.username = Utils.getUsername();
        team.create_user = json.getStr("create_user");
        team.share_user = json.getStr("share_user");
        team.share_group = json.getStr("share_group");
        team.state = json.getInt("state");
        team.edit_user = json.getStr("edit_user");
        team.create_time = json.getLong("create_time");
        team.edit_time = json.getLong("edit_time");
        team.refresh_time = json.getLong("refresh_time");
        if (actionType.equals("DelTeam")) {
            if (Utils.getUsername().equals(sender)) {
                TTDDao.getInstance().delTeamForTeamId(team.team_id + "");
                TTDDao.getInstance().removeAllTodosForTeamId(Utils.getUsername(), team.team_id);
            } else TTDDao.getInstance().setTeamDel(team);
        } else {
            // Every non-delete action, including share edits, updates the stored team first. The
            // share checks below may then remove it again.
            TTDDao.getInstance().updateTeam(team);
        }

        // Membership is rechecked only when someone other than the current user made the change.
        if (Utils.getUsername().equals(sender)==false) {
            if (actionType.equals("EditShareUser")) {
                if (team.share_user != null && Arrays.asList(team.share_user.split(",")).contains(Utils.getUsername())) {
                    getTTDTeams(Utils.getUsername());
                    getTTDTodos(Utils.getUsername());
                } else {
                    TTDDao.getInstance().delTeamForTeamId(team.team_id + "");
                    TTDDao.getInstance().removeAllTodosForTeamId(Utils.getUsername(), team.team_id);
                }
            }
            if (actionType.equals("EditShareGroup")) {
                // Turns true if any shared group name equals the roomName of a room the current
                // user has locally. For example, share_group "g1,g2" plus a local room named g2
                // keeps the team.
                boolean is_join = false;
                if (team.share_group != null && !team.share_group.isEmpty()) {
                    String[] share_groups = team.share_group.split(",");
                    List<Room> rooms = RoomDAO.getInstance().getAllRooms(Utils.getUsername());
                    for (int i = 0; i < share_groups.length; i++) {
                        for (int j = 0; j < rooms.size(); j++) {
                            if (share_groups[i].equals(rooms.get(j).roomName))
                                is_join = true;
                        }
                    }
                }
                if (is_join) {
                    getTTDTeams(Utils.getUsername());
                    getTTDTodos(Utils.getUsername());
                } else {
                    TTDDao.getInstance().delTeamForTeamId(team.team_id + "");
                    TTDDao.getInstance().removeAllTodosForTeamId(Utils.getUsername(), team.team_id);
                }
            }
        }

        // Every share user not in CalawaService.AllUser is requested from the server, whatever the
        // action was.
        if (team.share_user != null && !Utils.isEmpty(team.share_user)) {
            String[] shares = team.share_user.split(",");
            for (int j = 0; j < shares.length; j++) {
                if (!CalawaService.AllUser.contains(shares[j]))
                    UserManager.getInstance().getUserFromWeb(shares[j], "pushToTeam");
            }
        }

        // The event carries the whole pushed message as its data.
        Event<String> event = new Event<String>();
        event.data = json.toString();
        event.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
        EventBus.getDefault().post(event);
    }

    public void synTodoEdit() {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    List<TTDTodo> todos = TTDDao.getInstance().getAllTodosForEdit(Utils.getUsername());
                    if (todos.size() > 0) {
                        Const.isSyning = true;
                        for (int i = 0; i < todos.size(); i++) {
                            final TTDTodo todo = todos.get(i);
                            final BlJSON json = todo.toBlJSON();
                            // Flags 1, 2, 3 and 6 map to AddTodo, EditTodo, DelTodo and
                            // FinishTodo. Any other flag, for example 4, is sent as SetTodo.
                            String actionType = "SetTodo";
                            // local edit flag decides which server action is sent
                            switch (todo.flag) {
                                case 1:
                                    actionType = "AddTodo";
                                    break;
                                case 2:
                                    actionType = "EditTodo";
                                    // Cleared before the body is serialized below, so an edit is
                                    // sent without open_user. The json built earlier still holds
                                    // the old value, but it is not what gets sent.
                                    todo.open_user = null;
                                    break;
                                case 3:
                                    actionType = "DelTodo";
                                    break;
                                case 6:
                                    actionType = "FinishTodo";
                                    break;
                            }

                            String urlStr = Utils.getServerPluginUrl() + "teamtodo";
                            RequestParams params = new RequestParams(urlStr);
                            params.addParameter("type", actionType);
                            params.addParameter("jsonStr", todo.toBlJSON().toJSONString());

                            x.http().request(org.xutils.http.HttpMethod.POST, params, new Callback.CommonCallback<String>() {

                                @Override
                                public void onSuccess(String result) {
                                    System.out.println("-------发送成功-----result:" + result);
                                    if (TextUtils.isEmpty(result)) {
                                        Const.isSyning = false;
                                        return;
                                    }
                                    BlJSON res = new BlJSON(result);
                                    if (null != json) {
                                        if (res.getBoolean("result") == true) {
                                            String actionType = res.getStr("ActionType");
                                            if (res.getInt("todo_id") != 0)
                                                todo.todo_id = res.getInt("todo_id");
                                            todo.team_id = res.getInt("team_id");
                                            todo.create_user = res.getStr("create_user");
                                            todo.username = Utils.getUsername();
                                            todo.content = res.getStr("content");
                                            todo.open_user = res.getStr("open_user");
                                            todo.edit_user = res.getStr("edit_user");
                                            todo.read = res.getInt("read");
                                            todo.flag = 0;
                                            todo.state = res.getInt("state");
                                            todo.create_time = res.getLong("create_time");
                                            todo.edit_time = res.getLong("edit_time");
                                            todo.refresh_time = res.getLong("refresh_time");
                                            if (actionType.equals("DelTodo")) {
                                                TTDDao.getInstance().delTodoForTodoId(todo.todo_id + "");
                                            } else {
                                                if (todo.todo_id != 0) {
                                                    TTDDao.getInstance().delTodoForId(todo.id + "");
                                                    TTDDao.getInstance().addTodo(todo);
                                                }
                                            }

                                            if (actionType.equals("AddTodo") || actionType.equals("EditTodo")) {
                                                TTDManager.getInstance().closeTodo(Utils.getUsername(), todo.todo_id);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {

                                }

                                @Override
                                public void onCancelled(CancelledException cex) {

                                }

                                @Override
                                public void onFinished() {
                                    Const.isSyning = false;
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    public void getTodosForTeamId(final int team_id) {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String urlStr = Utils.getServerPluginUrl() + "teamtodo";
                    RequestParams params = new RequestParams(urlStr);
                    params.addParameter("type", "getTodosForTeamId");
                    params.addParameter("username", Utils.getUsername());
                    params.addParameter("team_id", team_id);

                    x.http().request(org.xutils.http.HttpMethod.GET, params, new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            System.out.println("-------发送成功--getTodosForTeamId---result:" + result);
                            List<TTDTodo> list_todo = JSON.parseArray(result, TTDTodo.class);
                            if (list_todo == null) return;
                            TTDDao.getInstance().removeAllTodosForTeamId(team_id);
                            for (int i = 0; i < list_todo.size(); i++) {
                                TTDTodo todo = list_todo.get(i);
                                todo.flag = 0;
                                TTDDao.getInstance().addNewTodo(todo);
                            }
                            // This event fires only after a parsed reply. The
                            // TTD_TODO_ACTIVITY_ACTION in onFinished fires on every outcome.
                            Event event = new Event();
                            event.action = Const.TTD_TODO_GET_TODOS_FOR_TEAMID;
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            Event<String> event = new Event<String>();
                            event.action = Const.TTD_TODO_ACTIVITY_ACTION;
                            EventBus.getDefault().post(event);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void getTTDTodos(final String username) {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    BlJSON json_ = TTDDao.getInstance().getTodoLastTime(username);
                    String urlStr = Utils.getServerPluginUrl() + "teamtodo";
                    RequestParams params = new RequestParams(urlStr);
                    params.addParameter("type", "getAllTodos");
                    params.addParameter("username", username);
                    params.addParameter("team_ids", json_.getStr("team_ids"));
                    params.addParameter("last_times", json_.getStr("last_times"));

                    x.http().request(org.xutils.http.HttpMethod.GET, params, new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            if (TextUtils.isEmpty(result)) return;
                            BlJSON json = new BlJSON(result);
                            if (json.getBoolean("result") == true) {
                                List<String> todo_ids = json.getList("todo_ids");
                                if (todo_ids.size() > 0) {
                                    for (int i = 0; i < todo_ids.size(); i++) {
                                        TTDTodo todo = new TTDTodo();
                                        todo.todo_id = json.getInt("todo_ids", i);
                                        todo.team_id = json.getInt("team_ids", i);
                                        todo.create_user = json.getStr("create_users", i);
                                        todo.username = username;
                                        todo.content = json.getStr("contents", i);
                                        todo.open_user = json.getStr("open_users", i);
                                        todo.edit_user = json.getStr("edit_users", i);
                                        todo.state = json.getInt("states", i);
                                        todo.read = json.getInt("reads", i);
                                        todo.create_time = json.getLong("create_times", i);
                                        todo.edit_time = json.getLong("edit_times", i);
                                        todo.refresh_time = json.getLong("refresh_times", i);

                                        if (TTDDao.getInstance().getTodoForTodoId(todo.todo_id) == null)
                                            TTDDao.getInstance().addTodo(todo);
                                        else TTDDao.getInstance().updateTodo(todo);
                                        // open_user is split by comma like share_user for teams,
                                        // and each name not in CalawaService.AllUser is fetched.
                                        if (todo.open_user != null && !Utils.isEmpty(todo.open_user)) {
                                            String[] shares = todo.open_user.split(",");
                                            for (int j = 0; j < shares.length; j++) {
                                                if (!CalawaService.AllUser.contains(shares[j]))
                                                    UserManager.getInstance().getUserFromWeb(shares[j], "getTTDTodos");
                                            }
                                        }
                                    }
                                }

                                List<String> all_todo_ids = json.getList("all_ids");
                                if (all_todo_ids.size() > 0) {
                                    List<String> local_todo_ids = TTDDao.getInstance().getAllTodoIds(username);
                                    List<String> del_todo_ids = Utils.getDeletedID(local_todo_ids, all_todo_ids);
                                    if (del_todo_ids.size() > 0) {
                                        for (int i = 0; i < del_todo_ids.size(); i++) {
                                            TTDDao.getInstance().delTodoForTodoId(del_todo_ids.get(i));
                                        }
                                    }
                                } else TTDDao.getInstance().removeAllTodos(username);
                            }

                            if (json.getStr("result").equals("no")) {
                                List<String> local_todo_ids = TTDDao.getInstance().getAllTodoIds(username);
                                if (local_todo_ids.size() > 0) TTDDao.getInstance().removeAllTodos(username);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            Event<String> event = new Event<String>();
                            event.action = Const.TTD_TODO_ACTIVITY_ACTION;
                            EventBus.getDefault().post(event);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void pushToTodo(BlJSON json) {
        String actionType = json.getStr("ActionType");
        String sender = json.getStr("Sender");
        TTDTodo todo = new TTDTodo();
        todo.todo_id = json.getInt("todo_id");
        todo.team_id = json.getInt("team_id");
        todo.create_user = json.getStr("create_user");
        todo.username = Utils.getUsername();
        todo.content = json.getStr("content");
        todo.open_user = json.getStr("open_user");
        todo.edit_user = json.getStr("edit_user");
        todo.create_time = json.getLong("create_time");
        todo.edit_time = json.getLong("edit_time");
        todo.refresh_time = json.getLong("refresh_time");
        // state is read only for FinishTodo. Other actions leave state at TTDTodo's initial value,
        // and that value is what the DAO receives.
        if (actionType.equals("FinishTodo"))
            todo.state = json.getInt("state");
        // read is 0 only for an EditTodo whose edit_user is another user. Every other push,
        // including an edit by the current user, gets -1. For example, EditTodo with edit_user u2
        // on u1's device gives 0.
        if(actionType.equals("EditTodo") && !Utils.getUsername().equals(todo.edit_user)) todo.read=0;
        else todo.read=-1;
        // Same split as for teams: the sender's own delete removes the row, and another user's
        // delete goes through setTodoDel.
        if (actionType.equals("DelTodo")) {
            if (Utils.getUsername().equals(sender)) {
                TTDDao.getInstance().delTodoForTodoId(todo.todo_id + "");
            } else {
                TTDDao.getInstance().setTodoDel(todo);
            }
        } else {
            // Only an AddTodo from another user may insert a new row. The sender's own add and
            // every other action go to updateTodo.
            if (actionType.equals("AddTodo") && !Utils.getUsername().equals(sender)) {
                if (TTDDao.getInstance().getTodoForTodoId(todo.todo_id) == null) {
                    TTDDao.getInstance().addTodo(todo);
                } else {
                    TTDDao.getInstance().updateTodo(todo);
                }
            } else
                TTDDao.getInstance().updateTodo(todo);
        }
        if (todo.open_user != null && !Utils.isEmpty(todo.open_user)) {
            String[] shares = todo.open_user.split(",");
            for (int j = 0; j < shares.length; j++) {
                if (!CalawaService.AllUser.contains(shares[j]))
                    UserManager.getInstance().getUserFromWeb(shares[j], "pushToTodo");
            }
        }

        Event<String> event = new Event<String>();
        event.data = json.toString();
        event.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
        EventBus.getDefault().post(event);
    }

    public void openTodo(final String username, final int todo_id) {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    BlJSON json = new BlJSON();
                    json.addAttribute("username", username);
                    json.addAttribute("todo_id", todo_id);

                    String urlStr = Utils.getServerPluginUrl() + "teamtodo";
                    RequestParams params = new RequestParams(urlStr);
                    params.addParameter("type", "OpenTodo");
                    params.addParameter("jsonStr", json.toString());

                    x.http().request(org.xutils.http.HttpMethod.POST, params, new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            if (TextUtils.isEmpty(result)) return;
                            BlJSON res = new BlJSON(result);
                            if (res.getBoolean("result") == true) {
                                Event<String> event = new Event<String>();
                                event.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
                                EventBus.getDefault().post(event);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void setTodoReaded(final String username, final int todo_id) {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    BlJSON json = new BlJSON();
                    json.addAttribute("username", username);
                    json.addAttribute("todo_id", todo_id);

                    String urlStr = Utils.getServerPluginUrl() + "teamtodo";
                    RequestParams params = new RequestParams(urlStr);
                    params.addParameter("type", "SetTodoReaded");
                    params.addParameter("jsonStr", json.toString());

                    x.http().request(org.xutils.http.HttpMethod.POST, params, new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            if (TextUtils.isEmpty(result)) return;
                            BlJSON res = new BlJSON(result);
                            if (res.getBoolean("result") == true) {
                                TTDDao.getInstance().delTodoForTodoId(todo_id+"");
                                Event<String> event = new Event<String>();
                                event.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
                                EventBus.getDefault().post(event);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void closeTodo(final String username, final int todo_id) {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    BlJSON json = new BlJSON();
                    json.addAttribute("username", username);
                    json.addAttribute("todo_id", todo_id);

                    String urlStr = Utils.getServerPluginUrl() + "teamtodo";
                    RequestParams params = new RequestParams(urlStr);
                    params.addParameter("type", "CloseTodo");
                    params.addParameter("jsonStr", json.toString());

                    x.http().request(org.xutils.http.HttpMethod.POST, params, new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            System.out.println("-------发送成功-----result:" + result);
                            if (TextUtils.isEmpty(result)) return;
                            BlJSON res = new BlJSON(result);
                            if (res.getBoolean("result") == true) {
                                Event<String> event = new Event<String>();
                                // Unlike openTodo, the server's reply itself becomes the event
                                // data.
                                event.data = res.toString();
                                event.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
                                EventBus.getDefault().post(event);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
