/*
 * Stores and reads company size rows in the SQLite table t_size, each with an id, Chinese and
 * English labels and create and edit times. getInstance lazily builds one DAO, which takes a
 * writable database from the shared BasicDBHelper, and every method runs its SQL on that one
 * handle. Writes use replace, so a row that conflicts on a unique or primary key is deleted before
 * the new one is inserted. Reads turn cursor rows into CompanySize objects, id strings or
 * localized label arrays with a prompt first, and the max queries report the highest id and edit
 * time stored.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.CompanySize;

import java.util.ArrayList;
import java.util.List;

public class CompanySizeDAO {

	public static final int FLAG_DEFALT = 0;
	public static final int FLAG_ADD = 1;
	public static final int FLAG_EDIT = 2;
	public static final int FLAG_DEL = 3;
	public static final int FLAG_NetAddOrEdit = 4;

	public static CompanySizeDAO mInstance;
	private BasicDBHelper helper = null;
	private SQLiteDatabase db = null;

	private static final Object LOCK = new Object();

	public CompanySizeDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * The outer null test skips locking once the instance exists; the inner test stops two threads
	 * that both saw null from each building a DAO.
	 */
	public static CompanySizeDAO getInstance() {
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new CompanySizeDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Columns are named here, so this does not depend on the table's column order; the empty
	 * nullColumnHack only matters for empty ContentValues, and five values are always put.
	 */
	public void add(CompanySize s) {
		ContentValues cv = new ContentValues();
		cv.put("size_id", s.getSize_id());

		cv.put("size_zh", s.getSize_zh());
		cv.put("size_en", s.getSize_en());

		cv.put("create_time", s.getCreate_time());
		cv.put("edit_time", s.getEdit_time());
		db.replace("t_size", "", cv);
	}

	/**
	 * 添加多个
	 * 
	 * @param companySizes
	 */
	public void save(List<CompanySize> companySizes) {
		// The statement fills seven columns by position: null first, then size_id, the two labels,
		// null fifth, then create and edit times, so it relies on t_size's column order. All rows
		// share one transaction: bindString throws on a null string, and any throw prints the
		// stack trace, skips setTransactionSuccessful and lets endTransaction roll back the whole
		// batch.
		SQLiteStatement statement = null;
		try {
			statement = db
					.compileStatement("replace into t_size values(null,?,?,?,null,?,?)");
			db.beginTransaction();
			for (int i = 0; i < companySizes.size(); i++) {
				CompanySize cs = companySizes.get(i);

				// The id is bound as decimal text, e.g. 3 becomes "3".
				statement.bindString(1, cs.getSize_id() + "");
				statement.bindString(2, cs.getSize_zh());
				statement.bindString(3, cs.getSize_en());
				statement.bindString(4, cs.getCreate_time());
				statement.bindString(5, cs.getEdit_time());
				statement.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (statement != null) {
				statement.close();
			}
		}
	}

	/**
	 * Positions 1 to 3 are read as size_id, size_zh and size_en, matching the bind order in save;
	 * the times are not loaded. Integer.parseInt throws if size_id comes back null or non-numeric.
	 */
	public List<CompanySize> Findall() {
		List<CompanySize> companySizes = new ArrayList<CompanySize>();
		Cursor c = db.rawQuery("select * from t_size order by size_id", null);
		while (c.moveToNext()) {
			CompanySize p = new CompanySize();
			p.setSize_id(Integer.parseInt(c.getString(1)));
			p.setSize_zh(c.getString(2));
			p.setSize_en(c.getString(3));
			companySizes.add(p);
		}
		c.close();
		return companySizes;
	}

	/**
	 * Returns null when no row matches; if several match, each replaces p and the last one read is
	 * returned.
	 */
	public CompanySize Findall(int size_id) {
		CompanySize p = null;
		String sql = "select * from t_size where size_id =" + size_id;
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			p = new CompanySize();
			p.setSize_id(Integer.parseInt(c.getString(1)));
			p.setSize_zh(c.getString(2));
			p.setSize_en(c.getString(3));
		}
		c.close();
		return p;
	}

	/**
	 * A missing row gives an empty CompanySize, not null, so absence cannot be tested by a null
	 * check here. Columns are found by name and all five fields are filled.
	 */
	public CompanySize getCompanySizeForId(int size_id) {
		CompanySize companySize = new CompanySize();
		Cursor c = db.rawQuery("select * from t_size where size_id=?",
				new String[] { size_id + "" });
		if (c.moveToNext()) {
			companySize.setSize_id(Integer.parseInt(c.getString(c
					.getColumnIndex("size_id"))));
			companySize.setSize_zh(c.getString(c.getColumnIndex("size_zh")));
			companySize.setSize_en(c.getString(c.getColumnIndex("size_en")));
			companySize.setCreate_time(c.getString(c
					.getColumnIndex("create_time")));
			companySize
					.setEdit_time(c.getString(c.getColumnIndex("edit_time")));
		}
		c.close();
		return companySize;
	}

	/**
	 * Each id is returned as text, e.g. 12 becomes "12", in the order the query yields rows.
	 */
	public List<String> getAllCompanySizeId() {
		List<String> allId = new ArrayList<String>();
		Cursor c = db.rawQuery("select size_id from t_size", null);
		while (c.moveToNext()) {
			allId.add(c.getInt(0) + "");
		}
		c.close();
		return allId;
	}

	public void delSizeForSizeId(String size_id) {
		db.delete("t_size", " size_id=?", new String[] { size_id });
	}

	/**
	 * max over an empty table is SQL NULL, which getInt reads as 0, so 0 also means the table has
	 * no rows.
	 */
	public int getMaxValueId() {
		int maxId = 0;
		Cursor cursor = db.rawQuery("select max(size_id) from t_size", null);
		if (cursor.moveToFirst()) {
			maxId = cursor.getInt(0);
		}
		cursor.close();
		return maxId;
	}

	/**
	 * Element 0 is the prompt and the rows follow from index 1, e.g. three rows give [prompt, r1,
	 * r2, r3]. "zh" chooses the Chinese column and prompt, any other language the English ones.
	 */
	public String[] getDatas(String language) {
		String[] datas;
		String sql;
		String str = null;
		String column = null;
		if ("zh".equals(language)) {
			column = "size_zh";
			str = "请选择";
		} else {
			column = "size_en";
			str = "select please";
		}
		// There is no order by clause, so the labels follow whatever row order SQLite returns.
		sql = "select " + column + " from t_size";
		Cursor c = db.rawQuery(sql, null);
		// The array is sized from the row count before reading, so the loop fills exactly indices
		// 1 to count.
		datas = new String[c.getCount() + 1];
		datas[0] = str;
		int i = 0;
		while (c.moveToNext()) {
			i++;
			datas[i] = c.getString(c.getColumnIndex(column));
		}
		c.close();
		return datas;
	}

	/**
	 * max compares edit_time values as they are stored and getLong converts the result; an empty
	 * table yields NULL, read as 0.
	 */
	public long getLastTime() {
		long lasttime = 0;
		Cursor cursor = db.rawQuery("select max(edit_time) from t_size", null);
		if (cursor.moveToFirst()) {
			lasttime = cursor.getLong(0);
		}
		cursor.close();
		return lasttime;
	}
	
	/**
	 * execSQL throws on failure, so true is returned only after the delete has run.
	 */
	public boolean reMoveAll() {
		db.execSQL("delete from t_size");
		return true;
	}
}
