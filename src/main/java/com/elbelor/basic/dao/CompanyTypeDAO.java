/*
 * Stores and reads company type rows in the SQLite table t_type: an id, Chinese and English
 * labels, and create and edit times. A lazily built single instance takes a writable database from
 * the shared BasicDBHelper, and every method runs on that handle. Both add methods use replace, so
 * a row that conflicts on a unique or primary key is overwritten. Reads return CompanyType
 * objects, id strings or localized label arrays with a prompt at index 0, and the max queries give
 * the highest id and latest edit time.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.CompanyType;

import java.util.ArrayList;
import java.util.List;

public class CompanyTypeDAO {
	public static final int FLAG_DEFALT = 0;
	public static final int FLAG_ADD = 1;
	public static final int FLAG_EDIT = 2;
	public static final int FLAG_DEL = 3;
	public static final int FLAG_NetAddOrEdit = 4;

	public static CompanyTypeDAO mInstance;
	private BasicDBHelper helper = null;
	private SQLiteDatabase db = null;

	private static final Object LOCK = new Object();

	public CompanyTypeDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * Double-checked creation: the locked second test stops two threads that both saw null from
	 * each building an instance.
	 */
	public static CompanyTypeDAO getInstance() {
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new CompanyTypeDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Maps fields to columns by name, so column order does not matter here, unlike the batch add.
	 */
	public void add(CompanyType s) {
		ContentValues cv = new ContentValues();
		cv.put("type_id", s.getType_id());

		cv.put("type_zh", s.getType_zh());
		cv.put("type_en", s.getType_en());

		cv.put("create_time", s.getCreate_time());
		cv.put("edit_time", s.getEdit_time());
		db.replace("t_type", "", cv);
	}

	/**
	 * 添加多个
	 * 
	 * @param companyTypes
	 */
	public void add(List<CompanyType> companyTypes) {
		// Binds by position into seven columns, null first and null fifth, so this depends on
		// t_type's column order. One transaction covers the list; a null label or time makes
		// bindString throw, the trace is printed, and endTransaction rolls back every row because
		// setTransactionSuccessful was not reached. An empty list commits an empty transaction.
		SQLiteStatement statement = null;
		try {
			statement = db
					.compileStatement("replace into t_type values(null,?,?,?,null,?,?)");
			db.beginTransaction();
			for (int i = 0; i < companyTypes.size(); i++) {
				CompanyType cs = companyTypes.get(i);

				statement.bindString(1, cs.getType_id() + "");
				statement.bindString(2, cs.getType_zh());
				statement.bindString(3, cs.getType_en());
				statement.bindString(4, cs.getCreate_time());
				statement.bindString(5, cs.getEdit_time());
				statement.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (statement != null) {
				statement.close();
			}
			db.endTransaction();
		}
	}

	/**
	 * Reads type_id, type_zh and type_en from positions 1 to 3; times stay unset, and parseInt
	 * throws on a null or non-numeric id.
	 */
	public List<CompanyType> Findall() {
		List<CompanyType> companyTypes = new ArrayList<CompanyType>();
		Cursor c = db.rawQuery("select * from t_type order by type_id", null);
		while (c.moveToNext()) {
			CompanyType p = new CompanyType();
			p.setType_id(Integer.parseInt(c.getString(1)));
			p.setType_zh(c.getString(2));
			p.setType_en(c.getString(3));
			companyTypes.add(p);
		}
		c.close();
		return companyTypes;
	}

	/**
	 * Gives null when nothing matches; with several matches the last row read wins.
	 */
	public CompanyType Findall(int type_id) {
		CompanyType p = null;
		String sql = "select * from t_type where type_id =" + type_id;
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			p = new CompanyType();
			p.setType_id(Integer.parseInt(c.getString(1)));
			p.setType_zh(c.getString(2));
			p.setType_en(c.getString(3));
		}
		c.close();
		return p;
	}

	/**
	 * An empty table yields NULL from max, which getInt turns into 0.
	 */
	public int getMaxValueId() {
		int maxId = 0;
		Cursor cursor = db.rawQuery("select max(type_id) from t_type", null);
		if (cursor.moveToFirst()) {
			maxId = cursor.getInt(0);
		}
		cursor.close();
		return maxId;
	}

	/**
	 * Returns an empty CompanyType rather than null when the id is absent; columns are looked up
	 * by name and all five fields are filled.
	 */
	public CompanyType getCompanyTypeForId(int type_id) {
		CompanyType companyType = new CompanyType();
		Cursor c = db.rawQuery("select * from t_type where type_id=?",
				new String[] { type_id + "" });
		if (c.moveToNext()) {
			companyType.setType_id(Integer.parseInt(c.getString(c
					.getColumnIndex("type_id"))));
			companyType.setType_zh(c.getString(c.getColumnIndex("type_zh")));
			companyType.setType_en(c.getString(c.getColumnIndex("type_en")));
			companyType.setCreate_time(c.getString(c
					.getColumnIndex("create_time")));
			companyType
					.setEdit_time(c.getString(c.getColumnIndex("edit_time")));
		}
		c.close();
		return companyType;
	}
	
	/**
	 * Ids come back as text, e.g. 7 becomes "7".
	 */
	public List<String> getAllCompanyTypeId() {
		List<String> allId = new ArrayList<String>();
		Cursor c = db.rawQuery("select type_id from t_type", null);
		while (c.moveToNext()) {
			allId.add(c.getInt(0) + "");
		}
		c.close();
		return allId;
	}
	
	public void delTypeForTypeId(String type_id) {
		db.delete("t_type", " type_id=?", new String[] { type_id });
	}
	
	/**
	 * Index 0 holds the prompt and the rows start at index 1, so the array is one longer than the
	 * row count. "zh" picks the Chinese column, any other language the English one.
	 */
	public String[] getDatas(String language) {
		String[] datas;
		String sql;
		String str = null;
		String column=null;
		if ("zh".equals(language)) {
			column = "type_zh";
			str = "请选择";
		}
		else {
			column = "type_en";
			str = "select please";
		}
		// No order by clause, so labels follow SQLite's row order; the existing comment's index
		// layout holds for any count, including zero rows, which gives just the prompt.
		sql = "select " + column + " from t_type";
		Cursor c = db.rawQuery(sql, null);
		datas=new String[c.getCount()+ 1];
		datas[0] = str;
		int i = 0;
		while (c.moveToNext()) {
			i++;
			datas[i] = c.getString(c.getColumnIndex(column));
		}
		c.close();
		return datas;
	}

	public long getLastTime() {
		long lasttime = 0;
		// Adding 0 makes SQLite compare edit_time as a number, so stored text "900" and "1000"
		// give 1000 rather than the string maximum "900". An empty table gives NULL, read as 0.
		Cursor cursor = db.rawQuery("select max(edit_time + 0) from t_type", null);
		if (cursor.moveToFirst()) {
			lasttime = cursor.getLong(0);
		}
		cursor.close();
		return lasttime;
	}
	
	/**
	 * Returns true only after execSQL completes, since a failure throws instead.
	 */
	public boolean reMoveAll() {
		db.execSQL("delete from t_type");
		return true;
	}
}
