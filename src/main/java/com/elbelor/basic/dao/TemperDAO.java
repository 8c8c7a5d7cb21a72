/*
 * Stores the temper lookup table of ids with Chinese and English names in the BasicDBHelper
 * database, through a single lazily created instance holding one writable connection. Writes go
 * through REPLACE, either singly or batched in one transaction. Reads choose the name column from
 * the app language. getDatas and getDatasForCriteria return names in id order behind a localized
 * first entry, and getTemperStr maps one id to its name. getMaxValueId and getLastTime give the
 * highest stored id and edit time.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.Temper;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description	Temper记录管理类（与数据库相连的操作类）
 */
public class TemperDAO {
	/**
	 * volatile so the unlocked null check in getInstance sees a fully constructed instance.
	 */
	private static volatile TemperDAO mInstance;
	
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	private TemperDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	public static TemperDAO getInstance() {
		if (null == mInstance) {
			// The lock is the Object class monitor, shared with VideoTypeDAO, WantChildrenDAO and
			// any other code that synchronizes on Object.class.
			synchronized (Object.class) {
				if (null == mInstance) {
					mInstance = new TemperDAO();
				}
			}
		}
		return mInstance;
	}
	
	public void save(Temper temper)
    {
    	ContentValues cv=new ContentValues();
    	cv.put("temper_id", temper.getTemper_id());
        cv.put("temper_zh", temper.getTemper_zh());
        cv.put("temper_en", temper.getTemper_en());
        cv.put("create_time", temper.getCreate_time());
        cv.put("edit_time", temper.getEdit_time());
        // REPLACE lets a row that clashes with a uniqueness constraint overwrite the existing one.
        db.replace("t_temper", "", cv);
    }
    
    public void save(List<Temper> tempers)
    {
    	SQLiteStatement stat = null;
    	try
    	{
	    	// null fills the first column and the five bound values follow in table column order,
	    	// so the binds must keep this order.
	    	stat = db.compileStatement("replace into t_temper values(null,?,?,?,?,?)");
	    	db.beginTransaction();
			for(int i=0;i<tempers.size();i++)
			{
				Temper temper= tempers.get(i);
				// The id is bound as text. bindString throws on a null name or time, and the catch
				// only prints it, leaving the whole batch rolled back.
				stat.bindString(1,""+temper.getTemper_id());
				stat.bindString(2,temper.getTemper_zh());
				stat.bindString(3,temper.getTemper_en());
				stat.bindString(4,temper.getCreate_time());
				stat.bindString(5,temper.getEdit_time());
				stat.execute();
			}
			db.setTransactionSuccessful();
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
    		// The transaction ends before the statement is closed; it commits only when
    		// setTransactionSuccessful ran.
    		db.endTransaction();
    		if (stat != null) {
    			stat.close();
    		}
    	}
    }
    
    public int getMaxValueId()
    {
		int temper_id = 0;
		// On an empty table max() yields one NULL row, which getInt reads as 0.
		Cursor cursor = db.rawQuery("select max(temper_id) from t_temper order by temper_id", null);
		if(cursor.moveToFirst()){
			temper_id = cursor.getInt(0);
		}
		cursor.close();
		return temper_id;
    }
    
	//获取用于界面显示的数据
	public String[] getDatas() 
    {
    	String locale = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
    	// English is the default, so a language other than "zh" or "en" still gets the English
    	// column and prompt.
    	String temperField="temper_en";
    	String laguageStr="select please";
    	
    	if ("zh".equals(locale)) 
    	{
    		temperField="temper_zh";
    		laguageStr="请选择";
    	}  
    	else if ("en".equals(locale)) 
    	{
    		temperField="temper_en";
    		laguageStr="select please";
    	}
	
		String sql="select "+temperField+" from t_temper order by temper_id";
		Cursor cursor=db.rawQuery(sql, null);
		// Slot 0 holds the prompt: two rows give [prompt, first, second], and an empty table gives
		// just [prompt].
		String[] datas=new String[cursor.getCount()+1];
		datas[0]=laguageStr;
		int i=0;
		while (cursor.moveToNext())
		{
			i++;
			datas[i]=cursor.getString(cursor.getColumnIndex(temperField));
		}
		cursor.close();
    	return datas;
    }
    
