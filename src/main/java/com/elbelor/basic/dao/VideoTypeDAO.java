/*
 * Holds the video type table (id, type code, Chinese and English names) in the BasicDBHelper
 * database, through one lazily created instance with a writable connection. Rows are saved with
 * REPLACE, either singly or in one transaction. They are read back whole by id, by type code or as
 * a full list, with columns found by name. getDatas builds a picker list of names in id order,
 * localized by app language, behind a prompt at index 0.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.VideoType;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description	视频类型管理
 */
public class VideoTypeDAO {
	private static volatile VideoTypeDAO mInstance;
	
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	private VideoTypeDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * Double-checked locking on the Object class monitor; the volatile field lets the unlocked
	 * first check see a finished instance.
	 */
	public static VideoTypeDAO getInstance() {
		if (null == mInstance) {
			synchronized (Object.class) {
				if (null == mInstance) {
					mInstance = new VideoTypeDAO();
				}
			}
		}
		return mInstance;

	}
	
	
	
	public void save(VideoType videoType)
    {
    	ContentValues cv=new ContentValues();
    	cv.put("video_type_id", videoType.getVideoType_id());
        cv.put("video_type", videoType.getVideoType());
        cv.put("type_name_zh", videoType.getTypeName_zh());
        cv.put("type_name_en", videoType.getTypeName_en());
        db.replace("t_video_type", "", cv);
    }
	
	public void save(List<VideoType> videoTypes)
    {
    	SQLiteStatement stat = null;
    	try
    	{
	    	// null fills the first column and the four bound values fill the rest in table order;
	    	// this table has no time columns.
	    	stat = db.compileStatement("replace into t_video_type values(null,?,?,?,?)");
	    	db.beginTransaction();
			for(int i=0;i< videoTypes.size();i++)
			{
				VideoType vt= videoTypes.get(i);
				// bindString throws on a null type or name. The catch only prints the error, and
				// because setTransactionSuccessful is skipped, the whole batch is rolled back.
				stat.bindString(1,""+vt.getVideoType_id());
				stat.bindString(2,vt.getVideoType());
				stat.bindString(3,vt.getTypeName_zh());
				stat.bindString(4,vt.getTypeName_en());
				stat.execute();
			}
			db.setTransactionSuccessful();
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
    		db.endTransaction();
    		if (stat != null)
    		{
    			stat.close();
    		}
    	}
    }
	
	public List<VideoType> getAll() {
        List<VideoType> videoTypes = new ArrayList<VideoType>();
        String querySQL = "select * from t_video_type";
        Cursor cs = db.rawQuery(querySQL, null);
        while (cs.moveToNext()) {
            VideoType videoType = new VideoType();
            // Columns are looked up by name, so these reads do not depend on column positions.
            videoType.setVideoType_id(cs.getInt(cs.getColumnIndex("video_type_id")));
            videoType.setVideoType(cs.getString(cs.getColumnIndex("video_type")));
            videoType.setTypeName_zh(cs.getString(cs.getColumnIndex("type_name_zh")));
            videoType.setTypeName_en(cs.getString(cs.getColumnIndex("type_name_en")));
            videoTypes.add(videoType);
        }
        cs.close();

        return videoTypes;
    }
	
	public VideoType getVideoTypeById(int videoType_id) {
        // Returns a fresh empty VideoType, not null, when the id has no row; only the first match
        // is read.
        VideoType videoType = new VideoType();
        String whereClause = "select * from t_video_type where video_type_id = ?";
        Cursor cs = db.rawQuery(whereClause, new String[] { videoType_id + "" });
        if (cs.moveToNext()) {
            videoType.setVideoType_id(cs.getInt(cs.getColumnIndex("video_type_id")));
            videoType.setVideoType(cs.getString(cs.getColumnIndex("video_type")));
            videoType.setTypeName_zh(cs.getString(cs.getColumnIndex("type_name_zh")));
            videoType.setTypeName_en(cs.getString(cs.getColumnIndex("type_name_en")));
        }
        cs.close();
        return videoType;
    }
	
	public VideoType getVideoTypeByVideoType(String video_type) {
        // Same as getVideoTypeById, but matched on the type code; no match gives an empty object.
        VideoType videoType = new VideoType();
        String whereClause = "select * from t_video_type where video_type = ?";
        Cursor cs = db.rawQuery(whereClause, new String[] { video_type});
        if (cs.moveToNext()) {
            videoType.setVideoType_id(cs.getInt(cs.getColumnIndex("video_type_id")));
            videoType.setVideoType(cs.getString(cs.getColumnIndex("video_type")));
            videoType.setTypeName_zh(cs.getString(cs.getColumnIndex("type_name_zh")));
            videoType.setTypeName_en(cs.getString(cs.getColumnIndex("type_name_en")));
        }
        cs.close();
        return videoType;
    }
	
	//获取用于界面显示的数据
		public String[] getDatas() 
	    {
	    	String locale = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
	    	String videoTypeField=null;
	    	String laguageStr=null;
	    	
	    	// Any language other than "zh" uses the English name column and prompt.
	    	if ("zh".equals(locale)) 
	    	{
	    		videoTypeField="type_name_zh";
	    		laguageStr="请选择";
	    	}  
	    	else 
	    	{
	    		videoTypeField="type_name_en";
	    		laguageStr="select please";
	    	}
		
			String sql="select "+videoTypeField+" from t_video_type order by video_type_id";
			Cursor cursor=db.rawQuery(sql, null);
			// Prompt at index 0, then one name per row: two rows give [prompt, first, second].
			String[] datas=new String[cursor.getCount()+1];
			datas[0]=laguageStr;
			int i=0;
			while (cursor.moveToNext())
			{
				i++;
				datas[i]=cursor.getString(cursor.getColumnIndex(videoTypeField));
			}
			cursor.close();
	    	return datas;
	    }

    public boolean removeAll() {
        // Always returns true; failures arrive as exceptions from execSQL.
        db.execSQL("delete from t_video_type");
        return true;
    }
}
