/*
 * Stores and reads basic configuration rows in the t_basic_config table of the local SQLite
 * database. Callers get the single shared instance through getInstance, which holds a writable
 * handle from BasicDBHelper. Writes use REPLACE, either one row at a time or as a batch inside one
 * transaction. Reads turn cursor rows back into BasicConfig objects, look up a row or its value by
 * name, list center ids, or report the largest edit_time. The remaining methods delete by config
 * id or clear the table.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.BasicConfig;

import java.util.ArrayList;
import java.util.List;

public class BasicConfigDAO
{
	/** 数据库实例 */
    private SQLiteDatabase db = null;
    /** 数据库帮助类实例 */
    private BasicDBHelper helper = null;

    /** BasicConfig数据访问对象唯一实例 */
    private volatile static BasicConfigDAO mInstance;

    /** 初始化BasicConfig数据库的管理类 */
    private BasicConfigDAO()
    {
        helper = BasicDBHelper.getInstance(); // 获取唯一实例
        // The handle is opened once here and reused by every method while the singleton lives;
        // nothing in this class closes it.
        db = helper.getWritableDatabase(); // 取得可读可写的数据库实例
    }

    /**
     * 获取BasicConfigDAO唯一实例。
     *
     * @return BasicConfigDAO唯一实例。
     */
    public static BasicConfigDAO getInstance()
    {
        // Double-checked locking: the outer test skips the lock once the instance exists. The
        // inner test stops two threads that both saw null from each building an instance. volatile
        // makes the finished object visible to other threads.
        if (mInstance == null)
        {
            synchronized (Object.class)
            {
                if (mInstance == null)
                {
                    mInstance = new BasicConfigDAO();
                }
            }
        }
        return mInstance;
    }
	public void save(BasicConfig bConfig)
	{
		ContentValues cv = new ContentValues();

        cv.put("config_id",bConfig.getConfig_id());
        cv.put("center_id",bConfig.getCenter_id());
        cv.put("name",bConfig.getName());
        cv.put("value",bConfig.getValue());
        cv.put("create_time",bConfig.getCreate_time());
        cv.put("edit_time",bConfig.getEdit_time());
        
        // REPLACE inserts the row. If it breaks a uniqueness constraint of the table schema,
        // SQLite first deletes the clashing row and then inserts this one.
        db.replace("t_basic_config","",cv);
	}
	
	public void save(List<BasicConfig> bConfigs)
    {
        SQLiteStatement insert = null;
        try
        {
            // The leading null fills the table's first column, so the six placeholders follow the
            // remaining columns in declared order. The statement is compiled once and rebound for
            // each item.
            insert = db.compileStatement("replace into t_basic_config values(null,?,?,?,?,?,?)");
            db.beginTransaction();
            for (int i = 0; i < bConfigs.size(); i++)
            {
            	BasicConfig config = bConfigs.get(i);
                // Ids are bound as text through concatenation. bindString rejects null, so a null
                // name, value or time throws and ends the whole batch.
                insert.bindString(1,config.getConfig_id()+"");
                insert.bindString(2,config.getCenter_id()+"");
                insert.bindString(3,config.getName());
                insert.bindString(4,config.getValue());
                insert.bindString(5,config.getCreate_time());
                insert.bindString(6,config.getEdit_time());
                
                insert.execute();
            }
            // Reached only after every row has executed. If any row throws, the exception is
            // printed and not rethrown, endTransaction rolls back the entire batch, and the caller
            // gets no signal.
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally
        {
            db.endTransaction();
            if (insert != null)
            {
                insert.close();
            }
        }
    }
	public List<BasicConfig> findAll() 
	{
        String sqlStr = "select * from t_basic_config order by BasicConfig_id";
        Cursor c = db.rawQuery(sqlStr,null);
        List<BasicConfig> areaList = new ArrayList<BasicConfig>();
        while (c.moveToNext())
        {
            BasicConfig basicConfig = new BasicConfig();
            // Both ids are read as strings and parsed, so a NULL or non-numeric cell throws
            // NumberFormatException.
            basicConfig.setConfig_id(Integer.parseInt(c.getString(c.getColumnIndex("config_id"))));
            basicConfig.setCenter_id(Integer.parseInt(c.getString(c.getColumnIndex("center_id"))));
            basicConfig.setName(c.getString(c.getColumnIndex("name")));
            basicConfig.setValue(c.getString(c.getColumnIndex("value")));
            basicConfig.setCreate_time(c.getString(c.getColumnIndex("create_time")));
            basicConfig.setEdit_time(c.getString(c.getColumnIndex("edit_time")));

            areaList.add(basicConfig);
        }
        c.close();
        return areaList;

	}
	
	 public BasicConfig findBasicConfigForName(String name)
	 {
	        String sqlStr = "select * from t_basic_config where name = ?";
	        Cursor c = db.rawQuery(sqlStr,new String[]{name});
	        BasicConfig basicConfig = null;
	        // Only the first matching row is used; when no row matches, the method returns null.
	        if (c.moveToNext()) {
	        	basicConfig = new BasicConfig();
	        	 basicConfig.setConfig_id(Integer.parseInt(c.getString(c.getColumnIndex("config_id"))));
	             basicConfig.setCenter_id(Integer.parseInt(c.getString(c.getColumnIndex("center_id"))));
	             basicConfig.setName(c.getString(c.getColumnIndex("name")));
	             basicConfig.setValue(c.getString(c.getColumnIndex("value")));
	             basicConfig.setCreate_time(c.getString(c.getColumnIndex("create_time")));
	             basicConfig.setEdit_time(c.getString(c.getColumnIndex("edit_time")));
	        }
	        c.close();
	        return basicConfig;
	 }
	 
	  public String getConfigValueForName(String name)
      {
          String sqlStr = "select * from t_basic_config where name = ?";
          Cursor c = db.rawQuery(sqlStr,new String[]{name});
          // An unknown name returns an empty string, the same as a row whose value is empty.
          String val = "";
          if (c.moveToNext())
          {
        	  val = c.getString(c.getColumnIndex("value"));
          }
          c.close();
          return val;
      }
	 
	 
	public List<String> getAllCenterId()
    {
        List<String> areaIds = new ArrayList<String>();

        Cursor c = db.rawQuery("select center_id from t_basic_config",null);
        while(c.moveToNext())
        {
        	// Adds one entry per row, keeping duplicates, each id written as its decimal string.
        	areaIds.add(c.getInt(0)+"");
        }
        c.close();
        return areaIds;
    }

    public void delBasicConfigForConfigId(String Config_id)
    {
        db.delete("t_basic_config"," config_id=?", new String[]{Config_id});
    }
    
    public long getLastTime()
    {
        // max() always yields exactly one row. On an empty table that value is NULL, which the
        // cursor reads as 0, so 0 means no rows.
        String sqlStr = "select max(edit_time) from t_basic_config";

        Cursor c = db.rawQuery(sqlStr,null);
        long lastTime = 0l;

        if (c.moveToFirst())
        {
        	lastTime = c.getLong(0);
        }
        c.close();
        return lastTime;
    }

    public boolean reMoveAll()
    {
        db.execSQL("delete from t_basic_config");
        return true;
    }
}
