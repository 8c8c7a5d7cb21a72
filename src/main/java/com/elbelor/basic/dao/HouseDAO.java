/*
 * Keeps the house lookup table t_house in the local SQLite database, where each row holds an id,
 * Chinese and English labels and create and edit times. One lazily created instance owns a
 * writable database handle that all methods share. Rows are written singly with db.replace or in
 * batches inside a transaction. They are read back as House objects, as spinner label arrays
 * headed by a hint, or as one label for a given id. Each read picks the house_zh or house_en
 * column from the app's current language.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.House;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * house持久实现类
 * 
 */
public class HouseDAO {
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;
	/**
	 * volatile so that a non-null instance seen by another thread is fully constructed.
	 */
	private static volatile HouseDAO mInstance = null;

	/**
	 * Opens the writable database once and keeps the handle for the singleton's lifetime.
	 */
	private HouseDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	public static HouseDAO getInstance() {
		if (mInstance == null) {
			// Double-checked locking on Object.class, the monitor the other lookup DAOs also use.
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new HouseDAO();
				}
			}
		}
		return mInstance;
	}

	public void save(House house) {
		ContentValues values = new ContentValues();
		values.put("house_id", house.getHouse_id());
		values.put("house_zh", house.getHouse_zh());
		values.put("house_en", house.getHouse_en());
		values.put("create_time", house.getCreate_time());
		values.put("edit_time", house.getEdit_time());
		// REPLACE drops any row that conflicts on a unique constraint and then inserts, so
		// resaving an id the schema keeps unique overwrites that row.
		db.replace("t_house", "", values);
	}

	/**
	 * 根据id批量替换房产
	 * 
	 * @param houseList
	 */
	public void save(List<House> houseList) {
		SQLiteStatement stat = null;
		try {
			// The leading null fills the first of six columns, and the five placeholders match the
			// bind order below.
			String sql = "replace into t_house values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);

			db.beginTransaction();
			for (int i = 0; i < houseList.size(); i++) {
				House house = houseList.get(i);
				// The id is stored as text, and findAll parses it back into an int.
				stat.bindString(1, house.getHouse_id() + "");
				stat.bindString(2, house.getHouse_zh());
				stat.bindString(3, house.getHouse_en());
				stat.bindString(4, house.getCreate_time());
				stat.bindString(5, house.getEdit_time());
				stat.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The statement is closed first, and endTransaction then commits only if
			// setTransactionSuccessful was reached.
			if (stat != null) {
				stat.close();
			}
			db.endTransaction();
		}
	}

	/**
	 * 查询本地所有的房产
	 */
	public List<House> findAll() {
		String sql = "select * from t_house order by house_id";
		Cursor cursor = db.rawQuery(sql, null);
		List<House> houseList = new ArrayList<House>();
		House house = null;
		while (cursor.moveToNext()) {
			house = new House();
			// A non-integer stored id makes parseInt throw NumberFormatException to the caller.
			house.setHouse_id(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("house_id"))));
			house.setHouse_zh(cursor.getString(cursor
					.getColumnIndex("house_zh")));
			house.setHouse_en(cursor.getString(cursor.getColumnIndex("house_en")));
			house.setCreate_time(cursor.getString(cursor
					.getColumnIndex("create_time")));
			house.setEdit_time(cursor.getString(cursor
					.getColumnIndex("edit_time")));
			houseList.add(house);
		}
		cursor.close();
		return houseList;
	}

	/**
	 * 给Spinner控件提供数据
	 */
	public String[] getDatas() {
		String columnName = null;
		String hintStr = null;
		String language = MultiLanguages.getAppLanguage(Utils.getContext())
				.getLanguage();
		// Only the exact language code "zh" selects Chinese; all other languages fall back to
		// English.
		if ("zh".equals(language)) {
			columnName = "house_zh";
			hintStr = "请选择";
		} else {
			columnName = "house_en";
			hintStr = "select please";
		}
		String sql = "select " + columnName
				+ " from t_house order by house_id";
		Cursor cursor = db.rawQuery(sql, null);

		// 定义后台的数据
		String[] data = new String[cursor.getCount() + 1];

		data[0] = hintStr;// 首行为提示词
		// The inner while fills the slots after the hint. With 2 rows, length is 3: data[1] and
		// data[2] are written, i hits 3 and breaks, and the for then stops. With no rows, length
		// is 1 and only the hint remains.
		for (int i = 1; i < data.length; i++) {
			while (cursor.moveToNext()) {
				data[i] = cursor.getString(cursor.getColumnIndex(columnName));
				i++;
				if (i == data.length) {
					break;
				}
			}
		}
		cursor.close();
		return data;
	}

	/**
	 * 提供给搜索端sprinner数据
	 */
	public String[] getDatasForCriteria() {
		// Works like getDatas, but the first entry means no restriction for a search instead of a
		// prompt to choose.
		String columnName = null;
		String hintStr = null;
		String language = MultiLanguages.getAppLanguage(Utils.getContext())
				.getLanguage();
		if ("zh".equals(language)) {
			columnName = "house_zh";
			hintStr = "不限";
		} else {
			columnName = "house_en";
			hintStr = "Unlimited";
		}
		String sql = "select " + columnName
				+ " from t_house order by house_id";
		Cursor cursor = db.rawQuery(sql, null);

		// 定义后台的数据
		String[] data = new String[cursor.getCount() + 1];

		data[0] = hintStr;// 首行为提示词
		for (int i = 1; i < data.length; i++) {
			while (cursor.moveToNext()) {
				data[i] = cursor.getString(cursor.getColumnIndex(columnName));
				i++;
				if (i == data.length) {
					break;
				}
			}
		}
		cursor.close();
		return data;
	}

	/**
	 * 根据房产id，查找房产名称
	 * 
	 * @param house_id
	 *            房产的ID号
	 * @return 房产名称
	 */
	public String getHouseStr(int house_id) {
		String columnName = null;
		// Id 0 short-circuits to the text "null", not a Java null; an id with no row returns "".
		if (house_id == 0) {
			return "null";
		}
		String houseStr = "";
		String language = MultiLanguages.getAppLanguage(Utils.getContext())
				.getLanguage();
		if ("zh".equals(language)) {
			columnName = "house_zh";
		} else {
			columnName = "house_en";
		}
		String sql = "select " + columnName
				+ " from t_house where house_id=?";
		// The id is a bound argument. The column name joined into the SQL can only be one of the
		// two constants above.
		Cursor cursor = db.rawQuery(sql, new String[] { house_id + "" });
		if (cursor.moveToNext()) {
			houseStr = cursor.getString(cursor.getColumnIndex(columnName));
		}
		cursor.close();
		return houseStr;
	}

	/**
	 * 提供所有的house_id
	 */
	public List<String> getAllHouseId() {
		List<String> houseIds = new ArrayList<String>();
		String sql = "select house_id from t_house";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			// Ids are converted to strings so they can go straight to delHouseForHouseId.
			houseIds.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return houseIds;
	}

	/**
	 * 清除房产表中根据house_id的那条数据
	 * 
	 * @param house_id
	 */
	public void delHouseForHouseId(String house_id) {
		// Deletes every row whose house_id matches the given text.
		db.delete("t_house", " house_id=?", new String[] { house_id });

	}

	/**
	 * 获取本地数据库中最大的id号
	 */
	public int getMaxValueId() {
		// max() returns a single row even when the table is empty, so moveToFirst always finds it.
		String sql = "select max(house_id) from t_house";
		Cursor cursor = db.rawQuery(sql, null);
		int t_house_value_id = 0;
		if (cursor.moveToFirst()) {
			t_house_value_id = cursor.getInt(0);
		}
		cursor.close();
		return t_house_value_id;
	}

	/**
	 * 获取，本地房产保存的最大时间
	 */
	public long getLastTime() {
		long time = 0;
		// Reads the text-bound edit_time values through getLong.
		String sql = "select max(edit_time) from t_house";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			time = cursor.getLong(0);
		}
		cursor.close();
		return time;
	}

	/**
	 * 刪除全部房产信息
	 * 
	 */
	public boolean reMoveAll() {
		// Returns true in all cases, because a failing execSQL throws instead.
		db.execSQL("delete from t_house");
		return true;
	}
}
