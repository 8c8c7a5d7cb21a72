/*
 * Stores and reads constellation rows in the SQLite table t_constellation: id, Chinese and English
 * names, and create and edit times. A single lazily created instance holds a writable database
 * from the shared BasicDBHelper that all methods use. Saves use replace, so a conflicting row on a
 * unique or primary key is overwritten. The label methods read the app language from
 * MultiLanguages themselves, choose the Chinese or English column, and return names in ascending
 * constellation_id order, with a prompt first for pickers or the label alone for one id.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.Constellation;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ConstellationDAO {

	private static volatile ConstellationDAO mInstance;
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private ConstellationDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * mInstance is volatile, so a thread that passes the unlocked null test sees a fully built
	 * DAO; the locked second test stops two threads both constructing one.
	 */
	public static ConstellationDAO getInstance() {
		if (mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new ConstellationDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Columns are named, so this call does not depend on the table's column order.
	 */
	public void save(Constellation constellation) {
		ContentValues cv = new ContentValues();
		cv.put("constellation_id", constellation.getConstellation_id());

		cv.put("constellation_zh", constellation.getConstellation_zh());
		cv.put("constellation_en", constellation.getConstellation_en());

		cv.put("create_time", constellation.getCreate_time());
		cv.put("edit_time", constellation.getEdit_time());

		db.replace("t_constellation", "", cv);
	}

	/**
	 * Binds into six positional columns with a null first column, so the table's column order
	 * matters here. All rows go in one transaction; if bindString meets a null string or any step
	 * throws, the trace is printed and endTransaction rolls back the whole batch.
	 */
	public void save(List<Constellation> constellations) {
		SQLiteStatement statement = null;
		try {
			statement = db
					.compileStatement("replace into t_constellation values(null,?,?,?,?,?)");
			db.beginTransaction();
			for (int i = 0; i < constellations.size(); i++) {
				Constellation c = constellations.get(i);
				statement.bindString(1, c.getConstellation_id() + "");
				statement.bindString(2, c.getConstellation_zh());
				statement.bindString(3, c.getConstellation_en());
				statement.bindString(4, c.getCreate_time());
				statement.bindString(5, c.getEdit_time());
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
	 * Reads every column by name and fills all five fields; parseInt throws if constellation_id is
	 * null or not numeric.
	 */
	public List<Constellation> findAll() {
		Cursor cursor = db.rawQuery(
				"select * from t_constellation order by constellation_id",
				null);
		ArrayList<Constellation> constellations = new ArrayList<>();
		while (cursor.moveToNext()) {
			Constellation constellation = new Constellation();
			constellation.setConstellation_id(Integer.parseInt(cursor
					.getString(cursor.getColumnIndex("constellation_id"))));
			constellation.setConstellation_zh(cursor.getString(cursor
					.getColumnIndex("constellation_zh")));
			constellation.setConstellation_en(cursor.getString(cursor
					.getColumnIndex("constellation_en")));
			constellation.setCreate_time(cursor.getString(cursor
					.getColumnIndex("create_time")));
			constellation.setEdit_time(cursor.getString(cursor
					.getColumnIndex("edit_time")));
			constellations.add(constellation);
		}
		cursor.close();
		return constellations;
	}
	
	/**
	 * Index 0 is the prompt and index i holds the i-th row in ascending constellation_id order.
	 * For example, twelve rows give thirteen elements. "zh" picks the Chinese column; any other
	 * language picks the English column.
	 */
	public String[] getDatas() {
		// The language code of the app locale decides the column: "zh" gives Chinese, any other
		// code, such as "en" or "fr", gives English.
		String language = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
		String[] datas;
		String sql;
		String str = null;
		String column=null;
		if ("zh".equals(language)) {
			column = "constellation_zh";
			str = "请选择";
		}
		else {
			column = "constellation_en";
			str = "select please";
		}
		sql = "select " + column + " from t_constellation order by constellation_id";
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
	
	/**
	 * Same layout as getDatas, but the prompt here is "不限", or "Unlimited" in other languages.
	 */
	public String[] getDatasForCriteria() {
		// Uses the same language choice as getDatas; only the first element differs, so criteria
		// pickers can offer "no limit" at index 0.
		String language = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
		String[] datas;
		String sql;
		String str = null;
		String column=null;
		if ("zh".equals(language)) {
			column = "constellation_zh";
			str = "不限";
		}
		else {
			column = "constellation_en";
			str = "Unlimited";
		}
		sql = "select " + column + " from t_constellation order by constellation_id";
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

	/**
	 * An id of 0 returns the literal text "null" without querying; an id with no row returns the
	 * empty string.
	 */
	public String getConstellationStr(int constellation_id) {
		if (constellation_id==0) {
			return "null";
		}
		String result = "";
		// The language code is read on each call, so a language switch shows up in the next
		// lookup.
		String locale = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
		String column=null;
		if ("zh".equals(locale)) {
			column = "constellation_zh";
		}
		else {
			column = "constellation_en";
		}
		String sql="select "+column+" from t_constellation where constellation_id=?";
		Cursor cursor = db.rawQuery(
				sql,
				new String[] { constellation_id + "" });
		if (cursor.moveToNext()) {
			result = cursor.getString(cursor.getColumnIndex(column));
		}
		cursor.close();
		return result;
	}

	/**
	 * A missing id yields an empty Constellation, not null; all five fields are filled when a row
	 * exists.
	 */
	public Constellation getConstellationForId(int constellation_id) {
		Constellation constellation = new Constellation();
		Cursor c = db.rawQuery(
				"select * from t_constellation where constellation_id=?",
				new String[] { constellation_id + "" });
		if (c.moveToNext()) {
			constellation.setConstellation_id(Integer.parseInt(c.getString(c
					.getColumnIndex("constellation_id"))));
			constellation.setConstellation_zh(c.getString(c
					.getColumnIndex("constellation_zh")));
			constellation.setConstellation_en(c.getString(c
					.getColumnIndex("constellation_en")));
			constellation.setCreate_time(c.getString(c
					.getColumnIndex("create_time")));
			constellation.setEdit_time(c.getString(c
					.getColumnIndex("edit_time")));
		}
		c.close();
		return constellation;
	}

	/**
	 * Ids are returned as text, e.g. 5 becomes "5".
	 */
	public List<String> getAllConstellationId() {
		List<String> allId = new ArrayList<String>();
		Cursor c = db.rawQuery(
				"select constellation_id from t_constellation", null);
		while (c.moveToNext()) {
			allId.add(c.getInt(0) + "");
		}
		c.close();
		return allId;
	}

	public void delConstellationForConstellationId(String constellation_id) {
		db.delete("t_constellation", " constellation_id=?",
				new String[] { constellation_id });
	}

	/**
	 * An empty table makes max return NULL, which getInt reads as 0.
	 */
	public int getMaxValueId() {
		int maxId = 0;
		Cursor cursor = db.rawQuery(
				"select max(constellation_id) from t_constellation", null);
		if (cursor.moveToFirst()) {
			maxId = cursor.getInt(0);
		}
		cursor.close();
		return maxId;
	}

	/**
	 * max compares edit_time as stored and getLong converts the result; an empty table gives 0.
	 */
	public long getLastTime() {
		long lasttime = 0;
		Cursor cursor = db.rawQuery(
				"select max(edit_time) from t_constellation", null);
		if (cursor.moveToFirst()) {
			lasttime = cursor.getLong(0);
		}
		cursor.close();
		return lasttime;
	}

	/**
	 * True is returned only once execSQL finishes, since a failure throws.
	 */
	public boolean reMoveAll() {
		db.execSQL("delete from t_constellation");
		return true;
	}
}
