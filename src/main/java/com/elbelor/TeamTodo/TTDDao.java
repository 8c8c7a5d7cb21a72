package com.elbelor.TeamTodo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elbelor.Const.Const;
import com.elbelor.bljson.BlJSON;
import com.elbelor.helper.DBHelper;
import com.elbelor.service.CalawaService;
import com.elbelor.user.UserManager;
import com.elbelor.util.Event;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Obtain instances only through getInstance; the constructor is private because it opens the
 * database handle that all methods share.
 */
public class TTDDao {
    /**
     * Opened once in the constructor and reused by every query and write for as long as the
     * singleton lives; no method here closes it.
     */
    private SQLiteDatabase db = null;

    /**
     * Monitor for the creation step in getInstance. new String() makes a distinct object, not an
     * interned literal that unrelated code could also lock on.
     */
    private static final String LOCK = new String();
    private DBHelper helper = null;
    /**
     * volatile is needed for the double-checked creation: a thread that reads a non-null value
     * outside the lock must also see the fully constructed object.
     */
    public static volatile TTDDao mInstance;

    private TTDDao() {
        helper = DBHelper.getInstance();
        // The database is opened here, so the cost of opening it, and any error it raises, surface
        // from the first getInstance call.
        db = helper.getWritableDatabase();
    }

    /**
     * Double-checked creation. The unlocked test skips locking once the instance exists, and the
     * second test inside the lock stops two racing first callers from each building one.
     */
    public static TTDDao getInstance() {
        if (mInstance == null) {
            synchronized (LOCK) {
                if (mInstance == null) {
                    mInstance = new TTDDao();
                }
            }
        }
        return mInstance;
    }

    /*------------ for  tb_ttd_team operate --------------*/
    public void setTeam(TTDTeam team) {
        // Two lookups, one on the local id column and one on team_id. Only the team_id result
        // decides the branch below; the id result makes no difference, because both of the first
        // two branches call addTeam.
        TTDTeam oldTeam1 = getTeamForId(team.id);
        TTDTeam oldTeam2 = getTeamForTeamId(team.team_id);
        // Example: a team with id 5 and team_id 0 whose row exists only by id still goes to
        // addTeam, and addTeam then uses replace on that id. Any team whose team_id already has a
        // row is updated in place instead.
        if (oldTeam1 == null && oldTeam2 == null) {
            //null insert
            System.out.println("--TTDDao--setTeam--id=0--team_id=0--");
            addTeam(team);
        } else if (oldTeam2 == null) {
            //no replace insert
            System.out.println("--TTDDao--setTeam--oldTeam2 == null--");
            addTeam(team);
        } else {
            //replace update
            System.out.println("--TTDDao--setTeam--oldTeam2 != null--");
            updateTeam(team);
        }
        // addTeam and updateTeam each post the same event themselves, so one setTeam call sends
        // listeners two notifications.
        Event tempEvent = new Event();
        tempEvent.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
        EventBus.getDefault().post(tempEvent);
    }

