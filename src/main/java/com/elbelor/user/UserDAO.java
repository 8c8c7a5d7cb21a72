/*
 * Reads and writes user records in a local SQLite database through one shared instance. tb_user
 * holds the basic profile, tb_user_info the extended profile and tb_user_perm the permission
 * flags. getInstance lazily builds the single UserDAO, which opens a writable database from
 * DBHelper once and keeps it in db for every later call. Save methods copy a bean's fields into
 * ContentValues and call replace, while getters map the first matching row's columns back onto a
 * freshly built bean. Exceptions thrown inside each method's try block are printed and swallowed,
 * so callers get default-valued beans or short lists instead of errors.
 */
package com.elbelor.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elbelor.bljson.BlJSON;
import com.elbelor.helper.DBHelper;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserDAO {

    /**
     * Stays null if opening the database failed in the constructor; every method below depends on
     * it, and only some check it first.
     */
    private SQLiteDatabase db = null;
    private DBHelper helper = null;

    /**
     * Private so that instances come only from getInstance; a failure in getWritableDatabase is
     * printed and leaves db null rather than stopping construction.
     */
    private UserDAO() {
        helper = DBHelper.getInstance();
        try {
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Volatile so that a thread reading it outside the lock in getInstance never sees a reference
     * to a UserDAO whose constructor has not finished.
     */
    public volatile static UserDAO mInstance;

    /**
     * Double-checked locking: the unsynchronized first test keeps later calls lock-free, and the
     * second test inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static UserDAO getInstance() {
        if (mInstance == null) {
            synchronized (UserDAO.class) {
                if (mInstance == null) {
                    mInstance = new UserDAO();
                }
            }
        }
        return mInstance;
    }

    /**
     * Inserts the bean's fields as a row, using SQLite's replace so that a row clashing on a
     * unique or primary key is removed and the new one written in its place. id is not among the
     * values written. With a null db the replace call throws NullPointerException, which the catch
     * prints, so nothing is saved and the caller is not told.
     */
    public void saveUser(User bean) {
        try {
            ContentValues values = new ContentValues();
            values.put("username", bean.username);
            values.put("nickname", bean.nickname);
            values.put("plate", bean.plate);
            values.put("sex", bean.sex);
            values.put("born", bean.born);
            values.put("marital", bean.marital);
            values.put("mobile", bean.mobile);
            values.put("email", bean.email);
            values.put("avatar", bean.avatar);
            values.put("roleid", bean.roleid);
            values.put("locked", bean.locked);
            values.put("score", bean.score);
            values.put("level", bean.level);
            values.put("create_time", bean.create_time);
            values.put("edit_time", bean.edit_time);
            // Passing an empty string as the null-column hack is harmless here because values is
            // never empty.
            db.replace("tb_user", "", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a default-valued User, not null, when db or username is null, when no row matches,
     * or when reading fails; callers cannot tell these cases apart from the bean alone. Only the
     * first matching row is mapped.
     */
    public User getUserByUsername(String username) {
        User bean = new User();
        if (db == null || username == null)
            return bean;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from tb_user where username=?", new String[]{username});
            if (cursor.moveToFirst()) {
                // Each column index is looked up by name, so the mapping does not depend on the
                // order of columns in the table.
                bean.id = cursor.getString(cursor.getColumnIndex("id"));
                bean.username = cursor.getString(cursor.getColumnIndex("username"));
                bean.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                bean.plate = cursor.getInt(cursor.getColumnIndex("plate"));
                bean.sex = cursor.getInt(cursor.getColumnIndex("sex"));
                bean.born = cursor.getString(cursor.getColumnIndex("born"));
                bean.marital = cursor.getInt(cursor.getColumnIndex("marital"));
                bean.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                bean.email = cursor.getString(cursor.getColumnIndex("email"));
                bean.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                bean.roleid = cursor.getInt(cursor.getColumnIndex("roleid"));
                bean.locked = cursor.getInt(cursor.getColumnIndex("locked"));
                bean.score = cursor.getInt(cursor.getColumnIndex("score"));
                bean.level = cursor.getInt(cursor.getColumnIndex("level"));
                bean.create_time = cursor.getString(cursor.getColumnIndex("create_time"));
                bean.edit_time = cursor.getString(cursor.getColumnIndex("edit_time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when mapping a column throws partway
            // through.
            if (cursor != null)
                cursor.close();
        }
        return bean;
    }

    /**
     * Same replace pattern as saveUser, writing the extended profile to tb_user_info; the column
     * names here must match those read in getUserInfoByUsername or a saved value will not come
     * back.
     */
    public void saveUserInfo(UserInfo bean) {
        try {
            ContentValues values = new ContentValues();
            values.put("username", bean.username);
            values.put("id_card", bean.id_card);
            values.put("intro", bean.intro);
            values.put("my_goal", bean.my_goal);
            values.put("support_mission", bean.support_mission);
            values.put("height", bean.height);
            values.put("weight", bean.weight);
            values.put("shape", bean.shape);
            values.put("disposition", bean.disposition);
            values.put("now_address", bean.now_address);
            values.put("born_address", bean.born_address);
            values.put("origin", bean.origin);
            values.put("nation", bean.nation);
            values.put("country", bean.country);
            values.put("city", bean.city);
            values.put("constellation", bean.constellation);
            values.put("profession", bean.profession);
            values.put("education", bean.education);
            values.put("sport", bean.sport);
            values.put("movie", bean.movie);
            values.put("music", bean.music);
            values.put("isSmoke", bean.isSmoke);
            values.put("isDrink", bean.isDrink);
            values.put("salary", bean.salary);
            values.put("isChildren", bean.isChildren);
            values.put("house", bean.house);
            values.put("car", bean.car);
            values.put("howMarital", bean.howMarital);
            values.put("wantChildren", bean.wantChildren);
            values.put("houseword", bean.houseword);
            values.put("pet", bean.pet);
            values.put("temper", bean.temper);
            db.replace("tb_user_info", "", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the first tb_user_info row for username onto a new UserInfo. Unlike getUserByUsername,
     * a missing row still yields a bean whose username is the one asked for, with every other
     * field at its default; a null db or null username returns a bean with no username set.
     */
    public UserInfo getUserInfoByUsername(String username) {
        UserInfo bean = new UserInfo();
        if (db == null || username == null)
            return bean;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from tb_user_info where username=?", new String[]{username});
            if (cursor.moveToFirst()) {
                bean.username = cursor.getString(cursor.getColumnIndex("username"));
                bean.id_card = cursor.getString(cursor.getColumnIndex("id_card"));
                bean.intro = cursor.getString(cursor.getColumnIndex("intro"));
                bean.my_goal = cursor.getString(cursor.getColumnIndex("my_goal"));
                bean.support_mission = cursor.getString(cursor.getColumnIndex("support_mission"));
                // height and weight are read as strings, while the fields from shape onward, apart
                // from the two addresses, are read as ints.
                bean.height = cursor.getString(cursor.getColumnIndex("height"));
                bean.weight = cursor.getString(cursor.getColumnIndex("weight"));
                bean.shape = cursor.getInt(cursor.getColumnIndex("shape"));
                bean.disposition = cursor.getInt(cursor.getColumnIndex("disposition"));
                bean.now_address = cursor.getString(cursor.getColumnIndex("now_address"));
                bean.born_address = cursor.getString(cursor.getColumnIndex("born_address"));

                bean.origin = cursor.getInt(cursor.getColumnIndex("origin"));
                bean.nation = cursor.getInt(cursor.getColumnIndex("nation"));
                bean.country = cursor.getInt(cursor.getColumnIndex("country"));
                bean.city = cursor.getInt(cursor.getColumnIndex("city"));
                bean.constellation = cursor.getInt(cursor.getColumnIndex("constellation"));
                bean.profession = cursor.getInt(cursor.getColumnIndex("profession"));
                bean.education = cursor.getInt(cursor.getColumnIndex("education"));
                bean.sport = cursor.getInt(cursor.getColumnIndex("sport"));
                bean.movie = cursor.getInt(cursor.getColumnIndex("movie"));
                bean.music = cursor.getInt(cursor.getColumnIndex("music"));


                bean.isSmoke = cursor.getInt(cursor.getColumnIndex("isSmoke"));
                bean.isDrink = cursor.getInt(cursor.getColumnIndex("isDrink"));
                bean.salary = cursor.getInt(cursor.getColumnIndex("salary"));
                bean.isChildren = cursor.getInt(cursor.getColumnIndex("isChildren"));
                bean.house = cursor.getInt(cursor.getColumnIndex("house"));
                bean.car = cursor.getInt(cursor.getColumnIndex("car"));
                bean.howMarital = cursor.getInt(cursor.getColumnIndex("howMarital"));
                bean.wantChildren = cursor.getInt(cursor.getColumnIndex("wantChildren"));
                bean.houseword = cursor.getInt(cursor.getColumnIndex("houseword"));
                bean.pet = cursor.getInt(cursor.getColumnIndex("pet"));
                bean.temper = cursor.getInt(cursor.getColumnIndex("temper"));

            } else {
                // Filled in only here on the no-row path, so the returned bean names the user even
                // though nothing was stored for it.
                bean.username = username;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bean;
    }

    /**
     * Writes the permission row to tb_user_perm with replace; most values are int flags, while the
     * last three are the same fields that getUserPermByUsername reads back as strings.
     */
    public void saveUserPerm(UserPerm bean) {
        try {
            ContentValues values = new ContentValues();
            values.put("username", bean.username);
            values.put("close_all", bean.close_all);
            values.put("close_info", bean.close_info);
            values.put("close_happy", bean.close_happy);
            values.put("close_all_abo", bean.close_all_abo);
            values.put("close_goal", bean.close_goal);
            values.put("close_story_note", bean.close_story_note);
            values.put("close_strategy", bean.close_strategy);
            values.put("close_abo12", bean.close_abo12);
            values.put("close_result", bean.close_result);
            values.put("close_todo", bean.close_todo);
            values.put("close_wisdom", bean.close_wisdom);
            values.put("can_change_other_abo", bean.can_change_other_abo);
            values.put("close_story", bean.close_story);
            values.put("single_chat", bean.single_chat);
            values.put("send_video", bean.send_video);
            values.put("send_lecture", bean.send_lecture);
            values.put("can_save", bean.can_save);
            values.put("can_del", bean.can_del);
            values.put("can_add_ttd", bean.can_add_ttd);
            values.put("can_rename_ttd", bean.can_rename_ttd);
            values.put("can_del_ttd", bean.can_del_ttd);
            values.put("can_share_user_ttd", bean.can_share_user_ttd);
            values.put("can_share_group_ttd", bean.can_share_group_ttd);
            values.put("can_see_all_location", bean.can_see_all_location);
            values.put("can_see_user_location", bean.can_see_user_location);
            values.put("see_user", bean.see_user);
            values.put("see_room", bean.see_room);

            db.replace("tb_user_perm", "", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as getUserInfoByUsername: a missing row gives a bean carrying just the requested
     * username, and null db or username gives a bare default bean.
     */
    public UserPerm getUserPermByUsername(String username) {
        UserPerm bean = new UserPerm();
        if (db == null || username == null)
            return bean;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from tb_user_perm where username=?", new String[]{username});
            if (cursor.moveToFirst()) {
                bean.username = cursor.getString(cursor.getColumnIndex("username"));
                bean.close_all = cursor.getInt(cursor.getColumnIndex("close_all"));
                bean.close_info = cursor.getInt(cursor.getColumnIndex("close_info"));
                bean.close_happy = cursor.getInt(cursor.getColumnIndex("close_happy"));
                bean.close_all_abo = cursor.getInt(cursor.getColumnIndex("close_all_abo"));
                bean.close_goal = cursor.getInt(cursor.getColumnIndex("close_goal"));
                bean.close_story_note = cursor.getInt(cursor.getColumnIndex("close_story_note"));
                bean.close_strategy = cursor.getInt(cursor.getColumnIndex("close_strategy"));
                bean.close_abo12 = cursor.getInt(cursor.getColumnIndex("close_abo12"));
                bean.close_result = cursor.getInt(cursor.getColumnIndex("close_result"));
                bean.close_todo = cursor.getInt(cursor.getColumnIndex("close_todo"));
                bean.close_wisdom = cursor.getInt(cursor.getColumnIndex("close_wisdom"));
                bean.can_change_other_abo = cursor.getInt(cursor.getColumnIndex("can_change_other_abo"));
                bean.close_story = cursor.getInt(cursor.getColumnIndex("close_story"));
                bean.single_chat = cursor.getInt(cursor.getColumnIndex("single_chat"));
                bean.send_video = cursor.getInt(cursor.getColumnIndex("send_video"));
                bean.send_lecture = cursor.getInt(cursor.getColumnIndex("send_lecture"));
                bean.can_save = cursor.getInt(cursor.getColumnIndex("can_save"));
                bean.can_del = cursor.getInt(cursor.getColumnIndex("can_del"));
                bean.can_add_ttd = cursor.getInt(cursor.getColumnIndex("can_add_ttd"));
                bean.can_rename_ttd = cursor.getInt(cursor.getColumnIndex("can_rename_ttd"));
                bean.can_del_ttd = cursor.getInt(cursor.getColumnIndex("can_del_ttd"));
                bean.can_share_user_ttd = cursor.getInt(cursor.getColumnIndex("can_share_user_ttd"));
                bean.can_share_group_ttd = cursor.getInt(cursor.getColumnIndex("can_share_group_ttd"));
                bean.can_see_all_location = cursor.getInt(cursor.getColumnIndex("can_see_all_location"));
                // These last three columns are read as strings, unlike the int flags above.
                bean.can_see_user_location = cursor.getString(cursor.getColumnIndex("can_see_user_location"));
                bean.see_user = cursor.getString(cursor.getColumnIndex("see_user"));
                bean.see_room = cursor.getString(cursor.getColumnIndex("see_room"));
            } else {
                bean.username = username;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bean;
    }

    // 获取所有user, 只获得username字段
    public List<String> getAllUser() {
        // There is no db null check; with a null db the rawQuery call throws, the catch prints it,
        // and an empty list is returned. Rows come back in whatever order SQLite yields them, and
        // duplicates are kept.
        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select username from tb_user", null);
            while (cursor.moveToNext()) {
                String username = cursor.getString(cursor.getColumnIndex("username"));
                list.add(username);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * int_members is a comma-separated username list, as Room.members; a user whose name is one
     * of its items is left out.
     */
    public List<User> getNoIntRoomUser(String int_members) {
        // Only username, nickname and avatar are selected, so the other User fields keep their
        // defaults.
        List<User> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select username,nickname,avatar from tb_user", null);
            while (cursor.moveToNext()) {
                String username = cursor.getString(cursor.getColumnIndex("username"));
                // A null int_members throws here. The catch then returns only the users collected
                // so far.
                if (!Arrays.asList(int_members.split(",")).contains(username)) {
                    User bean = new User();
                    bean.username = username;
                    bean.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                    bean.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Sets the avatar column for the row whose username equals Utils.getUsername(); if no row
     * matches, update changes nothing and no error is raised.
     */
    public void updateAvatar(String avatar) {
        try {
            ContentValues values = new ContentValues();
            values.put("avatar", avatar);
            db.update("tb_user", values, "username = ?", new String[]{Utils.getUsername()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * username and score are read from bj before the try block, so an exception from BlJSON
     * reaches the caller instead of being swallowed like the database errors.
     */
    public void setScore(BlJSON bj) {
        String username = bj.getStr("username");
        int score = bj.getInt("score");
        try {
            ContentValues values = new ContentValues();
            values.put("score", score);
            // Only the score column changes; a username with no row updates nothing.
            db.update("tb_user", values, "username = ?", new String[]{username});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the update whether it succeeded or threw.
        System.out.println("----setScore----score:" + score);
    }

    /**
     * Maps every tb_user row to a User with all columns filled, in the same way as
     * getUserByUsername.
     */
    public List<User> getAllUsers() {
        List<User> list = new ArrayList<>();
        // Returns null here, whereas the other list methods return an empty list, so callers must
        // check for null before iterating.
        if (db == null)
            return null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from tb_user", null);
            while (cursor.moveToNext()) {
                User bean = new User();
                bean.id = cursor.getString(cursor.getColumnIndex("id"));
                bean.username = cursor.getString(cursor.getColumnIndex("username"));
                bean.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                bean.plate = cursor.getInt(cursor.getColumnIndex("plate"));
                bean.sex = cursor.getInt(cursor.getColumnIndex("sex"));
                bean.born = cursor.getString(cursor.getColumnIndex("born"));
                bean.marital = cursor.getInt(cursor.getColumnIndex("marital"));
                bean.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                bean.email = cursor.getString(cursor.getColumnIndex("email"));
                bean.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                bean.roleid = cursor.getInt(cursor.getColumnIndex("roleid"));
                bean.locked = cursor.getInt(cursor.getColumnIndex("locked"));
                bean.score = cursor.getInt(cursor.getColumnIndex("score"));
                bean.level = cursor.getInt(cursor.getColumnIndex("level"));
                bean.create_time = cursor.getString(cursor.getColumnIndex("create_time"));
                bean.edit_time = cursor.getString(cursor.getColumnIndex("edit_time"));

                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // On a failure partway through, the list holds the users mapped before the error.
        return list;
    }
}
