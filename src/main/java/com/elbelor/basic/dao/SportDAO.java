/*
 * Keeps a lookup table of sport entries with Chinese and English names in the shared BasicDBHelper
 * database, behind one lazily created instance that holds a writable connection. Rows come in one
 * at a time or in bulk through REPLACE. The read methods pick the Chinese column for the app
 * language "zh" and the English one otherwise. The list readers put a localized first entry at
 * index 0 ahead of the names, so callers can hand the array straight to a picker. getMaxValueId
 * and getLastTime report the highest stored id and edit time.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.Sport;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SportDAO {

    /**
     * Private monitor for the double-checked creation in getInstance, so no outside code can hold
     * it.
     */
    private static final String LOCK = new String();
    /**
     * volatile lets the unlocked first null check in getInstance see a fully built instance.
     */
    private static volatile SportDAO mInstance;

    private SQLiteDatabase db = null;
    private BasicDBHelper helper = null;
	
	
    private SportDAO() {
    	helper = BasicDBHelper.getInstance();
		// The connection is opened once here and reused by every method; none of them close it.
		db = helper.getWritableDatabase();
	}

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner one stops two threads that both saw null from each building one.
     */
    public static SportDAO getInstance() {
        if (mInstance == null) {
            synchronized (LOCK) {
                if (mInstance == null) {
                    mInstance = new SportDAO();
                }
            }
        }
        return mInstance;
    }

    public void save(Sport sport)
    {
    	ContentValues cv=new ContentValues();
    	cv.put("sport_id", sport.sport_id);
        cv.put("sport_zh", sport.sport_zh);
        cv.put("sport_en", sport.sport_en);
        cv.put("create_time", sport.create_time);
        cv.put("edit_time", sport.edit_time);
        // With REPLACE, a row that clashes with a uniqueness constraint on the table removes the
        // old row before the new one is inserted.
        db.replace("t_sport", "", cv);
    }
    
    public void save(List<Sport> seekers)
    {
    	SQLiteStatement stat = null;
    	try
    	{
	    	// The first column receives null and the five placeholders fill the rest in table
	    	// column order, so the bind order below must match the table layout.
	    	stat = db.compileStatement("replace into t_sport values(null,?,?,?,?,?)");
	    	db.beginTransaction();
			for(int i=0;i<seekers.size();i++)
			{
				Sport sport= seekers.get(i);
				// Every value is bound as text. bindString throws on a null name or time, which
				// jumps to the catch, so the batch is rolled back and the caller only sees a
				// printed stack trace.
				stat.bindString(1,""+sport.sport_id);
				stat.bindString(2,sport.sport_zh);
				stat.bindString(3,sport.sport_en);
				stat.bindString(4,sport.create_time);
				stat.bindString(5,sport.edit_time);
				stat.execute();
			}
			db.setTransactionSuccessful();
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
    		if (stat != null)
    		{
    			stat.close();
    		}
    		// Commits only if setTransactionSuccessful was reached; otherwise nothing from this
    		// call is kept.
    		db.endTransaction();
    	}
    }
    
    public int getMaxValueId()
    {
		int sport_id = 0;
		// On an empty table max() still returns one row holding NULL, which getInt reads as 0.
		Cursor cursor = db.rawQuery("select max(sport_id) from t_sport order by sport_id", null);
		if(cursor.moveToFirst()){
			sport_id = cursor.getInt(0);
		}
		cursor.close();
		return sport_id;
    }
    
	//获取用于界面显示的数据
	public String[] getDatas() 
    {
    	String locale = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
    	String sportField=null;
    	String laguageStr=null;
    	
    	if ("zh".equals(locale)) 
    	{
    		sportField="sport_zh";
    		laguageStr="请选择";
    	}  
    	else
    	{
    		sportField="sport_en";
    		laguageStr="select please";
    	}
	
		String sql="select "+sportField+" from t_sport order by sport_id";
		Cursor cursor=db.rawQuery(sql, null);
		// One extra slot for the prompt: three rows give [prompt, first, second, third], and no
		// rows give just [prompt]. Index k holds the k-th row in sport_id order.
		String[] datas=new String[cursor.getCount()+1];
		datas[0]=laguageStr;
		int i=0;
		while (cursor.moveToNext())
		{
			i++;
			datas[i]=cursor.getString(cursor.getColumnIndex(sportField));
		}
		cursor.close();
    	return datas;
    }

	//获取用于选择界面显示的数据
	public String[] getDatasForCriteria()
	{
		String locale = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
		String sportField=null;
		String laguageStr=null;
		
		if ("zh".equals(locale)) 
		{
			sportField="sport_zh";
			laguageStr="不限";
		}  
		else 
		{
			sportField="sport_en";
			laguageStr="Unlimited";
		}
	
		String sql="select "+sportField+" from t_sport order by sport_id";
		Cursor cursor=db.rawQuery(sql, null);
		// Same layout as getDatas, but slot 0 holds a "no restriction" label for search criteria.
		String[] datas=new String[cursor.getCount()+1];
		datas[0]=laguageStr;
		int i=0;
		while (cursor.moveToNext())
		{
			i++;
			datas[i]=cursor.getString(cursor.getColumnIndex(sportField));
		}
		cursor.close();
		return datas;
	}

	//根据给定的 sport_id获取对应语言的String格式的运动量
	public String getSportStr(int sport_id)
    {
    	String str="";
    	// An id of 0 returns the literal text "null" without querying, while an id with no row
    	// returns "".
    	if(sport_id==0)
    	{
    		return "null";
    	}
    	else
    	{
    		String locale = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
    		String sportField=null;
    		if ("zh".equals(locale)) 
        	{
        		sportField="sport_zh";
        	}  
        	else 
        	{
        		sportField="sport_en";
        	}
    		
    		String sql="select "+sportField+" from t_sport where sport_id=?";
    		Cursor cursor=db.rawQuery(sql, new String[]{""+sport_id});
    		if (cursor.moveToNext())
    		{
    			str=cursor.getString(cursor.getColumnIndex(sportField));
    		}
    		cursor.close();
    	}
    	
    	return str;
    }
    
    public List<String> getAllSportId()
	{
		List<String> sportIdList=new ArrayList<String>();
		// There is no ORDER BY, so ids come back in whatever order SQLite returns; they are
		// strings to suit the string-keyed delete below.
		Cursor cursor=db.rawQuery("select sport_id from t_sport", null);
		while (cursor.moveToNext())
		{
			sportIdList.add(cursor.getInt(0)+"");
		}
		cursor.close();
		return sportIdList;
	}
	
	public void delSportForSportId(String sport_id)
	{
		   db.delete("t_sport"," sport_id=?", new String[]{sport_id});
	}
	
	public long getLastTime() {
		long editTime = 0;
			// Reads the largest edit_time as a long; an empty table gives 0.
			Cursor cursor = db.rawQuery("select max(edit_time) from t_sport", null);
			if(cursor.moveToFirst()){
				editTime = cursor.getLong(0);
			}
			cursor.close();
		
		return editTime;
	}

    public boolean reMoveAll() {

		// Always returns true; a failure surfaces as an exception from execSQL.
		db.execSQL("delete from t_sport");
        return true;
    }
    
	public List<Sport> Findall() {
		List<Sport> sportList = new ArrayList<Sport>();
		String sql = "select * from t_sport";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Sport sport = new Sport();
			// Columns are read by position: 1 to 3 are the id and the two names after the leading
			// null-filled column, and the time fields stay unset.
			sport.sport_id = cursor.getInt(1);
			sport.sport_zh = cursor.getString(2);
			sport.sport_en = cursor.getString(3);
			sportList.add(sport);
		}
		cursor.close();

		return sportList;
	}

	public Sport Findall(int sport_id) {
		// The int is appended directly into the SQL. The loop keeps the last matching row, and no
		// match returns null.
		String sql = "select * from t_sport where sport_id ="+sport_id;
		Cursor cursor = db.rawQuery(sql, null);
		Sport sport=null;
		while (cursor.moveToNext()) {
			 sport = new Sport();
			sport.sport_id = cursor.getInt(1);
			sport.sport_zh = cursor.getString(2);
			sport.sport_en = cursor.getString(3);

		}
		cursor.close();

		return sport;
	}
}