    /**
     * Returns true when no exception was thrown. The row id returned by insert or replace does not
     * affect the result.
     */
    public boolean addTeam(TTDTeam team) {
        boolean ret = false;
        try {
            ContentValues values = new ContentValues();
            // A zero id or team_id is left out of values, so the database supplies the value; when
            // both are zero the plain insert further down is used.
            if (team.id != 0) {
                values.put("id", team.id);
            }
            if (team.team_id != 0) {
                values.put("team_id", team.team_id);
            }
            if (team.team_name != null) {
                values.put("team_name", team.team_name);
            }
            if (!Utils.isEmpty(team.username)) {
                values.put("username", team.username);
            }
            if (!Utils.isEmpty(team.create_user)) {
                values.put("create_user", team.create_user);
            }
            if (!Utils.isEmpty(team.share_user)) {
                values.put("share_user", team.share_user);
            }
            if (!Utils.isEmpty(team.share_group)) {
                values.put("share_group", team.share_group);
            }
            if (!Utils.isEmpty(team.edit_user)) {
                values.put("edit_user", team.edit_user);
            }
            // flag, read and state are always written, even when they hold -1, unlike in
            // updateTeam. This also means values is never empty.
            values.put("flag", team.flag);
            values.put("read", team.read);
            values.put("state", team.state);
            if (team.token != 0) {
                values.put("token", team.token);
            }
            if (team.create_time != 0) {
                values.put("create_time", team.create_time);
            }
            if (team.edit_time != 0) {
                values.put("edit_time", team.edit_time);
            }
            if (team.refresh_time != 0) {
                values.put("refresh_time", team.refresh_time);
            }
            // With no id of either kind, a plain insert adds a new row. Otherwise replace is used.
            // When replace hits a uniqueness conflict, SQLite deletes the old row and inserts this
            // one, so a column left out of values does not keep its old value. The second argument
            // only names the column Android fills with NULL when values is empty.
            if (team.id == 0 && team.team_id == 0) {
                System.out.println("--TTDDao--addTeam--id=0--team_id=0--");
                db.insert("tb_ttd_team", "", values);
            } else if (team.id == 0) {
                db.replace("tb_ttd_team", "team_id", values);
            } else {
                db.replace("tb_ttd_team", "id", values);
            }

            // Registers each comma-separated share user that CalawaService.AllUser does not yet
            // hold, then asks UserManager to load that user from the web with the tag "AddTeam".
            // The contains check means each name is requested once while it remains in AllUser.
            if(team.share_user != null && !team.share_user.isEmpty()){
                for(String user_name : team.share_user.split(",")){

                    if(!CalawaService.AllUser.contains(user_name)){
                        CalawaService.AllUser.add(user_name);
                        UserManager.getInstance().getUserFromWeb(user_name, "AddTeam");
                    }
                }
            }
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted whether or not the write succeeded, so listeners refresh on failures too.
        Event tempEvent = new Event();
        tempEvent.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
        EventBus.getDefault().post(tempEvent);
        return ret;
    }

    /**
     * Writes only the fields that are not at their skip values and matches the row by team_id, so
     * a caller can change a single column by passing a mostly empty team. Returns true only when
     * at least one row changed.
     */
    public boolean updateTeam(TTDTeam team) {
        try {
            ContentValues values = new ContentValues();
            if (team.team_id != 0) {
                values.put("team_id", team.team_id);
            }
            // Unlike addTeam, an empty team_name is skipped here, so an update cannot set a name
            // to the empty string.
            if (!Utils.isEmpty(team.team_name)) {
                values.put("team_name", team.team_name);
            }
            if (!Utils.isEmpty(team.username)) {
                values.put("username", team.username);
            }
            if (!Utils.isEmpty(team.create_user)) {
                values.put("create_user", team.create_user);
            }
            if (!Utils.isEmpty(team.share_user)) {
                values.put("share_user", team.share_user);
            }
            // share_group is skipped only when it is null, so an empty string clears the stored
            // share_group. The other string columns ignore empty values.
            if (team.share_group != null) {
                values.put("share_group", team.share_group);
            }
            if (!Utils.isEmpty(team.edit_user)) {
                values.put("edit_user", team.edit_user);
            }
            // -1 is the "leave unchanged" value for flag, read and state. For example, setTeamRead
            // passes read 1 and leaves state alone only if state is -1.
            if (team.flag != -1) {
                values.put("flag", team.flag);
            }
            if (team.read != -1) {
                values.put("read", team.read);
            }
            if (team.state != -1) {
                values.put("state", team.state);
            }
            if (team.token != 0) {
                values.put("token", team.token);
            }
            if (team.create_time != 0) {
                values.put("create_time", team.create_time);
            }
            if (team.edit_time != 0) {
                values.put("edit_time", team.edit_time);
            }
            if (team.refresh_time != 0) {
                values.put("refresh_time", team.refresh_time);
            }
            // The match is on team_id, not on the local id. When team_id is 0, every row whose
            // team_id is 0 is updated, across all usernames.
            String strSql = "team_id=?";
            String[] args = {"" + team.team_id};
            int count = db.update("tb_ttd_team", values, strSql, args);
            // The event is posted on this path and again on the fall-through path, so listeners
            // are notified whether or not a row matched.
            if (count > 0) {
                Event tempEvent = new Event();
                tempEvent.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
                EventBus.getDefault().post(tempEvent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Event tempEvent = new Event();
        tempEvent.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
        EventBus.getDefault().post(tempEvent);
        return false;
    }

    /**
     * Returns the user's teams after applying a cleanup rule row by row: flag 3 rows are hidden,
     * rows with team_id 0 and a flag other than 1 are deleted, and all other rows are returned.
     * Errors are printed, and the list built so far is returned.
     */
    public List<TTDTeam> getAllTeams(String username) {
        List<TTDTeam> teams = new ArrayList<>();
        String sql;
        Cursor cursor = null;
        try {
            sql = "select * from tb_ttd_team where username=?";
            cursor = db.rawQuery(sql, new String[]{username});
            while (cursor.moveToNext()) {
                TTDTeam team = new TTDTeam();
                team.id = cursor.getInt(cursor.getColumnIndex("id"));
                team.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
                team.team_name = cursor.getString(cursor.getColumnIndex("team_name"));
                team.username = cursor.getString(cursor.getColumnIndex("username"));
                team.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
                team.share_user = cursor.getString(cursor.getColumnIndex("share_user"));
                team.share_group = cursor.getString(cursor.getColumnIndex("share_group"));
                team.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));
                team.flag = cursor.getInt(cursor.getColumnIndex("flag"));
                team.read = cursor.getInt(cursor.getColumnIndex("read"));
                team.state = cursor.getInt(cursor.getColumnIndex("state"));
                team.token = cursor.getLong(cursor.getColumnIndex("token"));
                team.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
                team.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
                team.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));
                // The second half always holds when flag is 3, so in effect any row with flag 3 is
                // skipped, whatever its team_id.
                if (team.flag == 3 && (team.flag != 1 || team.team_id != 0)) {
                    continue;
                } else if (team.team_id == 0 && team.flag != 1) {
                    // Example: a row with team_id 0 and flag 2 is deleted by its local id and left
                    // out of the list, while a row with team_id 0 and flag 1 is kept. Each
                    // deletion posts its own update event.
                    delTeamForId("" + team.id);
                } else {
                    teams.add(team);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return teams;
    }

    /**
     * Returns the user's teams whose flag is one of 1, 2, 3, 6, 21 or 22. Rows with team_id 0 are
     * kept only when their flag is 1. Nothing is deleted here, unlike in getAllTeams.
     */
    public List<TTDTeam> getAllTeamsForEdit(String username) {
        List<TTDTeam> teams = new ArrayList<>();
        String sql;
        Cursor cursor = null;
        try {
            sql = "select * from tb_ttd_team where username=? and (flag=1 or flag=2 or flag=3 or flag=6 or flag=21 or flag=22)";
            cursor = db.rawQuery(sql, new String[]{username});
            while (cursor.moveToNext()) {
                TTDTeam team = new TTDTeam();
                team.id = cursor.getInt(cursor.getColumnIndex("id"));
                team.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
                // Only in this reader is team_name passed through Utils.UrlEncode; the other team
                // readers return the stored text unchanged.
                team.team_name = Utils.UrlEncode(cursor.getString(cursor.getColumnIndex("team_name")));
                team.username = cursor.getString(cursor.getColumnIndex("username"));
                team.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
                team.share_user = cursor.getString(cursor.getColumnIndex("share_user"));
                team.share_group = cursor.getString(cursor.getColumnIndex("share_group"));
                team.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));
                team.flag = cursor.getInt(cursor.getColumnIndex("flag"));
                team.read = cursor.getInt(cursor.getColumnIndex("read"));
                team.state = cursor.getInt(cursor.getColumnIndex("state"));
                team.token = cursor.getLong(cursor.getColumnIndex("token"));
                team.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
                team.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
                team.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));

                // The last two branches both add the row, so the rule is: skip a row only when
                // team_id is 0 and flag is not 1.
                if (team.team_id == 0 && team.flag != 1) {
                    continue;
                } else if (team.team_id == 0 && team.flag == 1) {
                    teams.add(team);
                } else {
                    teams.add(team);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return teams;
    }

    /**
     * The loop builds a new object for each matching row, so with duplicates the last row the
     * cursor returns wins. Returns null when no row matches or the query throws.
     */
    public TTDTeam getTeamForTeamId(int team_id) {
        String sql;
        TTDTeam team = null;
        Cursor cursor = null;
        try {
            sql = "select * from tb_ttd_team where team_id=?";
            cursor = db.rawQuery(sql, new String[]{"" + team_id});
            while (cursor.moveToNext()) {
                team = new TTDTeam();
                team.id = cursor.getInt(cursor.getColumnIndex("id"));
                team.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
                team.team_name = cursor.getString(cursor.getColumnIndex("team_name"));
                team.username = cursor.getString(cursor.getColumnIndex("username"));
                team.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
                team.share_user = cursor.getString(cursor.getColumnIndex("share_user"));
                team.share_group = cursor.getString(cursor.getColumnIndex("share_group"));
                team.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));
                team.flag = cursor.getInt(cursor.getColumnIndex("flag"));
                team.read = cursor.getInt(cursor.getColumnIndex("read"));
                team.state = cursor.getInt(cursor.getColumnIndex("state"));
                team.token = cursor.getLong(cursor.getColumnIndex("token"));
                team.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
                team.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
                team.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return team;
    }

    /**
     * Despite the parameter name, the lookup is on the local id column. As in getTeamForTeamId,
     * the last matching row wins, and the result is null when none match.
     */
    public TTDTeam getTeamForId(int team_id) {
        String sql;
        TTDTeam team = null;
        Cursor cursor = null;
        try {
            sql = "select * from tb_ttd_team where id=?";
            cursor = db.rawQuery(sql, new String[]{"" + team_id});
            while (cursor.moveToNext()) {
                team = new TTDTeam();
                team.id = cursor.getInt(cursor.getColumnIndex("id"));
                team.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
                team.team_name = cursor.getString(cursor.getColumnIndex("team_name"));
                team.username = cursor.getString(cursor.getColumnIndex("username"));
                team.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
                team.share_user = cursor.getString(cursor.getColumnIndex("share_user"));
                team.share_group = cursor.getString(cursor.getColumnIndex("share_group"));
                team.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));
                team.flag = cursor.getInt(cursor.getColumnIndex("flag"));
                team.read = cursor.getInt(cursor.getColumnIndex("read"));
                team.state = cursor.getInt(cursor.getColumnIndex("state"));
                team.token = cursor.getLong(cursor.getColumnIndex("token"));
                team.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
                team.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
                team.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return team;
    }

    /**
     * Returns one string for each team row of the user, duplicates included, in whatever order
     * SQLite returns them.
     */
    public List<String> getAllTeamIds(String username) {
        List<String> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select team_id from tb_ttd_team where username=?";
            cursor = db.rawQuery(sql, new String[]{username});
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0) + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * True if the user has at least one team row whose team_id equals 0. A NULL team_id does not
     * match team_id=0 in SQL.
     */
    public boolean checkNullTeam(String username) {
        String sql;
        boolean found = false;
        Cursor cursor = null;
        try {
            sql = "select team_id from tb_ttd_team where username=? and team_id=0";
            cursor = db.rawQuery(sql, new String[]{username});
            found = cursor.moveToNext();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    /**
     * Collects local ids of rows whose team_id is NULL. Rows whose team_id is 0 are not included,
     * because in SQL NULL and 0 are different.
     */
    public List<String> getAllDelTeam(String username) {
        List<String> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select id from tb_ttd_team where username=? and team_id IS NULL";
            cursor = db.rawQuery(sql, new String[]{username});
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0) + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * For each team_id of the user, takes the newest edit_time. The team_ids and last_times
     * entries are appended in the same loop pass, so entries at the same position in each belong
     * to the same team.
     */
    public BlJSON getTeamLastTime(String username) {
        BlJSON ids = new BlJSON();
        Cursor cursor = null;
        try {
            String sql = "select team_id,max(edit_time) as last_time from tb_ttd_team where username=? GROUP BY team_id";
            cursor = db.rawQuery(sql, new String[]{username});
            while (cursor.moveToNext()) {
                ids.addJoinAttrib("team_ids", cursor.getInt(cursor.getColumnIndex("team_id")));
                ids.addJoinAttrib("last_times", cursor.getLong(cursor.getColumnIndex("last_time")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * Changes the caller's object as well, setting state to 3 and read to 0, before updating every
     * row with its team_id.
     */
    public void setTeamDel(TTDTeam team) {
        team.state = 3;
        team.read = 0;
        updateTeam(team);
    }

    /**
     * A new team carrying only team_id and read. Any other field not at updateTeam's skip values
     * is written too.
     */
    public void setTeamRead(int team_id, int read) {
        TTDTeam team = new TTDTeam();
        team.team_id = team_id;
        team.read = read;
        updateTeam(team);
    }

    /**
     * Works the same way as setTeamRead, with state in place of read.
     */
    public void setTeamState(int team_id, int state) {
        TTDTeam team = new TTDTeam();
        team.team_id = team_id;
        team.state = state;
        updateTeam(team);
    }

    /**
     * Deletes only the rows with local id 46, 47 or 48 whose team_id is NULL for this user. It
     * posts no event, and errors are printed, not thrown.
     */
    public void delNullTeam(String username) {
        try {
            String tempSql = "delete from tb_ttd_team where username=? and (id=46 or id=47 or id=48) and team_id IS NULL";
            db.execSQL(tempSql, new Object[]{username});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No try block: a database exception reaches the caller, and the event is then not posted.
     */
    public void delTeamForTeamId(String team_id) {
        db.delete("tb_ttd_team", " team_id=?", new String[]{team_id});
        Event tempEvent = new Event();
        tempEvent.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
        EventBus.getDefault().post(tempEvent);
    }

    /**
     * Deletes by the local id column. getAllTeams calls this during its cleanup, so each row
     * removed there posts one event.
     */
    public void delTeamForId(String id) {
        String tempSql = " id=?";
        db.delete("tb_ttd_team", tempSql, new String[]{id});
        Event tempEvent = new Event();
        tempEvent.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
        EventBus.getDefault().post(tempEvent);
    }

    /**
     * Removes the user's team rows only; tb_ttd_todo is not touched. Always returns true, and any
     * SQL exception reaches the caller.
     */
    public boolean removeAllTeams(String username) {
        String sql = "delete from tb_ttd_team where username=?";
        db.execSQL(sql, new Object[]{username});
        Event tempEvent = new Event();
        tempEvent.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
        EventBus.getDefault().post(tempEvent);
        return true;
    }

    /*------------ for tb_ttd_todo field operate --------------*/
    public void addNewTodo(TTDTodo todo) {
        // Unlike addTodo, this writes every field, zeros and nulls included, uses a plain insert,
        // and posts no event.
        try {
            ContentValues values = new ContentValues();
            System.out.println("-------addNewTodo----todo_id:" + todo.todo_id);
            values.put("todo_id", todo.todo_id);
            values.put("team_id", todo.team_id);
            values.put("username", todo.username);
            values.put("create_user", todo.create_user);
            values.put("content", todo.content);
            values.put("open_user", todo.open_user);
            values.put("edit_user", todo.edit_user);
            values.put("flag", todo.flag);
            values.put("read", todo.read);
            values.put("state", todo.state);
            values.put("token", todo.token);
            values.put("create_time", todo.create_time);
            values.put("edit_time", todo.edit_time);
            values.put("refresh_time", todo.refresh_time);
            db.insert("tb_ttd_todo", "", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTodo(TTDTodo todo) {
        TTDTodo oldTodo1 = getTodoForId(todo.id);
        TTDTodo oldTodo2 = getTodoForTodoId(todo.todo_id);
        if (oldTodo1 == null && oldTodo2 == null) {
            addTodo(todo);
        } else if (oldTodo2 == null) {
            addTodo(todo);
        } else {
            updateTodo(todo);
        }
        Event tempEvent = new Event();
        tempEvent.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
        EventBus.getDefault().post(tempEvent);
    }

    /**
     * Unlike addTeam, flag, read and state are skipped when -1 here, so with replace those columns
     * take the table defaults, not the old values.
     */
    public boolean addTodo(TTDTodo todo) {
        boolean ret = false;
        try {
            ContentValues values = new ContentValues();
            if (todo.id != 0) {
                values.put("id", todo.id);
            }
            if (todo.todo_id != 0) {
                values.put("todo_id", todo.todo_id);
            }
            if (todo.team_id != 0) {
                values.put("team_id", todo.team_id);
            }
            if (!Utils.isEmpty(todo.username)) {
                values.put("username", todo.username);
            }
            if (!Utils.isEmpty(todo.create_user)) {
                values.put("create_user", todo.create_user);
            }
            if (todo.content != null) {
                values.put("content", todo.content);
            }
            if (todo.open_user != null) {
                values.put("open_user", todo.open_user);
            }
            if (!Utils.isEmpty(todo.edit_user)) {
                values.put("edit_user", todo.edit_user);
            }
            if (todo.flag != -1) {
                values.put("flag", todo.flag);
            }
            if (todo.read != -1) {
                values.put("read", todo.read);
            }
            if (todo.state != -1) {
                values.put("state", todo.state);
            }
            if (todo.token != 0) {
                values.put("token", todo.token);
            }
            if (todo.create_time != 0) {
                values.put("create_time", todo.create_time);
            }
            if (todo.edit_time != 0) {
                values.put("edit_time", todo.edit_time);
            }
            if (todo.refresh_time != 0) {
                values.put("refresh_time", todo.refresh_time);
            }
            // Same insert-or-replace choice as addTeam. A null nullColumnHack means an insert with
            // an entirely empty values set is rejected by the database.
            if (todo.id == 0 && todo.todo_id == 0) {
                db.insert("tb_ttd_todo", null, values);
            } else if (todo.id == 0) {
                db.replace("tb_ttd_todo", "todo_id", values);
            } else {
                db.replace("tb_ttd_todo", "id", values);
            }
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Event tempEvent = new Event();
        tempEvent.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
        EventBus.getDefault().post(tempEvent);
        return ret;
    }

    public boolean updateTodo(TTDTodo todo) {
        try {
            ContentValues values = new ContentValues();
            if (todo.todo_id != 0) {
                values.put("todo_id", todo.todo_id);
            }
            if (todo.team_id != 0) {
                values.put("team_id", todo.team_id);
            }
            if (!Utils.isEmpty(todo.username)) {
                values.put("username", todo.username);
            }
            if (!Utils.isEmpty(todo.create_user)) {
                values.put("create_user", todo.create_user);
            }
            if (todo.content != null) {
                values.put("content", todo.content);
            }
            if (todo.open_user != null) {
                values.put("open_user", todo.open_user);
            }
            if (!Utils.isEmpty(todo.edit_user)) {
                values.put("edit_user", todo.edit_user);
            }
            if (todo.flag != -1) {
                values.put("flag", todo.flag);
            }
            if (todo.read != -1) {
                values.put("read", todo.read);
            }
            if (todo.state != -1) {
                values.put("state", todo.state);
            }
            if (todo.token != 0) {
                values.put("token", todo.token);
            }
            if (todo.create_time != 0) {
                values.put("create_time", todo.create_time);
            }
            if (todo.edit_time != 0) {
                values.put("edit_time", todo.edit_time);
            }
            if (todo.refresh_time != 0) {
                values.put("refresh_time", todo.refresh_time);
            }
            String strSql = "todo_id=?";
            String[] args = {"" + todo.todo_id};
            int count = db.update("tb_ttd_todo", values, strSql, args);
            if (count > 0) {
                Event tempEvent = new Event();
                tempEvent.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
                EventBus.getDefault().post(tempEvent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Event tempEvent = new Event();
        tempEvent.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
        EventBus.getDefault().post(tempEvent);
        return false;
    }

    public List<TTDTodo> getAllTodos(String username, int team_id) {
        List<TTDTodo> todos = new ArrayList<>();
        String sql;
        Cursor cursor = null;
        try {
            sql = String.format(
                    "SELECT w.*, p.pinyin_first FROM %s w " +
                            "LEFT JOIN tb_pinyin p ON substr(trim(w.content), 1, 1) = p.ch " +
                            "WHERE w.username =? AND team_id=? " +
                            "AND w.content IS NOT NULL AND trim(w.content) != '' " +
                            "ORDER BY " +
                            "CASE " +
                            "WHEN substr(trim(w.content), 1, 1) BETWEEN '0' AND '9' THEN 1 " +  // 数字开头
                            "WHEN lower(substr(trim(w.content), 1, 1)) BETWEEN 'a' AND 'z' THEN 2 " +  // 英文字母开头
                            "ELSE 3 " +  // 中文或其他
                            "END," +
                            "CASE " +
                            // 数字开头：按字符串值升序
                            "WHEN substr(trim(w.content), 1, 1) BETWEEN '0' AND '9' THEN trim(w.content) " +
                            // 英文字母开头：按字母升序（小写）
                            "WHEN lower(substr(trim(w.content), 1, 1)) BETWEEN 'a' AND 'z' THEN lower(trim(w.content)) " +
                            // 中文开头：按首字母升序
                            "ELSE coalesce(p.pinyin_first, substr(trim(w.content), 1, 1)) " +
                            "END," +
                            "w.content", "tb_ttd_todo");
            // team_id goes in as a text parameter. SQLite's type affinity lets it match an integer
            // column.
            cursor = db.rawQuery(sql, new String[]{username, team_id + ""});
            while (cursor.moveToNext()) {
                TTDTodo todo = new TTDTodo();
                todo.id = cursor.getInt(cursor.getColumnIndex("id"));
                todo.todo_id = cursor.getInt(cursor.getColumnIndex("todo_id"));
                todo.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
                todo.username = cursor.getString(cursor.getColumnIndex("username"));
                todo.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
                todo.content = cursor.getString(cursor.getColumnIndex("content"));
                todo.open_user = cursor.getString(cursor.getColumnIndex("open_user"));
                todo.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));
                todo.flag = cursor.getInt(cursor.getColumnIndex("flag"));
                todo.read = cursor.getInt(cursor.getColumnIndex("read"));
                todo.state = cursor.getInt(cursor.getColumnIndex("state"));
                todo.token = cursor.getLong(cursor.getColumnIndex("token"));
                todo.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
                todo.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
                todo.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));
                // As in getAllTeams, the second half always holds when flag is 3, so any flag 3
                // row is hidden.
                if (todo.flag == 3 && (todo.flag != 1 || todo.todo_id != 0)) {
                    continue;
                } else if (todo.todo_id == 0 && todo.flag != 1) {
                    delTodoForId("" + todo.id);
                } else {
                    todos.add(todo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return todos;
    }

    public int findItemPosition(String username, int team_id, int todo_id) {
        return findItemPosition(username, team_id, todo_id, "");
    }
    public int findItemPosition(String username, int team_id, String targetContent) {
        return findItemPosition(username, team_id, 0, targetContent);
    }
    public int findItemPosition(String username, int team_id, int todo_id, String targetContent) {
        // This is the same query and ordering as in getAllTodos. Keep the two strings identical,
        // because the position is counted in this order over the rows getAllTodos keeps.
        String sql = String.format(
                "SELECT w.*, p.pinyin_first FROM %s w " +
                        "LEFT JOIN tb_pinyin p ON substr(trim(w.content), 1, 1) = p.ch " +
                        "WHERE w.username =? AND team_id=? " +
                        "AND w.content IS NOT NULL AND trim(w.content) != '' " +
                        "ORDER BY " +
                        "CASE " +
                        "WHEN substr(trim(w.content), 1, 1) BETWEEN '0' AND '9' THEN 1 " +  // 数字开头
                        "WHEN lower(substr(trim(w.content), 1, 1)) BETWEEN 'a' AND 'z' THEN 2 " +  // 英文字母开头
                        "ELSE 3 " +  // 中文或其他
                        "END," +
                        "CASE " +
                        // 数字开头：按字符串值升序
                        "WHEN substr(trim(w.content), 1, 1) BETWEEN '0' AND '9' THEN trim(w.content) " +
                        // 英文字母开头：按字母升序（小写）
                        "WHEN lower(substr(trim(w.content), 1, 1)) BETWEEN 'a' AND 'z' THEN lower(trim(w.content)) " +
                        // 中文开头：按首字母升序
                        "ELSE coalesce(p.pinyin_first, substr(trim(w.content), 1, 1)) " +
                        "END," +
                        "w.content",
                "tb_ttd_todo");

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{username, "" + team_id});
            int position = 0;
            // Holds the index of the first fallback match, or -1 while none has been found. An
            // exact prefix match always takes priority over it.
            int firm= -1;
            final int contentIndex = cursor.getColumnIndexOrThrow("content");
            final int todoIdIndex = cursor.getColumnIndexOrThrow("todo_id");
            final int flagIndex = cursor.getColumnIndexOrThrow("flag");

            while (cursor.moveToNext()) {
                // rows that getAllTodos leaves out of its list are not counted
                int rowFlag = cursor.getInt(flagIndex);
                // The same filter getAllTodos applies, written directly. Skipped rows do not
                // advance position, so indexes match that list.
                if (rowFlag == 3 || (cursor.getInt(todoIdIndex) == 0 && rowFlag != 1)) {
                    continue;
                }
                // Content mode. A prefix match returns at once; a contains match in the first 21
                // characters is only remembered. Both comparisons are case-sensitive.
                if (todo_id == 0) {
                    int len = targetContent.length();
                    String current_con = cursor.getString(contentIndex);
                    // Example: with targetContent "milk", "buy milk" at index 0 is only remembered
                    // as a fallback, and "milk tea" at index 1 is returned as 1. With an empty
                    // target, the first counted row matches at once.
                    String substring_con = current_con.length() > len ? current_con.substring(0, len) : current_con;
                    if (substring_con.equals(targetContent)) {
                        return position;
                    }
                    // otherwise remember the first item whose first 21 characters contain the text
                    int contentEndIndex = current_con.length();
                    if (contentEndIndex > 21) {
                        contentEndIndex = 21;
                    }
                    // Content shorter than 21 characters is searched in full, because
                    // contentEndIndex was capped to its length above.
                    if (firm ==-1 && current_con.substring(0, contentEndIndex).contains(targetContent)) {
                        firm = position;
                    }
                } else {
                    int id = cursor.getInt(todoIdIndex);
                    if (id == todo_id) {
                        return position;
                    }
                }
                // Incremented only for rows that passed the filter and did not match, so it stays
                // equal to the row's index in getAllTodos.
                position++;
            }
            if(firm !=-1){
                return firm;
            }
            return -1;
        } finally {
            cursor.close();
        }
    }

    public boolean checkNullTodo(String username) {
        String sql;
        boolean found = false;
        Cursor cursor = null;
        try {
            sql = "select id,todo_id from tb_ttd_todo where username=? and flag=0";
            cursor = db.rawQuery(sql, new String[]{username});
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String todo_id = cursor.getString(cursor.getColumnIndex("todo_id"));
                if (todo_id == null) {
                    delTodoForId(id);
                }
            }
            // The count comes from the same cursor, so it includes rows just deleted. The result
            // is true even if every flag 0 row was removed.
            found = cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    public List<TTDTodo> getAllTodosForEdit(String username) {
        List<TTDTodo> todos = new ArrayList<>();
        String sql;
        Cursor cursor = null;
        try {
            sql = "select * from tb_ttd_todo where username=? and (flag=1 or flag=2 or flag=3 or flag=6)";
            cursor = db.rawQuery(sql, new String[]{username});
            while (cursor.moveToNext()) {
                TTDTodo todo = new TTDTodo();
                todo.id = cursor.getInt(cursor.getColumnIndex("id"));
                todo.todo_id = cursor.getInt(cursor.getColumnIndex("todo_id"));
                todo.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
                todo.username = cursor.getString(cursor.getColumnIndex("username"));
                todo.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
                todo.content = cursor.getString(cursor.getColumnIndex("content"));
                todo.open_user = cursor.getString(cursor.getColumnIndex("open_user"));
                todo.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));
                todo.flag = cursor.getInt(cursor.getColumnIndex("flag"));
                todo.read = cursor.getInt(cursor.getColumnIndex("read"));
                todo.state = cursor.getInt(cursor.getColumnIndex("state"));
                todo.token = cursor.getLong(cursor.getColumnIndex("token"));
                todo.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
                todo.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
                todo.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));

                if (todo.todo_id == 0) {
                    if (todo.flag == 1) {
                        todos.add(todo);
                    }
                } else {
                    todos.add(todo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return todos;
    }

    public TTDTodo getNewTodo(String username, int team_id) {
        String sql;
        Cursor cursor = null;
        TTDTodo todo = null;
        try {
            // In SQL, state <> 1 is not true for NULL, so rows with a NULL state are also left
            // out.
            sql = "select * from tb_ttd_todo where username=? and team_id=? and state <> 1 ORDER BY edit_time DESC LIMIT 1";
            cursor = db.rawQuery(sql, new String[]{username, "" + team_id});
            if (cursor.moveToNext()) {
                todo = new TTDTodo();
                todo.id = cursor.getInt(cursor.getColumnIndex("id"));
                todo.todo_id = cursor.getInt(cursor.getColumnIndex("todo_id"));
                todo.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
                todo.username = cursor.getString(cursor.getColumnIndex("username"));
                todo.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
                todo.content = cursor.getString(cursor.getColumnIndex("content"));
                todo.open_user = cursor.getString(cursor.getColumnIndex("open_user"));
                todo.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));
                todo.flag = cursor.getInt(cursor.getColumnIndex("flag"));
                todo.read = cursor.getInt(cursor.getColumnIndex("read"));
                todo.state = cursor.getInt(cursor.getColumnIndex("state"));
                todo.token = cursor.getLong(cursor.getColumnIndex("token"));
                todo.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
                todo.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
                todo.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return todo;
    }

    /**
     * Unlike the team lookups, this reads only the first matching row. Returns null when none
     * matches or the query fails.
     */
    public TTDTodo getTodoForId(int id) {
        String sql;
        TTDTodo todo = null;
        Cursor cursor = null;
        try {
            sql = "select * from tb_ttd_todo where id=?";
            cursor = db.rawQuery(sql, new String[]{"" + id});
            if (cursor.moveToNext()) {
                todo = new TTDTodo();
                todo.id = cursor.getInt(cursor.getColumnIndex("id"));
                todo.todo_id = cursor.getInt(cursor.getColumnIndex("todo_id"));
                todo.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
                todo.username = cursor.getString(cursor.getColumnIndex("username"));
                todo.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
                todo.content = cursor.getString(cursor.getColumnIndex("content"));
                todo.open_user = cursor.getString(cursor.getColumnIndex("open_user"));
                todo.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));
                todo.flag = cursor.getInt(cursor.getColumnIndex("flag"));
                todo.read = cursor.getInt(cursor.getColumnIndex("read"));
                todo.state = cursor.getInt(cursor.getColumnIndex("state"));
                todo.token = cursor.getLong(cursor.getColumnIndex("token"));
                todo.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
                todo.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
                todo.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return todo;
    }

    public TTDTodo getTodoForTodoId(int todo_id) {
        String sql;
        TTDTodo todo = null;
        Cursor cursor = null;
        try {
            sql = "select * from tb_ttd_todo where todo_id=?";
            cursor = db.rawQuery(sql, new String[]{"" + todo_id});
            if (cursor.moveToNext()) {
                todo = new TTDTodo();
                todo.id = cursor.getInt(cursor.getColumnIndex("id"));
                todo.todo_id = cursor.getInt(cursor.getColumnIndex("todo_id"));
                todo.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
                todo.username = cursor.getString(cursor.getColumnIndex("username"));
                todo.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
                todo.content = cursor.getString(cursor.getColumnIndex("content"));
                todo.open_user = cursor.getString(cursor.getColumnIndex("open_user"));
                todo.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));
                todo.flag = cursor.getInt(cursor.getColumnIndex("flag"));
                todo.read = cursor.getInt(cursor.getColumnIndex("read"));
                todo.state = cursor.getInt(cursor.getColumnIndex("state"));
                todo.token = cursor.getLong(cursor.getColumnIndex("token"));
                todo.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
                todo.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
                todo.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return todo;
    }

    public List<String> getAllTodoIds(String username) {
        List<String> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select todo_id from tb_ttd_todo where username=?";
            cursor = db.rawQuery(sql, new String[]{username});
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0) + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    public boolean todoNotRead(String username, int team_id) {
        boolean found = false;
        Cursor cursor = null;
        try {
            // ISNULL is needed because read <> 1 is not true for NULL, so an unread row with a
            // NULL read would otherwise be missed. LIMIT 1 stops at the first hit.
            String sql = "select todo_id from tb_ttd_todo where username=? and team_id=? and (read ISNULL OR read <>1) LIMIT 1";
            cursor = db.rawQuery(sql, new String[]{username, "" + team_id});
            found = cursor.moveToNext();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    public BlJSON getTodoLastTime(String username) {
        BlJSON ids = new BlJSON();
        Cursor cursor = null;
        try {
            String sql = "select team_id,max(edit_time) as last_time from tb_ttd_todo where username=? GROUP BY team_id";
            cursor = db.rawQuery(sql, new String[]{username});
            while (cursor.moveToNext()) {
                ids.addJoinAttrib("team_ids", cursor.getInt(cursor.getColumnIndex("team_id")));
                ids.addJoinAttrib("last_times", cursor.getLong(cursor.getColumnIndex("last_time")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    public boolean setTodoRead(int todo_id, int read) {
        TTDTodo todo = new TTDTodo();
        todo.todo_id = todo_id;
        todo.read = read;
        return updateTodo(todo);
    }

    public void setTodoDel(TTDTodo todo) {
        todo.state = 3;
        todo.read = 0;
        updateTodo(todo);
    }

    /**
     * Errors are printed, and the event is posted even when the delete failed.
     */
    public void delTodoForId(String id) {
        try {
            String tempSql = " id=?";
            db.delete("tb_ttd_todo", tempSql, new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
        Event tempEvent = new Event();
        tempEvent.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
        EventBus.getDefault().post(tempEvent);
    }

    public void delTodoForTodoId(String todo_id) {
        try {
            String tempSql = " todo_id=?";
            db.delete("tb_ttd_todo", tempSql, new String[]{todo_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
        Event tempEvent = new Event();
        tempEvent.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
        EventBus.getDefault().post(tempEvent);
    }

    public boolean removeAllTodosForTeamId(String username, int team_id) {
        try {
            String tempSql = " username=? and team_id=?";
            db.delete("tb_ttd_todo", tempSql, new String[]{username, team_id + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        Event tempEvent = new Event();
        tempEvent.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
        EventBus.getDefault().post(tempEvent);
        return true;
    }

    public boolean removeAllTodosForTeamId(int team_id) {
        try {
            String sql = "delete from tb_ttd_todo where team_id=" + team_id;
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean removeAllTodos(String username) {
        try {
            String sql = "delete from tb_ttd_todo where username=?";
            db.execSQL(sql, new Object[]{username});
        } catch (Exception e) {
            e.printStackTrace();
        }
        Event tempEvent = new Event();
        tempEvent.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
        EventBus.getDefault().post(tempEvent);
        return true;
    }
}