	//获取用于选择界面显示的数据
	public String[] getDatasForCriteria()
	{
		String locale = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
		String temperField = null;
		String laguageStr = null;
		
		if ("zh".equals(locale))
		{
			temperField="temper_zh";
			laguageStr="不限";
		}
		else
		{
			temperField="temper_en";
			laguageStr="Unlimited";
		}
		
		String sql="select "+temperField+" from t_temper order by temper_id";
		Cursor cursor=db.rawQuery(sql, null);
		// Same shape as getDatas, with an "unlimited" entry at index 0 for search filters.
		String[] datas=new String[cursor.getCount()+1];
		datas[0]=laguageStr;
		int i=0;
		while (cursor.moveToNext())
		{
			i++;
			datas[i]=cursor.getString(cursor.getColumnIndex(temperField));
		}
		cursor.close();
		return datas;
	}
    
    //根据给定的 temper_id获取对应语言的String格式的性格
  	public String getTemperStr(String temper_id)
      {
      	// The id arrives as a string and no id is special-cased; an id with no row returns "".
      	String str="";
      	String locale = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
  		String temperField="temper_en";
  		if ("zh".equals(locale)) 
      	{
      		temperField="temper_zh";
      	}  
      	else if ("en".equals(locale)) 
      	{
      		temperField="temper_en";
      	}
  		
  		String sql="select "+temperField+" from t_temper where temper_id=?";
  		Cursor cursor=db.rawQuery(sql, new String[]{temper_id});
  		if (cursor.moveToNext())
  		{
       			str=cursor.getString(cursor.getColumnIndex(temperField));
  		}
  		cursor.close();
      	
      	return str;
      }
    
    public List<String> getAllTemperId()
 	{
 		List<String> temperIdList=new ArrayList<String>();
 		// There is no ORDER BY, so ids come back in no guaranteed order.
 		Cursor cursor=db.rawQuery("select temper_id from t_temper", null);
 		while (cursor.moveToNext())
 		{
 			temperIdList.add(cursor.getInt(0)+"");
 		}
 		cursor.close();
 		return temperIdList;
 	}
 	
 	public void delTemperForTemperId(String temper_id)
 	{
 		   db.delete("t_temper"," temper_id=?", new String[]{temper_id});
 	}
 	
 	public long getLastTime() {
 		long editTime = 0;
 			// Reads the largest edit_time as a long; an empty table gives 0.
 			Cursor cursor = db.rawQuery("select max(edit_time) from t_temper", null);
 			if(cursor.moveToFirst()){
 				editTime = cursor.getLong(0);
 			}
 			cursor.close();
 		
 		return editTime;
 	}

     public boolean reMoveAll() {

 		// Always returns true; failures arrive as exceptions from execSQL.
 		db.execSQL("delete from t_temper");
         return true;
     }
     
 	public List<Temper> Findall() {
 		List<Temper> sportList = new ArrayList<Temper>();
 		String sql = "select * from t_temper";
 		Cursor cursor = db.rawQuery(sql, null);
 		while (cursor.moveToNext()) {
 			Temper temper = new Temper();
 			// Positional reads: columns 1 to 3 are the id and the two names after the leading
 			// null-filled column, and the times are not loaded.
 			temper.setTemper_id(cursor.getInt(1));
			temper.setTemper_zh(cursor.getString(2));
			temper.setTemper_en(cursor.getString(3));
 			sportList.add(temper);
 		}
 		cursor.close();

 		return sportList;
 	}

 	public Temper Findall(int temper_id) {
 		// The int is appended directly into the SQL. The loop keeps the last matching row and
 		// returns null when none match.
 		String sql = "select * from t_temper where temper_id ="+temper_id;
 		Cursor cursor = db.rawQuery(sql, null);
		Temper temper=null;
 		while (cursor.moveToNext()) {
 			temper = new Temper();
 			temper.setTemper_id(cursor.getInt(1));
			temper.setTemper_zh(cursor.getString(2));
			temper.setTemper_en(cursor.getString(3));
 		}
 		cursor.close();

 		return temper;
 	}
}
