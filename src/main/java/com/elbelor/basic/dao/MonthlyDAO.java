/*
 * Keeps the monthly lookup table in the local SQLite database. Rows are written one at a time or
 * in a batch, read back as model objects, as localized label arrays with a leading extra entry, or
 * as single labels, and removed by id or all at once. One lazily built instance holds a writable
 * handle from the shared helper, so every method runs on that connection. Label readers check the
 * app language on each call, so a language change shows on the next read.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.Monthly;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MonthlyDAO {
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;
	private static volatile MonthlyDAO mInstance = null; // 声明一个实例
	// 私有化构造函数
	private MonthlyDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}
	// 判断实例是否存在，如果不存在则创建，否则直接返回
	public static MonthlyDAO getInstance() {
		if (mInstance == null) {
			// Locks on Object.class, the same lock the movie and music DAOs use, and checks again
			// inside so two racing threads build only one instance; volatile lets other threads
			// see the finished object.
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new MonthlyDAO();
				}
			}
		}
		return mInstance;
	}
	public void save(Monthly monthly) {
		ContentValues cv = new ContentValues();
		cv.put("monthly_id", monthly.getMonthly_id());
		cv.put("monthly_zh", monthly.getMonthly_zh());
		cv.put("monthly_en", monthly.getMonthly_en());
		cv.put("create_time", monthly.getCreate_time());
		cv.put("edit_time", monthly.getEdit_time());
		// Replace removes any row that breaks a uniqueness constraint before inserting, so saving
		// a row that already exists overwrites it instead of failing.
		db.replace("t_monthly", "", cv);
	}
	public void save(List<Monthly> list) {
		SQLiteStatement stat = null;
		try {
			// The leading null fills the table's first column, so the five bound values must match
			// the next columns in order: id, Chinese, English, create time, edit time.
			String sql = "replace into t_monthly values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			// All rows share one transaction: if any row throws, setTransactionSuccessful is
			// skipped and endTransaction rolls back the whole batch. The exception is only
			// printed, so the caller sees no failure.
			db.beginTransaction();
			for (int i = 0; i < list.size(); i++) {
				Monthly p = list.get(i);
				// All five indexes are bound again on each pass, so no value carries over from the
				// previous row; the id goes in as text.
				stat.bindString(1, p.getMonthly_id() + "");
				stat.bindString(2, p.getMonthly_zh());
				stat.bindString(3, p.getMonthly_en());
				stat.bindString(4, p.getCreate_time());
				stat.bindString(5, p.getEdit_time());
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

	public List<Monthly> findAll() {
		Cursor cursor = db.rawQuery("select * from t_monthly order by monthly_id", null);
		List<Monthly> list = new ArrayList<Monthly>();
		while (cursor.moveToNext()) {
			Monthly m = new Monthly();
			// The id is read as text and parsed, so a non-numeric value throws
			// NumberFormatException and ends the whole read.
			m.setMonthly_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("monthly_id"))));
			m.setMonthly_zh(cursor.getString(cursor.getColumnIndex("monthly_zh")));
			m.setMonthly_en(cursor.getString(cursor.getColumnIndex("monthly_en")));
			m.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
			m.setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
			list.add(m);
		}
		cursor.close();
		return list;
	}

	public String[] getDatas() {
		Locale locale = MultiLanguages.getAppLanguage(Utils.getContext());
		String lang = locale.getLanguage();
		String type = null;
		String mr = null;
		// "zh" picks the Chinese column and any other language the English one. The prompt uses the
		// same language.
		if ("zh".equals(lang)) {
			type = "monthly_zh";
			mr = "请选择";
		} else {
			type = "monthly_en";
			mr = "select please";
		}
		Cursor cursor = db.rawQuery("select " + type + " from t_monthly order by monthly_id", null);
		// The array has one slot more than the row count: slot 0 holds the prompt and labels fill
		// slots 1..n in id order. For example, 12 rows give 13 entries, and an empty table gives
		// only the prompt.
		String[] result = new String[cursor.getCount() + 1];
		result[0] = mr;
		int i = 0;
		while (cursor.moveToNext()) {
			i++;
			result[i] = cursor.getString(cursor.getColumnIndex(type));
		}
		cursor.close();
		return result;
	}
	public String[] getDatasForCriteria() {
		Locale locale = MultiLanguages.getAppLanguage(Utils.getContext());
		String lang = locale.getLanguage();
		String type = null;
		String mr = null;
		if ("zh".equals(lang)) {
			type = "monthly_zh";
			// Same layout as getDatas, but slot 0 is the no-filter choice, so index k-1 of the
			// rows sits at k.
			mr = "不限";
		} else {
			type = "monthly_en";
			mr = "Unlimited";
		}
		Cursor cursor = db.rawQuery("select " + type + " from t_monthly order by monthly_id", null);
		String[] result = new String[cursor.getCount() + 1];
		result[0] = mr;
		int i = 0;
		while (cursor.moveToNext()) {
			i++;
			result[i] = cursor.getString(cursor.getColumnIndex(type));
		}
		cursor.close();
		return result;
	}

	public String getMonthlyStr(int id) {
		if(id==0 ){
			// Id 0 returns the four-letter text "null", not a null reference, and the database is
			// not queried.
			return "null";
		}
		Locale locale = MultiLanguages.getAppLanguage(Utils.getContext());
		String lang = locale.getLanguage();
		String type = null;
		if ("zh".equals(lang)) {
			type = "monthly_zh";
		} else {
			type = "monthly_en";
		}
		Cursor cursor = db.rawQuery("select " + type + " from t_monthly where monthly_id=?", new String[]{id + ""});
		// An id with no row returns an empty string.
		String s = "";
		if (cursor.moveToNext()) {
			s = cursor.getString(cursor.getColumnIndex(type));
		}
		cursor.close();
		return s;
	}

	public List<String> getAllMonthlyId() {
		List<String> list = new ArrayList<String>();
		// There is no order by, so ids come back in SQLite's scan order, each as decimal text.
		Cursor cursor = db.rawQuery("select monthly_id from t_monthly", null);
		while (cursor.moveToNext()) {
			list.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return list;
	}
	public void delMonthlyForMonthlyId(String monthlyId) {
		db.delete("t_monthly", " monthly_id=?", new String[]{monthlyId});
	}

	public int getMaxValueId() {
		String sql_sel = "select max(monthly_id) from t_monthly";
		Cursor cursor = db.rawQuery(sql_sel, null);
		int monthlyId = 0;
		// On an empty table max() still returns one row holding NULL, so moveToFirst succeeds
		// either way.
		if (cursor.moveToFirst()) {
			monthlyId = cursor.getInt(0);
		}
		cursor.close();
		return monthlyId;
	}
	// 最近的编辑时间
	public long getLastTime() {
		String sql_sel = "select max(edit_time) from t_monthly";
		Cursor cursor = db.rawQuery(sql_sel, null);
		long lastTime =0;
		if (cursor.moveToFirst()) {
			lastTime = cursor.getLong(0);
		}
		cursor.close();
		return lastTime;
	}


	public boolean reMoveAll() {
		String sql_del = "delete from t_monthly";
		// execSQL throws on failure, so true is returned only after the delete completes.
		db.execSQL(sql_del);
		return true;
	}


	// 根据 monthly_id 查询
	public Monthly Findall(String cityId) {
		// Columns are read by position 1 to 3, after the first column that the batch insert fills
		// with null. Only the id and the two names are set, and the times stay unset. If several
		// rows match, the last one wins; if none match, the method returns null.
		Cursor cursor = db.rawQuery("select * from t_monthly where monthly_id = ?",new String[]{cityId});
		Monthly m = null;
		while (cursor.moveToNext()) {
			 m = new Monthly();
			m.setMonthly_id(cursor.getInt(1));
			m.setMonthly_zh(cursor.getString(2));
			m.setMonthly_en(cursor.getString(3));
		}
		cursor.close();
		return m;
	}
}
