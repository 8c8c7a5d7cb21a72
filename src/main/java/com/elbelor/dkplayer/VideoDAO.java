/*
 * Reads and writes rows of tb_lecture_list through one writable SQLite database, opened when the
 * single instance is first requested and shared by every call. Rows are stored with REPLACE and
 * read back as VideoInfo objects: all of them, or those whose lecture_video column is VIDEO or
 * VOICE. They are deleted by video_id, by id or all at once. getAllLectureId and getLastTime give
 * VideoManager the local id set and the newest create_time for its sync.
 */
package com.elbelor.dkplayer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elbelor.helper.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO class for handle the cache
 */
public class VideoDAO {

    // DB helper object
    private DBHelper helper = null;
    // Database instance
    private SQLiteDatabase db = null;
    /**
     * Guards only the first creation; later calls read the volatile field without taking the lock.
     */
    private static final Object LOCK = new Object();

    public static volatile VideoDAO mInstance;

    /**
     * Get the single instance for VideoDAO
     */
    public static VideoDAO getInstance() {
        // Double-checked: the second null test inside the lock stops two threads that both saw
        // null from each building an instance.
        if (mInstance == null) {
            synchronized (LOCK) {
                if (mInstance == null) {
                    mInstance = new VideoDAO();
                }
            }
        }
        return mInstance;
    }

    /**
     * Constructor
     */
    private VideoDAO() {
        helper = DBHelper.getInstance();
        // Opened once here and kept for the life of the instance; no method reopens or closes it.
        db = helper.getWritableDatabase();
    }


    public void addNewLecture(VideoInfo lectureInfo) {
        ContentValues values = new ContentValues();
        values.put("video_id", lectureInfo.video_id);
        values.put("video_name", lectureInfo.video_name);
        values.put("img_path", lectureInfo.img_path);
        values.put("video_path", lectureInfo.video_path);
        values.put("duration", lectureInfo.duration);
        values.put("create_time", lectureInfo.create_time);
        // replace inserts the row or, when it conflicts on a unique constraint, deletes the old
        // row and inserts this one in its place.
        db.replace("tb_lecture_list", "", values);
    }

