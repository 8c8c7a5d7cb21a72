/*
 * Stores and reads rows of the local tb_story table through one app-wide database connection.
 * getInstance lazily creates the single StoryDAO, which opens a writable database from DBHelper
 * once and keeps it for all later calls. Reads copy each row column by column into a StoryItem.
 * getAllStory returns dated stories (positive story_time) newest first, followed by rows with
 * negative story_time. findStoryPosition reports indexes in the same order as that first group.
 * Most methods catch and print exceptions, so a failure shows up as null, an empty or partial
 * list, or a default value rather than a thrown error.
 */
package com.elbelor.story;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.elbelor.helper.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class StoryDAO {

    public static final int FLAG_DEFALT = 0;
    public static final int FLAG_ADD = 1;
    public static final int FLAG_EDIT = 2;
    public static final int FLAG_DEL = 3;
    public static final int FLAG_NetAddOrEdit = 4;

    private SQLiteDatabase db = null;
    private DBHelper helper = null;
    /**
     * Written once under a lock and read without one; volatile makes the finished instance visible
     * to threads that skip the lock.
     */
    public static volatile StoryDAO mInstance = null;

    private StoryDAO() {
        helper = DBHelper.getInstance();
        db = helper.getWritableDatabase();
    }

    /**
     * Double-checked: the outer test avoids locking after creation, and the inner one stops two
     * threads that both saw null from each building a DAO.
     */
    public static StoryDAO getInstance() {
        if (mInstance == null) {
            synchronized (Object.class) {
                if (mInstance == null) {
                    mInstance = new StoryDAO();
                }
            }
        }
        return mInstance;
    }

    public void saveStory(StoryItem item){
        try {
            ContentValues values = new ContentValues();
            values.put("username", item.username);
            values.put("story_id", item.story_id);
            values.put("content", item.content);
            values.put("story_time", item.story_time);
            values.put("photos", item.photos);
            values.put("create_time", item.create_time);
            values.put("edit_time", item.edit_time);
            // SQLite's replace deletes any row that conflicts with a table constraint before
            // inserting. So saving the same story again can update it rather than add a copy,
            // depending on the table's constraints. "story_id" is only the null-column hint used
            // for an otherwise empty row.
            db.replace("tb_story", "story_id", values);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public StoryItem getStoryByStoryID(int story_id){
        StoryItem item = null;
        String sql = "select * from tb_story where " + "story_id=" + story_id;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            // Only the first matching row is read; with no match, or on error, the method returns
            // null.
            if (cursor.moveToNext()) {
                item = new StoryItem();
                item.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                item.story_id = cursor.getInt(cursor.getColumnIndexOrThrow("story_id"));
                item.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
                item.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                item.story_time = cursor.getString(cursor.getColumnIndexOrThrow("story_time"));
                item.photos = cursor.getString(cursor.getColumnIndexOrThrow("photos"));
                item.create_time = cursor.getString(cursor.getColumnIndexOrThrow("create_time"));
                item.edit_time = cursor.getString(cursor.getColumnIndexOrThrow("edit_time"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    public int findStoryPosition(String username, String content){
        int position = 0;
        int contain = -1;
        // Same filter and order as the first query in getAllStory, so the returned index lines up
        // with the leading dated entries of that list.
        Cursor cursor = db.rawQuery("SELECT content FROM tb_story WHERE username=? AND story_time>0 ORDER BY story_time DESC", new String[]{username});
        try {
            while (cursor.moveToNext()) {
                int len = content.length();

                String tmp = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                // an exact match on the leading part wins over a plain "contains" match
                String head = tmp.length() > len ? tmp.substring(0,len) : tmp;
                // For content "abc" and rows "xabc", "abcdef": row 0 only contains it, so contain
                // becomes 0; row 1 starts with it, so 1 is returned.
                if(head.equals(content)){
                    return position;
                }

                // Only the first containing row is remembered, and it is used only if no row
                // starts with the text.
                if(contain == -1 && tmp.contains(content)) {
                    contain = position;
                }

                position++;
            }
        } finally {
            cursor.close();
        }

        // Otherwise -1 means no dated story matches.
        if(contain != -1)
            return contain;

        return -1;
    }

    public List<StoryItem> getAllStory(String username){
        List<StoryItem> items = new ArrayList<>();

        // This query picks the user's undated rows (story_time below zero). They are ordered by
        // the first five characters of story_time ascending, then by characters six to ten
        // descending. username is quoted with sqlEscapeString because it is concatenated into the
        // SQL. The extra computed columns are never read back.
        String sqls = "SELECT *,"
                + "CASE WHEN @year1 = substr(s.story_time,1,5) THEN @rank_counter = @rank_counter + 1 "
                + "ELSE  @rank_counter = 1 END AS temp1, "
                + "@time1 = substr(s.story_time,6,10) AS time1, "
                + "@year1 = substr(s.story_time,1,5) AS year1 "
                + "FROM tb_story AS s "
                + " WHERE s.story_time<0 and s.username="+DatabaseUtils.sqlEscapeString(username)+" ORDER BY substr(s.story_time,1,5), substr(s.story_time,6,10) DESC";

        Cursor cursorhead = null;
        Cursor cursor = null;
        try {
            // Dated rows come first, newest story_time first.
            cursor = db.rawQuery("SELECT * FROM tb_story WHERE username=? AND story_time>0 ORDER BY story_time DESC", new String[]{username});
            while (cursor.moveToNext()) {
                StoryItem item = new StoryItem();
                item.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));


                item.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));

                item.story_id = cursor.getInt(cursor.getColumnIndexOrThrow("story_id"));
                item.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));

                item.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                item.story_time = cursor.getString(cursor.getColumnIndexOrThrow("story_time"));
                item.photos = cursor.getString(cursor.getColumnIndexOrThrow("photos"));
                item.create_time = cursor.getString(cursor.getColumnIndexOrThrow("create_time"));
                item.edit_time = cursor.getString(cursor.getColumnIndexOrThrow("edit_time"));
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // This block runs even if the first one failed, and appends its rows after whatever the
        // first block added.
        try {
            cursorhead = db.rawQuery(sqls, null);
            while (cursorhead.moveToNext()) {
                StoryItem item = new StoryItem();
                item.id = cursorhead.getInt(cursorhead.getColumnIndexOrThrow("id"));
                item.username = cursorhead.getString(cursorhead.getColumnIndexOrThrow("username"));
                item.story_id = cursorhead.getInt(cursorhead.getColumnIndexOrThrow("story_id"));
                item.username = cursorhead.getString(cursorhead.getColumnIndexOrThrow("username"));
                item.content = cursorhead.getString(cursorhead.getColumnIndexOrThrow("content"));
                item.story_time = cursorhead.getString(cursorhead.getColumnIndexOrThrow("story_time"));
                item.photos = cursorhead.getString(cursorhead.getColumnIndexOrThrow("photos"));
                item.create_time = cursorhead.getString(cursorhead.getColumnIndexOrThrow("create_time"));
                item.edit_time = cursorhead.getString(cursorhead.getColumnIndexOrThrow("edit_time"));
                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursorhead != null) {
                cursorhead.close();
            }
        }
        return items;
    }

    public void delStoryForStoryId(int story_id) {
        try {
            // story_id is bound as a string argument; the String overload below binds the caller's
            // text the same way.
            db.delete("tb_story", " story_id=?", new String[]{story_id + ""});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean reMoveAllStory(String username) {
        try {
            // Returns true even when the delete throws; removeAll below deletes the same rows
            // using a bound argument.
            db.execSQL("delete from tb_story where username="+DatabaseUtils.sqlEscapeString(username));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public String getLastTime(String username) {
        // "0" is returned when the user has no rows or the query fails. Otherwise the result is
        // the first edit_time in the column's descending sort order.
        String time = "0";
        String sql = "select edit_time from tb_story where username="+DatabaseUtils.sqlEscapeString(username)+" order by edit_time desc";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                time = cursor.getString(cursor.getColumnIndexOrThrow("edit_time"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return time;
    }

    public List<String> getAllStoryId(String username) {
        List<String> guids = new ArrayList<>();

        String sql = String.format("select story_id from %s where username=? and story_id IS NOT NULL","tb_story");
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{username});
            while (cursor.moveToNext()) {
                // Ids come back as decimal strings, so 42 becomes "42".
                guids.add(""+cursor.getInt(0));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return guids;
    }

    public void delStoryForStoryId(String story_id) {
        try {
            db.delete("tb_story", " story_id=?", new String[]{story_id});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean removeAll(String username) {
        try {
            String sql = String.format("delete from tb_story where username=?");
            db.execSQL(sql,new String[]{username});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // As with reMoveAllStory, true does not mean the delete succeeded.
        return true;
    }
}
