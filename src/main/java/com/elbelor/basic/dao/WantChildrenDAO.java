/*
 * Keeps the want-children lookup table (id, Chinese and English names, create and edit times) in
 * the BasicDBHelper database, through a single lazily created instance holding one writable
 * connection. Rows are written with REPLACE, either singly or in one transaction, and read back
 * with name-based column lookup, ordered by wantChildren_id where an order is given. The app
 * language picks the Chinese column for "zh" and the English one otherwise. That choice applies
 * both to the picker lists, which put a localized first entry ahead of the names, and to single-id
 * lookups. getMaxValueId and getLastTime give the largest stored id and edit time.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.WantChildren;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class WantChildrenDAO {

	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	/**
	 * volatile makes the unlocked first check in getInstance see a fully built object.
	 */
	private static volatile WantChildrenDAO mInstance;

	private WantChildrenDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	public static WantChildrenDAO getInstance() {
		if (null == mInstance) {
			// Locks on the Object class monitor, the same one TemperDAO and VideoTypeDAO use.
			synchronized (Object.class) {
				if (null == mInstance) {
					mInstance = new WantChildrenDAO();
				}
			}
		}
		return mInstance;
	}

	public void save(WantChildren wantChildren) {
		ContentValues cv = new ContentValues();
		cv.put("wantChildren_id", wantChildren.getWantChildren_id());
		cv.put("wantChildren_zh", wantChildren.getWantChildren_zh());
		cv.put("wantChildren_en", wantChildren.getWantChildren_en());
		cv.put("create_time", wantChildren.getCreate_time());
		cv.put("edit_time", wantChildren.getEdit_time());
		// REPLACE lets a row that breaks a uniqueness constraint overwrite the old one.
		db.replace("t_want_children", "", cv);
	}

	public void save(List<WantChildren> wantChildrens) {
		SQLiteStatement stat = null;
		try {
			// null fills the first column, then the five bound values follow in table column
			// order, so the bind order below must follow the table layout.
			stat = db
					.compileStatement("replace into t_want_children values(null,?,?,?,?,?)");
			db.beginTransaction();
			for (int i = 0; i < wantChildrens.size(); i++) {
				WantChildren wantChildren = wantChildrens.get(i);
				// The id is bound as text. A null name or time makes bindString throw, and the
				// catch only prints it, leaving the batch rolled back.
				stat.bindString(1, "" + wantChildren.getWantChildren_id());
				stat.bindString(2, wantChildren.getWantChildren_zh());
				stat.bindString(3, wantChildren.getWantChildren_en());
				stat.bindString(4,wantChildren.getCreate_time());
				stat.bindString(5,wantChildren.getEdit_time());
				stat.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Commits only when setTransactionSuccessful ran; the statement is closed after the
			// transaction ends.
			db.endTransaction();
			if (stat != null) {
				stat.close();
			}
		}
	}

	public List<WantChildren> findAll() {
		List<WantChildren> wantChildren = new ArrayList<WantChildren>();
		String order = "select * from t_want_children order by wantChildren_id";
		Cursor cs = db.rawQuery(order, null);
		while (cs.moveToNext()) {
			WantChildren wantChildrens = new WantChildren();
			// The id is read as text and parsed, so a NULL or non-numeric value throws
			// NumberFormatException and aborts the whole list.
			wantChildrens.setWantChildren_id(Integer.parseInt(cs.getString(cs
					.getColumnIndex("wantChildren_id"))));
			wantChildrens.setWantChildren_zh(cs.getString(cs
					.getColumnIndex("wantChildren_zh")));
			wantChildrens.setWantChildren_en(cs.getString(cs
					.getColumnIndex("wantChildren_en")));
			wantChildrens.setCreate_time(cs.getString(cs
					.getColumnIndex("create_time")));
			wantChildrens.setEdit_time(cs.getString(cs
					.getColumnIndex("edit_time")));
			wantChildren.add(wantChildrens);
		}
		cs.close();
		return wantChildren;
	}

	public String[] getDatas() {

		String locale = MultiLanguages.getAppLanguage(Utils.getContext())
				.getLanguage();

		String wantChildrenField = null;
		String laguageStr = null;

		if ("zh".equals(locale)) {
			wantChildrenField = "wantChildren_zh";
			laguageStr = "请选择";
		} else {
			wantChildrenField = "wantChildren_en";
			laguageStr = "select please";
		}

		String sql = "select " + wantChildrenField
				+ " from t_want_children order by wantChildren_id";
		Cursor cursor = db.rawQuery(sql, null);
		// Index 0 holds the prompt: three rows give [prompt, first, second, third], and an empty
		// table gives just [prompt].
		String[] datas = new String[cursor.getCount() + 1];
		datas[0] = laguageStr;
		int i = 0;
		while (cursor.moveToNext()) {
			i++;
			datas[i] = cursor.getString(cursor
					.getColumnIndex(wantChildrenField));
		}
		cursor.close();
		return datas;
	}

	// 获取用于选择界面显示的数据
	public String[] getDatasForCriteria() {

		String locale = MultiLanguages.getAppLanguage(Utils.getContext())
				.getLanguage();

		String wantChildrenField = null;
		String laguageStr = null;

		if ("zh".equals(locale)) {
			wantChildrenField = "wantChildren_zh";
			laguageStr = "不限";
		} else {
			wantChildrenField = "wantChildren_en";
			laguageStr = "Unlimited";
		}

		String sql = "select " + wantChildrenField
				+ " from t_want_children order by wantChildren_id";
		Cursor cursor = db.rawQuery(sql, null);
		// Same layout as getDatas, with an "unlimited" entry at index 0 for filter screens.
		String[] datas = new String[cursor.getCount() + 1];
		datas[0] = laguageStr;
		int i = 0;
		while (cursor.moveToNext()) {
			i++;
			datas[i] = cursor.getString(cursor
					.getColumnIndex(wantChildrenField));
		}
		cursor.close();
		return datas;
	}

	public String getWantChildrenStr(int wantChildren_id) {
		String str = "";
		// An id of 0 returns the literal text "null" without a query; an id with no row returns
		// "".
		if (wantChildren_id == 0) {
			return "null";
		} else {
			String locale = MultiLanguages.getAppLanguage(Utils.getContext())
					.getLanguage();
			String wantChildrenField = null;
			if ("zh".equals(locale)) {
				wantChildrenField = "wantChildren_zh";
			} else {
				wantChildrenField = "wantChildren_en";
			}

			String sql = "select " + wantChildrenField
					+ " from t_want_children where wantChildren_id=?";
			Cursor cursor = db.rawQuery(sql, new String[] { ""
					+ wantChildren_id });
			if (cursor.moveToNext()) {
				str = cursor.getString(cursor
						.getColumnIndex(wantChildrenField));
			}
			cursor.close();
		}

		return str;
	}

	public WantChildren getWantChildrenForId(int wantChildren_id) {
		// Never returns null: with no matching row the caller gets an empty WantChildren, and only
		// the first match is read.
		WantChildren wantChildrens = new WantChildren();
		Cursor cs = db
				.rawQuery(
						"select * from t_want_children where wantChildren_id=?",
						new String[] { "" + wantChildren_id });
		if (cs.moveToNext()) {
			wantChildrens
					.setWantChildren_id(Integer.parseInt(cs.getString(cs
							.getColumnIndex("wantChildren_id"))));
			wantChildrens.setWantChildren_zh(cs.getString(cs
					.getColumnIndex("wantChildren_zh")));
			wantChildrens.setWantChildren_en(cs.getString(cs
					.getColumnIndex("wantChildren_en")));
			wantChildrens.setCreate_time(cs.getString(cs
					.getColumnIndex("create_time")));
			wantChildrens.setEdit_time(cs.getString(cs
					.getColumnIndex("edit_time")));
		}
		cs.close();
		return wantChildrens;
	}

	public List<String> getAllWantChildrenId() {
		List<String> wantChildrenList = new ArrayList<String>();
		// Ordered by id, unlike the id readers in SportDAO and TemperDAO; each id becomes a string
		// to suit the delete method below.
		Cursor cursor = db
				.rawQuery(
						"select wantChildren_id from t_want_children order by wantChildren_id",
						null);
		while (cursor.moveToNext()) {
			wantChildrenList.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return wantChildrenList;
	}

	public void delWantChildrenForWantChildrenId(String wantChildren_id) {
		db.delete("t_want_children", " wantChildren_id=?",
				new String[] { wantChildren_id });
	}

	public int getMaxValueId() {
		int wantChildren_id = 0;
		// On an empty table max() yields one NULL row, which getInt reads as 0.
		Cursor cursor = db.rawQuery(
				"select max(wantChildren_id) from t_want_children", null);
		if (cursor.moveToFirst()) {
			wantChildren_id = cursor.getInt(0);
		}
		cursor.close();
		return wantChildren_id;
	}

	public long getLastTime() {
		long editTime = 0;
		Cursor cursor = db.rawQuery(
				"select max(edit_time) from t_want_children", null);
		if (cursor.moveToFirst()) {
			// Reads the largest edit_time as a long; an empty table gives 0.
			editTime = cursor.getLong(0);
		}
		cursor.close();
		return editTime;
	}

	public boolean reMoveAll() {
		// Always returns true; a failure comes out as an exception from execSQL.
		db.execSQL("delete from t_want_children");
		return true;
	}

}
