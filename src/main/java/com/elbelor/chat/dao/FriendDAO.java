/*
 * Reads and writes the tb_friend table, where each row holds one user's settings toward one
 * friend, keyed by the (username, friend) pair, with integer flags where 1 means on. One lazily
 * built instance opens the writable database from DBHelper and keeps it. Each query method looks
 * only at the first matching row, except canSeeFriendInfo, which combines the rows for both
 * directions. On any exception the query methods print the stack trace and return a default
 * ("NotFriend", false, an empty Friend or a partial list) instead of throwing. getFriends also
 * calls UserDAO for each friend's profile, and clear deletes on a background pool.
 */
package com.elbelor.chat.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elbelor.chat.model.Friend;
import com.elbelor.helper.DBHelper;
import com.elbelor.thread.ThreadManager;
import com.elbelor.user.User;
import com.elbelor.user.UserDAO;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FriendDAO {

    /**
     * Opened once in the constructor; if opening throws, it stays null, and the query methods then
     * end up in their catch blocks and return their defaults.
     */
    private SQLiteDatabase db = null;
    private DBHelper helper = null;

    private FriendDAO() {
        helper = DBHelper.getInstance();
        try {
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static volatile FriendDAO mInstance = null;

    /**
     * Double-checked lazy creation; because mInstance is volatile, a thread that sees it non-null
     * sees a fully constructed DAO.
     */
    public static FriendDAO getInstance() {
        if(mInstance == null) {
            synchronized (Object.class) {
                if (mInstance == null) {
                    mInstance = new FriendDAO();
                }
            }
        }
        return mInstance;
    }

    /**
     * Errors are printed and swallowed, so the caller is never told whether the row was written.
     */
    public void saveFriend(final Friend friend) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("friend_id", friend.friend_id);
            cv.put("username", friend.username);
            cv.put("friend", friend.friend);
            cv.put("friend_name", friend.friend_name);
            cv.put("hide_friend", friend.hide_friend);
            cv.put("can_chat", friend.can_chat);
            cv.put("send_video", friend.send_video);
            cv.put("see_him", friend.see_him);
            cv.put("see_goal", friend.see_goal);
            cv.put("see_happy", friend.see_happy);
            cv.put("see_plan", friend.see_plan);
            cv.put("see_abo", friend.see_abo);
            cv.put("see_result", friend.see_result);
            cv.put("see_wisdom", friend.see_wisdom);
            cv.put("ic_note", friend.ic_note);
            cv.put("inside_note", friend.inside_note);
            cv.put("close_me", friend.close_me);
            cv.put("create_time", friend.create_time);

            // SQLite REPLACE first deletes any row that clashes with a unique constraint on the
            // new row and then inserts, so saving an existing friend again overwrites it instead
            // of failing.
            db.replace("tb_friend", "friend_id", cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null: when no row matches or the query fails, the Friend built just above
     * comes back without any of its fields set here, so callers must check a field to tell a
     * missing friend from a found one.
     */
    public Friend getFriendItem(String username, String friend_username) {
        Friend fItem = new Friend();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from tb_friend where username=? and friend=?",
                    new String[]{username, friend_username});
            if (cursor.moveToNext()) {
                fItem.friend_id = cursor.getString(cursor.getColumnIndex("friend_id"));
                fItem.username = cursor.getString(cursor.getColumnIndex("username"));
                fItem.friend = cursor.getString(cursor.getColumnIndex("friend"));
                fItem.friend_name = cursor.getString(cursor.getColumnIndex("friend_name"));
                fItem.hide_friend = cursor.getInt(cursor.getColumnIndex("hide_friend"));
                fItem.can_chat = cursor.getInt(cursor.getColumnIndex("can_chat"));
                fItem.send_video = cursor.getInt(cursor.getColumnIndex("send_video"));
                fItem.see_him = cursor.getInt(cursor.getColumnIndex("see_him"));
                fItem.see_goal = cursor.getInt(cursor.getColumnIndex("see_goal"));
                fItem.see_happy = cursor.getInt(cursor.getColumnIndex("see_happy"));
                fItem.see_plan = cursor.getInt(cursor.getColumnIndex("see_plan"));
                fItem.see_abo = cursor.getInt(cursor.getColumnIndex("see_abo"));
                fItem.see_result = cursor.getInt(cursor.getColumnIndex("see_result"));
                fItem.see_wisdom = cursor.getInt(cursor.getColumnIndex("see_wisdom"));
                fItem.ic_note = cursor.getInt(cursor.getColumnIndex("ic_note"));
                fItem.inside_note = cursor.getInt(cursor.getColumnIndex("inside_note"));
                fItem.close_me = cursor.getInt(cursor.getColumnIndex("close_me"));
                fItem.create_time = cursor.getString(cursor.getColumnIndex("create_time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return fItem;
    }

    /**
     * 是否是自己的好友
     */
    public boolean isMyFriend(String friend_username) {
        Cursor c = null;
        try {
            // The owner is always the current user from Utils.getUsername(), and a row existing is
            // enough for true, whatever its hide_friend or can_chat flags.
            c = db.rawQuery("select * from tb_friend where username=? and friend=?",
                    new String[]{Utils.getUsername(), friend_username});
            if (c.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * 获取all friends
     */
    public List<User> getFriends(String username) {
        List<User> friendList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select friend,hide_friend from tb_friend where username=?",
                    new String[]{username});
            while (cursor.moveToNext()) {
                int hide_friend = cursor.getInt(cursor.getColumnIndex("hide_friend"));
                String friend = cursor.getString(cursor.getColumnIndex("friend"));
                // Only a value of exactly 1 hides a friend; 0 or any other value keeps them in the
                // list.
                if (hide_friend != 1) {
                    // One extra profile query per friend row, so the cost grows with the number of
                    // friends.
                    User user = UserDAO.getInstance().getUserByUsername(friend);
                    // a friend whose profile is not fetched yet still has his username (the contact list's row id)
                    user.username = friend;
                    friendList.add(user);
                }
            }
        } catch (Exception e) {
            // An exception in any row, for example from the profile lookup, ends the loop, and the
            // friends collected up to then are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return friendList;
    }

    /**
     * Returns the friend_id of every row for every owner, not only the current user's; each is
     * read as an int and turned into a string, so a stored 42 becomes "42".
     */
    public List<String> getAllFriendId() {
        List<String> list = new ArrayList<>();
        Cursor cursor=null;
        try{
            cursor=db.rawQuery("select friend_id from tb_friend",null);
            while(cursor.moveToNext()){
                list.add(""+cursor.getInt(0));
            }
        }catch(Exception e){
            System.err.println("FriendDAO.getAllFriendId error: "+e.getMessage());
            e.printStackTrace();
        }finally{
            if(cursor!=null)
                cursor.close();
        }
        return list;
    }

    /**
     * Three-way answer: "NotFriend" when no row exists or the query fails, "YES" when can_chat is
     * 1, and "NO" for any other value.
     */
    public String canChatToFriend(String username, String friend) {
        //whoamI to friend
        String result = "NotFriend";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select can_chat from tb_friend where username=? and friend=?",
                    new String[]{username, friend});
            if (cursor.moveToNext()) {
                int canChat = cursor.getInt(cursor.getColumnIndex("can_chat"));
                result = canChat == 1? "YES" : "NO";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public boolean canSendVideoToFriend(String username, String friend) {
        //whoamI to friend
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select send_video from tb_friend where username=? and friend=?",
                    new String[]{username, friend});
            // The return inside the loop means only the first row is looked at; finally still
            // closes the cursor. No row or an error gives false.
            while (cursor.moveToNext()) {
                int sendVideo = cursor.getInt(cursor.getColumnIndex("send_video"));
                return sendVideo == 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Combines both directions of the friendship: username's own row must have at least one of
     * nine visibility or note flags set to 1, and the friend's row toward username decides whether
     * that access is blocked. For example, if A's row toward B has see_plan=1 and B's row toward A
     * has close_me=1, the result is "NO"; if B's close_me is 0 or B has no row, it is "YES"; if
     * A's row has all nine flags at 0 or is missing, the result is "NotFriend" whatever close_me
     * is.
     */
    public String canSeeFriendInfo(String username, String friend) {
        //can see friend info
        String result = "NotFriend";
        boolean isTrue = false;
        boolean iClose = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from tb_friend where (username=? and friend=?) || (username=? and friend=?)",
                    new String[]{username, friend, friend, username});
            while (cursor.moveToNext()) {
                String username_ = cursor.getString(cursor.getColumnIndex("username"));
                int see_him = cursor.getInt(cursor.getColumnIndex("see_him"));
                int see_target = cursor.getInt(cursor.getColumnIndex("see_goal"));
                int see_happy = cursor.getInt(cursor.getColumnIndex("see_happy"));
                int see_plan = cursor.getInt(cursor.getColumnIndex("see_plan"));
                int see_abo = cursor.getInt(cursor.getColumnIndex("see_abo"));
                int see_result = cursor.getInt(cursor.getColumnIndex("see_result"));
                int see_thinking = cursor.getInt(cursor.getColumnIndex("see_wisdom"));
                int ic_note = cursor.getInt(cursor.getColumnIndex("ic_note"));
                int inside_note = cursor.getInt(cursor.getColumnIndex("inside_note"));
                int close_me = cursor.getInt(cursor.getColumnIndex("close_me"));
                // can_chat, send_video, hide_friend and close_me do not count here, so a row whose
                // nine listed flags are all 0 leaves isTrue false.
                if (username_.equals(username) && (see_him == 1 || see_target == 1 || see_happy == 1
                        || see_plan == 1 || see_abo == 1 || see_result == 1 || see_thinking == 1
                        || ic_note == 1 || inside_note == 1)) {
                    isTrue = true;
                }
                // close_me is taken only from the friend's row, meaning the friend's setting
                // toward username.
                if (username_.equals(friend) && close_me == 1) {
                    iClose = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // iClose matters only when isTrue is set, so a block without any granted flag still reads
        // as "NotFriend".
        if (isTrue) {
            result = iClose ? "NO" : "YES";
        } else {
            result = "NotFriend";
        }
        return result;
    }

    /**
     * True only when the first matching row has hide_friend equal to 1; a missing row or a failed
     * query gives false.
     */
    public boolean isHideFriend(String username, String friend) {
        boolean didHideFriend = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from tb_friend where username=? and friend=?",
                    new String[]{username, friend});
            if (cursor.moveToNext()) {
                int hide_friend = cursor.getInt(cursor.getColumnIndex("hide_friend"));
                if (hide_friend == 1) {
                    didHideFriend = true;
                } else {
                    didHideFriend = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return didHideFriend;
    }
    /**
     * Same pattern as isHideFriend, applied to the see_abo flag: 1 gives true, anything else, no
     * row or an error gives false.
     */
    public boolean canSeeFriendAbo(String username, String friend) {
        boolean see_abo = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from tb_friend where username=? and friend=?",
                    new String[]{username, friend});
            if (cursor.moveToNext()) {
                int see_abo_ = cursor.getInt(cursor.getColumnIndex("see_abo"));
                if (see_abo_ == 1) {
                    see_abo = true;
                } else {
                    see_abo = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return see_abo;
    }
    /**
     * Same single-flag check applied to ic_note, with false when no row exists or the query fails.
     */
    public boolean canFriendIcNote(String username, String friend) {
        boolean ic_note = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from tb_friend where username=? and friend=?",
                    new String[]{username, friend});
            if (cursor.moveToNext()) {
                int ic_note_ = cursor.getInt(cursor.getColumnIndex("ic_note"));
                if (ic_note_ == 1) {
                    ic_note = true;
                } else {
                    ic_note = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ic_note;
    }
    /**
     * Same single-flag check applied to inside_note, with false when no row exists or the query
     * fails.
     */
    public boolean canFriendInsideNote(String username, String friend) {
        boolean inside_note = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from tb_friend where username=? and friend=?",
                    new String[]{username, friend});
            if (cursor.moveToNext()) {
                int inside_note_ = cursor.getInt(cursor.getColumnIndex("inside_note"));
                if (inside_note_ == 1) {
                    inside_note = true;
                } else {
                    inside_note = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return inside_note;
    }
    /**
     * Removes only the username-to-friend direction; the friend's row toward username stays.
     * Unlike the query methods, this has no catch, so database exceptions reach the caller.
     */
    public void deleteFriendForUsername(String username, String friend) {
        db.delete("tb_friend", "username=? and friend=?", new String[] {username, friend});
    }

    /**
     * Deletes by friend_id alone, whoever owns the row; like the method above, it lets exceptions
     * reach the caller.
     */
    public void deleteFriendForFriendID(String friend_id) {
        db.delete("tb_friend", "friend_id=?", new String[] {friend_id});
    }

    /**
     * Runs on ThreadManager's long pool and returns at once, so a read made right after this call
     * may still see rows that have not been deleted yet.
     */
    public void clear() {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Matches every row whose id is above 0, across all owners; errors on the pool
                    // thread are only printed.
                    db.delete("tb_friend", "id>?", new String[]{"0"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
