/*
 * Stores location records and reads and edits chat room member rows in one shared SQLite database
 * through a single lazily created instance. The constructor opens the writable database once, and
 * every method uses that handle. The location save and the member wipe run on the long-task pool
 * and return at once; each other method runs on the caller's thread. Failures are caught and
 * printed, so callers get an empty or default result instead of an exception.
 */
package com.elbelor.location;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elbelor.chat.model.Member;
import com.elbelor.helper.DBHelper;
import com.elbelor.thread.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class LocationDAO {

    /**
     * Volatile, so a thread that sees a non-null value also sees the fully built instance from the
     * double-checked creation below.
     */
    public static volatile LocationDAO mInstance = null;
    /**
     * Stays null if opening the database throws; getMemberForUsername checks for that, while the
     * other methods fall into their catch blocks.
     */
    private SQLiteDatabase db = null;
    private DBHelper helper = null;

    private LocationDAO() {
        helper = DBHelper.getInstance();
        try {
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked creation: the unlocked check skips locking once the instance exists, and the
     * second check under the lock stops two racing threads from each building one.
     */
    public static LocationDAO getInstance() {
        if (mInstance == null) {
            synchronized (Object.class) {
                if (mInstance == null) {
                    mInstance = new LocationDAO();
                }
            }
        }
        return mInstance;
    }

    /**
     * The caller returns before the write happens and is never told whether it worked, so a read
     * issued right after may not yet see the row.
     */
    public void saveLocation(final BlLocation location) {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("location_id", location.getLocation_id());
                    contentValues.put("username", location.getUsername());
                    contentValues.put("time", location.getTime());
                    contentValues.put("provider", location.getProvider());
                    contentValues.put("location_type", location.getLocationType());
                    contentValues.put("latitude", location.getLatitude());
                    contentValues.put("longitude", location.getLongitude());
                    contentValues.put("accuracy", location.getAccuracy());
                    contentValues.put("address", location.getAddress());
                    contentValues.put("country", location.getCountry());
                    contentValues.put("province", location.getProvince());
                    contentValues.put("city", location.getCity());
                    contentValues.put("district", location.getDistrict());
                    contentValues.put("street", location.getStreet());
                    contentValues.put("street_num", location.getStreetNum());
                    contentValues.put("city_code", location.getCityCode());
                    contentValues.put("ad_code", location.getAdCode());
                    contentValues.put("aoi_name", location.getAoiName());
                    contentValues.put("building_id", location.getBuildingId());
                    contentValues.put("floor", location.getFloor());
                    contentValues.put("gps_status", location.getGpsAccuracyStatus());

                    // replace inserts the row, or, if the table's constraints find a clash,
                    // deletes the old row and inserts this one; "id" is only the column SQLite
                    // fills with null when the values are empty, which cannot happen here.
                    db.replace("tb_location", "id", contentValues);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns a blank Member when the database is missing, when no row matches, or when the query
     * fails, so callers cannot tell a missing member from one whose fields are all default.
     */
    public Member getMemberForUsername(String roomName, String username) {
        Cursor c = null;
        Member member = new Member();
        if (db == null) {
            return member;
        }
        try {
            c = db.rawQuery("select roomName,roomID,username,nickname,avatar,can_chat,send_video,hide_in_member,can_see_info,close_info,can_see_abo,close_abo,share_story,create_time from tb_member where roomName=? and username=?", new String[]{roomName, username});
            // Only the first matching row is read; any further rows for the same room and user are
            // ignored.
            if (c.moveToNext()) {
                member.roomName = c.getString(c.getColumnIndex("roomName"));
                member.roomID = c.getInt(c.getColumnIndex("roomID"));
                member.username = c.getString(c.getColumnIndex("username"));
                member.nickname = c.getString(c.getColumnIndex("nickname"));
                member.avatar = c.getString(c.getColumnIndex("avatar"));
                member.can_chat = c.getInt(c.getColumnIndex("can_chat"));
                member.send_video = c.getInt(c.getColumnIndex("send_video"));
                member.hide_in_member = c.getInt(c.getColumnIndex("hide_in_member"));
                member.can_see_info = c.getInt(c.getColumnIndex("can_see_info"));
                member.close_info = c.getInt(c.getColumnIndex("close_info"));
                member.can_see_abo = c.getInt(c.getColumnIndex("can_see_abo"));
                member.close_abo = c.getInt(c.getColumnIndex("close_abo"));
                member.share_story = c.getInt(c.getColumnIndex("share_story"));
                member.create_time = c.getString(c.getColumnIndex("create_time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return member;
    }

    /**
     * Any failure, including a missing database handle, leaves the list empty rather than
     * throwing.
     */
    public List<Member> getAllMembers(String roomName) {
        Cursor c = null;
        List<Member> members = new ArrayList<>();
        try {
            // The hide_in_member<>1 test also drops rows where that column is NULL, because in SQL
            // NULL<>1 is not true; only rows with a non-null value other than 1 come back.
            c = db.rawQuery("select roomName,roomID,username,nickname,avatar,can_chat,send_video,hide_in_member,can_see_info,close_info,can_see_abo,close_abo,share_story,create_time from tb_member where hide_in_member<>1 and roomName=?", new String[]{roomName});
            while (c.moveToNext()) {
                Member member = new Member();
                // roomID is read here, as in getMemberForUsername.
                member.roomName = c.getString(c.getColumnIndex("roomName"));
                member.roomID = c.getInt(c.getColumnIndex("roomID"));
                member.username = c.getString(c.getColumnIndex("username"));
                member.nickname = c.getString(c.getColumnIndex("nickname"));
                member.avatar = c.getString(c.getColumnIndex("avatar"));
                member.can_chat = c.getInt(c.getColumnIndex("can_chat"));
                member.send_video = c.getInt(c.getColumnIndex("send_video"));
                member.hide_in_member = c.getInt(c.getColumnIndex("hide_in_member"));
                member.can_see_info = c.getInt(c.getColumnIndex("can_see_info"));
                member.close_info = c.getInt(c.getColumnIndex("close_info"));
                member.can_see_abo = c.getInt(c.getColumnIndex("can_see_abo"));
                member.close_abo = c.getInt(c.getColumnIndex("close_abo"));
                member.share_story = c.getInt(c.getColumnIndex("share_story"));
                member.create_time = c.getString(c.getColumnIndex("create_time"));
                members.add(member);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return members;
    }

    /**
     * Yields true only when the first matching row stores exactly 1; a missing row, a value of 0
     * or 2, or a failure all give false.
     */
    public boolean canChatToRoom(String roomName, String username) {
        Cursor c = null;
        boolean can_chat = false;
        try {
            c = db.rawQuery("select can_chat from tb_member where roomName=? and username=?", new String[]{roomName, username});
            if (c.moveToNext()) {
                if (c.getInt(c.getColumnIndex("can_chat")) == 1) {
                    can_chat = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return can_chat;
    }

    /**
     * Takes the username first and the room second, the reverse of canChatToRoom, so swapped
     * arguments match no row and return false.
     */
    public boolean canSendVideoToRoom(String username, String roomName) {
        Cursor c = null;
        boolean send_video = false;
        try {
            c = db.rawQuery("select send_video from tb_member where username=? and roomName=? ", new String[]{username, roomName});
            if (c.moveToNext()) {
                if (c.getInt(c.getColumnIndex("send_video")) == 1) {
                    send_video = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return send_video;
    }

    /**
     * Gathers, for one user, every room whose row has share_story equal to 1; the filter runs in
     * Java after all of that user's rows are read, and a room with two such rows appears twice.
     */
    public List<String> shareStoryToRoom(String username) {
        Cursor c = null;
        List<String> roomNames = new ArrayList<>();
        try {
            c = db.rawQuery("select roomName,share_story from tb_member where username=?", new String[]{username});
            while (c.moveToNext()) {
                String roomName = c.getString(c.getColumnIndex("roomName"));
                int share_story = c.getInt(c.getColumnIndex("share_story"));
                if (share_story == 1) {
                    roomNames.add(roomName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return roomNames;
    }

    /**
     * Unlike getAllMembers, this does not skip rows with hide_in_member set to 1.
     */
    public List<String> getAllMemberUsernames(String roomName) {
        Cursor c = null;
        List<String> rooms = new ArrayList<>();
        try {
            c = db.rawQuery("select username from tb_member where roomName=?", new String[]{roomName});
            while (c.moveToNext()) {
                rooms.add(c.getString(c.getColumnIndex("username")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return rooms;
    }

    /**
     * Runs on the caller's thread, unlike clear, and discards any exception without printing it.
     */
    public void deleteMemberForUsername(String roomName, String username) {
        try {
            db.delete("tb_member", "roomName=? and username=?", new String[]{roomName, username});
        } catch (Exception e) {
        }
    }

    /**
     * Wipes member rows on the long-task pool, so reads made right after the call may still see
     * the old members.
     */
    public void clear() {
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Only rows whose id is greater than 0 go; rows with an id of 0, a negative id
                    // or a NULL id stay.
                    db.delete("tb_member", "id>?", new String[]{"0"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