    public List<VideoInfo> getAllLectures() {
        List<VideoInfo> lectures = new ArrayList<VideoInfo>();
        Cursor cursor = null;
        // No catch here, unlike the VIDEO and VOICE queries, so query errors reach the caller; the
        // finally still closes the cursor.
        try {
            cursor = db.rawQuery("select * from tb_lecture_list", null);
            // Column indexes are looked up once; an index of -1 means the column is absent, and
            // the matching field keeps its VideoInfo default.
            int video_id = cursor.getColumnIndex("video_id");
            int video_name = cursor.getColumnIndex("video_name");
            int img_path = cursor.getColumnIndex("img_path");
            int video_path = cursor.getColumnIndex("video_path");
            int duration = cursor.getColumnIndex("duration");
            int create_time = cursor.getColumnIndex("create_time");
            while (cursor.moveToNext()) {
                VideoInfo lectureInfo = new VideoInfo();
                if(video_id>=0){
                    lectureInfo.video_id = cursor.getInt(video_id);
                }
                if(video_name>=0){
                    lectureInfo.video_name = cursor.getString(video_name);
                }
                if(img_path>=0){
                    lectureInfo.img_path = cursor.getString(img_path);
                }
                if(video_path>=0){
                    lectureInfo.video_path = cursor.getString(video_path);
                }
                if(duration>=0){
                    lectureInfo.duration = cursor.getString(duration);
                }
                if(create_time>=0) {
                    lectureInfo.create_time = cursor.getLong(create_time);
                }
                lectures.add(lectureInfo);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lectures;
    }

    public List<VideoInfo> getVideoLectures() {
        List<VideoInfo> lectures = new ArrayList<VideoInfo>();
        Cursor cursor = null;
        try {
            // Only rows whose lecture_video column holds VIDEO; columns are mapped as in
            // getAllLectures.
            cursor = db.rawQuery("select * from tb_lecture_list WHERE lecture_video ='VIDEO'", null);
            int video_id = cursor.getColumnIndex("video_id");
            int video_name = cursor.getColumnIndex("video_name");
            int img_path = cursor.getColumnIndex("img_path");
            int video_path = cursor.getColumnIndex("video_path");
            int duration = cursor.getColumnIndex("duration");
            int create_time = cursor.getColumnIndex("create_time");
            while (cursor.moveToNext()) {
                VideoInfo lectureInfo = new VideoInfo();
                if(video_id>=0){
                    lectureInfo.video_id = cursor.getInt(video_id);
                }
                if(video_name>=0){
                    lectureInfo.video_name = cursor.getString(video_name);
                }
                if(img_path>=0){
                    lectureInfo.img_path = cursor.getString(img_path);
                }
                if(video_path>=0){
                    lectureInfo.video_path = cursor.getString(video_path);
                }
                if(duration>=0){
                    lectureInfo.duration = cursor.getString(duration);
                }
                if(create_time>=0) {
                    lectureInfo.create_time = cursor.getLong(create_time);
                }
                lectures.add(lectureInfo);
            }
        } catch (Exception e) {
            // On any failure the rows read so far are returned, possibly none.
            System.err.println("VideoDAO.getVideoLectures error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lectures;
    }

    public List<VideoInfo> getVoiceLectures() {
        List<VideoInfo> lectures = new ArrayList<VideoInfo>();
        Cursor cursor = null;
        try {
            // Same as getVideoLectures but for rows marked VOICE.
            cursor = db.rawQuery("select * from tb_lecture_list WHERE lecture_video ='VOICE'", null);
            int video_id = cursor.getColumnIndex("video_id");
            int video_name = cursor.getColumnIndex("video_name");
            int img_path = cursor.getColumnIndex("img_path");
            int video_path = cursor.getColumnIndex("video_path");
            int duration = cursor.getColumnIndex("duration");
            int create_time = cursor.getColumnIndex("create_time");
            while (cursor.moveToNext()) {
                VideoInfo lectureInfo = new VideoInfo();
                if(video_id>=0){
                    lectureInfo.video_id = cursor.getInt(video_id);
                }
                if(video_name>=0){
                    lectureInfo.video_name = cursor.getString(video_name);
                }
                if(img_path>=0){
                    lectureInfo.img_path = cursor.getString(img_path);
                }
                if(video_path>=0){
                    lectureInfo.video_path = cursor.getString(video_path);
                }
                if(duration>=0){
                    lectureInfo.duration = cursor.getString(duration);
                }
                if(create_time>=0) {
                    lectureInfo.create_time = cursor.getLong(create_time);
                }
                lectures.add(lectureInfo);
            }
        } catch (Exception e) {
            System.err.println("VideoDAO.getVoiceLectures error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lectures;
    }

    public boolean removeAll() {
        db.execSQL("delete from tb_lecture_list");
        // Always true; a failing delete throws from execSQL instead of returning false.
        return true;
    }

    public List<String> getAllLectureId() {
        List<String> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select video_id from tb_lecture_list", null);
            while (cursor.moveToNext()) {
                // Ids are returned as decimal strings, the form VideoManager passes to
                // Utils.getDeletedID along with the server's id list.
                int lecture_seq = cursor.getInt(0);
                ids.add("" + lecture_seq);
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

    public long getLastTime() {
        long lastTime = 0;
        Cursor cursor = null;
        try {
            // Newest create_time in the table; lastTime stays 0 when there is no row to read or
            // the query fails.
            cursor = db.rawQuery("select max(create_time) from tb_lecture_list", null);
            if (cursor.moveToFirst()) {
                lastTime = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lastTime;
    }

    public void delLectureForLectureId(String lecture_id) {
        // Deletes every row with this video_id, the value the sync uses to drop lectures the
        // server no longer lists.
        db.delete("tb_lecture_list", " video_id=?", new String[]{lecture_id});
    }

    public void delLectureForId(int id) {
        // Deletes by the id column, which getAllLectures does not copy into VideoInfo.
        db.delete("tb_lecture_list", " id=?", new String[]{id + ""});
    }
}
