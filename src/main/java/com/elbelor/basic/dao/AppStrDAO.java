/*
 * Stores and reads localized UI strings in the t_string table of the app's writable database. It
 * does this through one shared instance that is created lazily with double-checked locking. Writes
 * use REPLACE, so a row that collides on a unique key is swapped out instead of duplicated. Reads
 * turn rows into label arrays with a leading placeholder, lists of ids, single lookups or AppStr
 * objects. The largest str_id and the newest edit_time are also exposed.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.AppStr;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AppStrDAO {
	private  SQLiteDatabase db = null;
	private BasicDBHelper helper = null;
	/**
	 * volatile, so that a thread seeing a non-null instance also sees its database fields already
	 * assigned.
	 */
	private static volatile AppStrDAO mInstance;
	private AppStrDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * Only the first caller that finds the field empty builds the DAO. The second null check
	 * inside the lock stops a thread that waited on the lock from building another one.
	 */
	public static AppStrDAO getInstance() {

		if (mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new AppStrDAO();
				}
			}
		}
		return mInstance;

	}

	public void save(AppStr appStr) {
		ContentValues values = new ContentValues();
		values.put("str_id", appStr.getStr_id());
		values.put("str_name", appStr.getStr_name());
		values.put("str_zh", appStr.getStr_zh());
		values.put("str_en", appStr.getStr_en());
		values.put("create_time", appStr.getCreate_time());
		values.put("edit_time", appStr.getEdit_time());
		db.replace("t_string","",values);
		

	}

	/**
	 * 
	 * @param apps
	 */
	public void save(List<AppStr> apps) {

		// Writes the whole list in one transaction. If any row fails, for example because
		// bindString rejects a null, the exception is only printed. setTransactionSuccessful is
		// then skipped, so endTransaction rolls back every row of the batch.
		SQLiteStatement insertStr = null;
		try {
			// The statement fills columns by position: the first column gets null and the six
			// values must follow the table's column order. It is compiled once and rebound for
			// each item.
			insertStr = db
					.compileStatement("replace into t_string values(null,?,?,?,?,?,?)");
			db.beginTransaction();
			for (int i = 0; i < apps.size(); i++) {
				AppStr appstr = apps.get(i);
				// str_id is bound as text through string concatenation. Each bindString replaces
				// the previous binding at that index, so nothing needs clearing between rows.
				insertStr.bindString(1, appstr.getStr_id() + "");
				insertStr.bindString(2, appstr.getStr_name());
				insertStr.bindString(3, appstr.getStr_zh());
				insertStr.bindString(4, appstr.getStr_en());
				insertStr.bindString(5, appstr.getCreate_time());
				insertStr.bindString(6, appstr.getEdit_time());
				insertStr.execute();

			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (insertStr != null) {
				insertStr.close();
			}
		}

	}

	/**
	 * 返回Id的最大值
	 */
	public int getMaxValueId() {
		// max() always yields one row, so the 0 default applies only if the cursor comes back
		// empty.
		String sql = "select max(Str_id) from t_string order by Str_id";

		Cursor c = db.rawQuery(sql, null);
		int max = 0;
		if (c.moveToFirst()) {
			max = c.getInt(0);
		}
		c.close();
		return max;
	}

	public String[] getDatas(String androidlocal) {
		String field = null;
		String str_msg = null;
		// Any value other than exactly "zh", including null, selects the English column.
		if ("zh".equals(androidlocal)) {
			field = "str_zh";
			str_msg = "请选择";
		} else {
			field = "Str_en";
			str_msg = "select please";
		}
		String sql = "select " + field + " from t_string order by Str_id ";
		Cursor cursor = db.rawQuery(sql, null);
		// Index 0 holds the placeholder label, and rows fill indices 1..n in Str_id order. With
		// three stored strings the array has length 4.
		String[] datas = new String[cursor.getCount() + 1];
		datas[0] = str_msg;
		int i = 0;
		while (cursor.moveToNext()) {
			datas[i + 1] = cursor.getString(cursor.getColumnIndex(field));
			i++;
		}
		cursor.close();
		return datas;

	}
	
	public String[] getDatasForCriteria(String androidlocal) {
		String field = null;
		String str_msg = null;
		// Same layout as getDatas, but the leading entry is a "no restriction" label, shown in
		// English as "Unlimited".
		if ("zh".equals(androidlocal)) {
			field = "str_zh";
			str_msg = "不限";
		} else {
			field = "Str_en";
			str_msg = "Unlimited" ;
		}
		String sql = "select " + field + " from t_string order by Str_id ";
		Cursor cursor = db.rawQuery(sql, null);
		String[] datas = new String[cursor.getCount() + 1];
		datas[0] = str_msg;
		int i = 0;
		while (cursor.moveToNext()) {
			datas[i + 1] = cursor.getString(cursor.getColumnIndex(field));
			i++;
		}
		cursor.close();
		return datas;

	}

	public String getAppStr(String appStr) {
		// Starts from the app string resource whose name equals appStr. A t_string row with the
		// same str_name overrides it.
		String defAppStr = Utils.getString(Utils
				.getContext()
				.getResources()
				.getIdentifier(appStr, "string",
						Utils.getContext().getPackageName()));
		// Always reads the Chinese column, whatever the device locale.
		String sql = "select " + "str_zh"
				+ " from t_string where str_name=? ";

		Cursor cursor = db.rawQuery(sql, new String[] { appStr });
		if (cursor.moveToNext()) {
			defAppStr = cursor.getString(cursor
					.getColumnIndex("str_zh"));
		}
		cursor.close();
		return defAppStr;
	}

	public List<String> getAllAppStrId() {
		List<String> stringId = new ArrayList<String>();
		Cursor cursor = db.rawQuery("select str_id from t_string", null);
		while (cursor.moveToNext()) {
			// Ids come back as decimal strings, in whatever order SQLite returns them, since no
			// ORDER BY is given.
			stringId.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return stringId;
	}

	public void delAppStrForStrId(String str_id) {
		db.delete("t_string"," Str_id=?",new String[] { str_id });

	}

	/**
	 * 检索时间的最大值
	 * 
	 * @return
	 */
	public long getLastTime() {
		long newTime = 0l;
		// Adding 0 makes SQLite compare edit_time as a number. With text values "9" would beat
		// "10", while 9+0 and 10+0 give 10.
		Cursor c = db.rawQuery("select max(edit_time+0) from t_string", null);
		if (c.moveToFirst()) {
			newTime = c.getLong(0);
		}
		c.close();
		return newTime;
	}
	
	public boolean reMoveAll(){
		db.execSQL("delete from t_string");
		return true;
	}
	
	public List<AppStr> Findall(){
		List<AppStr> apps=new ArrayList<AppStr>();
		// Columns are read by position. Index 0 is skipped, and the create and edit times are not
		// copied.
		Cursor cursor = db.rawQuery("select * from t_string", null);
		    while (cursor.moveToNext())
		    {
		    	  AppStr appStr=new AppStr();
		    	  appStr.setStr_id(cursor.getInt(1));
		    	  appStr.setStr_name(cursor.getString(2));
		    	  appStr.setStr_zh(cursor.getString(3));
		    	  appStr.setStr_en(cursor.getString(4));
		    	  apps.add(appStr);
		    }
		    cursor.close();
	    return apps;
	}
	
	
	public AppStr Findall(int id){
		AppStr appStr = null;
		String sql = "select * from t_string where str_id =" + id;
		Cursor cursor = db.rawQuery(sql, null);
		    // If several rows share the id, the last one read wins. null is returned when none
		    // match.
		    while (cursor.moveToNext())
		    {
		    	  appStr=new AppStr();
		    	  appStr.setStr_id(cursor.getInt(1));
		    	  appStr.setStr_name(cursor.getString(2));
		    	  appStr.setStr_zh(cursor.getString(3));
		    	  appStr.setStr_en(cursor.getString(4));
		    }
		    cursor.close();
	    return appStr;
	}

}
