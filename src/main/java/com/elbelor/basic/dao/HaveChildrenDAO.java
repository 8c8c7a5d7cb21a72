/*
 * Stores and reads the children-status lookup rows in the local SQLite table t_havechildren, each
 * holding an id, a Chinese label, an English label and create and edit times. One lazily built
 * instance holds a single writable database handle that every method uses. Rows are written one at
 * a time through db.replace or as a batch inside one transaction. They are read back as model
 * objects, as spinner label arrays whose first entry is a hint, or as one label for an id. The app
 * language picks the _zh or _en column on each call.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.HaveChildren;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class HaveChildrenDAO {
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;
	/**
	 * volatile so that a thread reading a non-null instance also sees the fields the constructor
	 * set.
	 */
	private static volatile HaveChildrenDAO mInstance = null;

	/**
	 * The writable database is opened once here and the handle stays with the singleton for its
	 * whole life.
	 */
	private HaveChildrenDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	public static HaveChildrenDAO getInstance() {
		if (mInstance == null) {
			// Double-checked locking on Object.class, the same monitor HouseDAO and HouseWordDAO
			// lock on, so their first creations contend with this one.
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new HaveChildrenDAO();
				}
			}
		}
		return mInstance;
	}

	public void save(HaveChildren hc) {
		ContentValues values = new ContentValues();
		values.put("children_id", hc.getChildren_id());
		values.put("children_zh", hc.getChildren_zh());
		values.put("children_en",hc.getChildren_en());
		values.put("create_time", hc.getCreate_time());
		values.put("edit_time", hc.getEdit_time());
		// REPLACE deletes any row that clashes on a unique constraint before inserting, so an id
		// the schema keeps unique is overwritten rather than duplicated.
		db.replace("t_havechildren", "", values);
	}

	/**
	 * 根据id批量替换子女情况
	 * 
	 * @param haveChildrenList
	 */
	public void save(List<HaveChildren> haveChildrenList) {
		SQLiteStatement stat = null;
		try {
			// Six columns: the first is bound to null and the other five follow in the order of
			// the bind calls below.
			String sql = "replace into t_havechildren values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);

			db.beginTransaction();
			for (int i = 0; i < haveChildrenList.size(); i++) {
				HaveChildren hc = haveChildrenList.get(i);
				// The id is bound as text, and findAll turns it back into an int with
				// Integer.parseInt.
				stat.bindString(1, hc.getChildren_id() + "");
				stat.bindString(2, hc.getChildren_zh());
				stat.bindString(3, hc.getChildren_en());
				stat.bindString(4, hc.getCreate_time());
				stat.bindString(5, hc.getEdit_time());
				stat.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (stat != null) {
				stat.close();
			}
		}
	}

	/**
	 * 查询本地所有的子女情况
	 */
	public List<HaveChildren> findAll() {
		String sql = "select * from t_havechildren order by children_id";
		Cursor cursor = db.rawQuery(sql, null);
		List<HaveChildren> haveChildrenList = new ArrayList<HaveChildren>();
		HaveChildren haveChildren = null;
		while (cursor.moveToNext()) {
			haveChildren = new HaveChildren();
			// A stored id that is not a plain integer makes parseInt throw NumberFormatException
			// out of this method.
			haveChildren.setChildren_id(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("children_id"))));
			haveChildren.setChildren_zh(cursor.getString(cursor
					.getColumnIndex("children_zh")));
			haveChildren.setChildren_en(cursor.getString(cursor
					.getColumnIndex("children_en")));
			haveChildren.setCreate_time(cursor.getString(cursor
					.getColumnIndex("create_time")));
			haveChildren.setEdit_time(cursor.getString(cursor
					.getColumnIndex("edit_time")));
			haveChildrenList.add(haveChildren);
		}
		cursor.close();
		return haveChildrenList;
	}

	/**
	 * 给Spinner控件提供数据
	 */
	public String[] getDatas() {
		String columnName = null;
		String hintStr = null;
		String language = MultiLanguages.getAppLanguage(Utils.getContext())
				.getLanguage();
		// Only the exact code "zh" picks the Chinese column and hint; every other language gets
		// the English ones.
		if ("zh".equals(language)) {
			columnName = "children_zh";
			hintStr = "请选择";
		} else {
			columnName = "children_en";
			hintStr = "select please";
		}
		String sql = "select " + columnName
				+ " from t_havechildren order by children_id";
		Cursor cursor = db.rawQuery(sql, null);

		// 定义后台的数据
		String[] data = new String[cursor.getCount() + 1];

		data[0] = hintStr;// 首行为提示词
		// The inner while does the filling. With 3 rows, data has length 4: slots 1 to 3 are
		// written, i reaches 4 and the loop breaks, and the for's own i++ then ends the outer
		// loop. An empty table gives length 1, so only the hint is returned.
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

		// Builds the same array as getDatas, but its first entry means no filter instead of asking
		// the user to choose.
		String columnName = null;
		String hintStr = null;
		String language = MultiLanguages.getAppLanguage(Utils.getContext())
				.getLanguage();
		if ("zh".equals(language)) {
			columnName = "children_zh";
			hintStr = "不限";
		} else {
			columnName = "children_en";
			hintStr = "Unlimited";
		}
		String sql = "select " + columnName
				+ " from t_havechildren order by children_id";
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
	 * 根据子女情况id，查找子女情况名称
	 * 
	 * @param children_id
	 *            子女情况的ID号
	 * @return 子女情况名称
	 */
	public String getHaveChildrenStr(int children_id) {
		String columnName = null;
		String haveChildrenStr = "";
		// Id 0 returns the four-letter text "null", not a Java null. An id with no row returns the
		// empty string set above.
		if (children_id == 0) {
			return "null";
		}
		String language = MultiLanguages.getAppLanguage(Utils.getContext())
				.getLanguage();
		if ("zh".equals(language)) {
			columnName = "children_zh";
		} else {
			columnName = "children_en";
		}
		String sql = "select " + columnName
				+ " from t_havechildren where children_id=?";
		// The id is passed as a bound argument. Only the column name, always one of the two fixed
		// values above, is joined into the SQL.
		Cursor cursor = db.rawQuery(sql, new String[] { children_id + "" });
		if (cursor.moveToNext()) {
			haveChildrenStr = cursor.getString(cursor
					.getColumnIndex(columnName));
		}
		cursor.close();
		return haveChildrenStr;
	}

	/**
	 * 提供所有的children_id
	 */
	public List<String> getAllChildRenId() {
		List<String> haveChildRenIds = new ArrayList<String>();
		String sql = "select children_id from t_havechildren";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			// Each id becomes a string, the type delChildRenForChildRenId takes.
			haveChildRenIds.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return haveChildRenIds;
	}

	/**
	 * 清除子女情况表中根据children_id的那条数据
	 * 
	 * @param children_id
	 */
	public void delChildRenForChildRenId(String children_id) {
		db.delete("t_havechildren", " children_id=?",
				new String[] { children_id });
	}

	/**
	 * 获取本地数据库中最大的id号
	 */
	public int getMaxValueId() {
		// An aggregate query yields one row even on an empty table, so moveToFirst succeeds and
		// the value comes from getInt on max().
		String sql = "select max(children_id) from t_havechildren";
		Cursor cursor = db.rawQuery(sql, null);
		int t_havechildren_value_id = 0;
		if (cursor.moveToFirst()) {
			t_havechildren_value_id = cursor.getInt(0);
		}
		cursor.close();
		return t_havechildren_value_id;
	}

	/**
	 * 获取，本地子女情况保存的最大时间
	 */
	public long getLastTime() {
		long time = 0;
		// edit_time is bound as text by the batch save and read back here with getLong.
		String sql = "select max(edit_time) from t_havechildren";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			time = cursor.getLong(0);
		}
		cursor.close();
		return time;
	}

	/**
	 * 刪除全部子女信息
	 * 
	 */
	public boolean reMoveAll() {
		// Always returns true, because a failing execSQL throws instead of returning.
		db.execSQL("delete from t_havechildren");
		return true;
	}
}
