/*
 * Keeps the music lookup table in the local SQLite database, using one shared instance that holds
 * a writable handle from the helper. Writes replace rows singly or in one transaction. Reads
 * return full model lists, label arrays in the app's current language (one plain, one prefixed by
 * a no-filter entry), or a single label by id. Deletes work by id or clear the whole table.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.Music;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MusicDAO {
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;
	private static volatile MusicDAO mInstance = null; // 声明一个实例
	// 私有化构造函数
	private MusicDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}
	// 判断实例是否存在，如果不存在则创建，否则直接返回
	public static MusicDAO getInstance() {
		if (mInstance == null) {
			// The lock is Object.class, shared with the movie and monthly DAOs, so their first
			// creations wait on each other; the second null check keeps the result at one
			// instance.
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new MusicDAO();
				}
			}
		}
		return mInstance;
	}
	public void save(Music music) {
		ContentValues cv = new ContentValues();
		cv.put("music_id", music.getMusic_id());
		cv.put("music_zh", music.getMusic_zh());
		cv.put("music_en", music.getMusic_en());
		cv.put("create_time", music.getCreate_time());
		cv.put("edit_time", music.getEdit_time());
		// A row that breaks a uniqueness constraint is removed first, so saving the same row twice
		// leaves one row.
		db.replace("t_music", "", cv);
	}
	public void save(List<Music> list) {
		SQLiteStatement stat = null;
		try {
			// The leading null covers the first column, so the bound values go to the next five
			// columns in declared order.
			String sql = "replace into t_music values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			// Wrapping the loop in one transaction makes the batch all-or-nothing; a failure rolls
			// back earlier rows and is only printed.
			db.beginTransaction();
			for (int i = 0; i < list.size(); i++) {
				Music p = list.get(i);
				// The id is bound as text through string concatenation, and SQLite applies the
				// column's type affinity on insert.
				stat.bindString(1, p.getMusic_id() + "");
				stat.bindString(2, p.getMusic_zh());
				stat.bindString(3, p.getMusic_en());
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
	public int getMaxValueId() {
		// The order by clause has no effect, since max() returns exactly one row.
		String sql_sel = "select max(music_id) from t_music order by music_id";
		Cursor cursor = db.rawQuery(sql_sel, null);
		int userId = 0;
		if (cursor.moveToFirst()) {
			userId = cursor.getInt(0);
		}
		cursor.close();
		return userId;
	}

	public String[] getDatas() {
		Locale locale = MultiLanguages.getAppLanguage(Utils.getContext());
		String lang = locale.getLanguage();
		String type=null;
		// "zh" maps to music_zh; every other language uses music_en.
		if ("zh".equals(lang)) {
			type="music_zh";
		} else {
			type="music_en";
		}
		Cursor cursor = db.rawQuery("select " + type + " from t_music order by music_id", null);
		// The array length equals the row count, with no prompt slot, so an empty table yields an
		// empty array.
		String[] result = new String[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			result[i] = cursor.getString(cursor.getColumnIndex(type));
			i++;
		}
		cursor.close();
		return result;
	}
	public List<Music> getMusics() {
		Cursor cursor = db.rawQuery("select * from t_music order by music_id", null);
		List<Music> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			Music m = new Music();
			// Columns are looked up by name, so this read does not depend on column order, unlike
			// Findall.
			m.setMusic_id(cursor.getInt(cursor.getColumnIndex("music_id")));
			m.setMusic_zh(cursor.getString(cursor.getColumnIndex("music_zh")));
			m.setMusic_en(cursor.getString(cursor.getColumnIndex("music_en")));
			m.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
			m.setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
			list.add(m);
		}
		cursor.close();
		return list;
	}

	public String[] getDatasForCriteria() {
		Locale locale = MultiLanguages.getAppLanguage(Utils.getContext());
		String lang = locale.getLanguage();
		String type=null;
		String mr=null;
		if ("zh".equals(lang)) {
			type="music_zh";
			mr="不限";
		} else {
			type="music_en";
			mr="Unlimited";
		}
		Cursor cursor = db.rawQuery("select " + type + " from t_music order by music_id", null);
		// One extra slot: index 0 is the no-filter entry and labels start at 1. For example, 8
		// tracks give 9 entries.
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

	public String getMusicStr(String id) {
		Locale locale = MultiLanguages.getAppLanguage(Utils.getContext());
		String lang = locale.getLanguage();
		String type=null;
		if ("zh".equals(lang)) {
			type="music_zh";
		} else {
			type="music_en";
		}
		Cursor cursor = db.rawQuery("select "+type+" from t_music where music_id=?",new String[]{id});
		// A missing id leaves the empty string as the result.
		String s="";
		if (cursor.moveToNext()) {
			s = cursor.getString(cursor.getColumnIndex(type));
		}
		cursor.close();
		return s;
	}


	public List<String> getAllMusicId() {
		List<String> list = new ArrayList<String>();
		// Unordered, and each int id is converted to text for the caller.
		Cursor cursor = db.rawQuery("select music_id from t_music", null);
		while (cursor.moveToNext()) {
			list.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return list;
	}
	public void delMusicForMusicId(String musicId) {
		db.delete("t_music", " music_id=?", new String[]{musicId});
	}



	public long getLastTime() {
		String sql_sel = "select max(edit_time) from t_music";
		Cursor cursor = db.rawQuery(sql_sel, null);
		long lastTime =0;
		// An empty table gives one NULL row, so a row is always present to read.
		if (cursor.moveToFirst()) {
			lastTime = cursor.getLong(0);
		}
		cursor.close();
		return lastTime;
	}

	public boolean reMoveAll() {
		String sql_del = "delete from t_music";
		// Returns true only after execSQL completes, because a failed delete throws instead.
		db.execSQL(sql_del);
		return true;
	}

	//获取表中所有数据
	public List<Music> Findall() {
		List<Music> list = new ArrayList<>();
		// No order by, so the list follows SQLite's scan order rather than id order.
		Cursor cursor = db.rawQuery("select * from t_music", null);
		while (cursor.moveToNext()) {
			Music m = new Music();
			// Reads by position, skipping column 0, and fills only the id and the two names.
			m.setMusic_id(cursor.getInt(1));
			m.setMusic_zh(cursor.getString(2));
			m.setMusic_en(cursor.getString(3));
			list.add(m);
		}
		cursor.close();
		return list;
	}

	// 根据 music_id 查询
	public Music Findall(int musicid) {
		// The int id is appended directly to the SQL. If several rows match, the last one replaces
		// earlier ones; if none match, the method returns null.
		Cursor cursor = db.rawQuery("select * from t_music where music_id ="+musicid, null);
		Music m = null;
		while (cursor.moveToNext()) {
			m = new Music();
			m.setMusic_id(cursor.getInt(1));
			m.setMusic_zh(cursor.getString(2));
			m.setMusic_en(cursor.getString(3));
		}
		cursor.close();
		return m;
	}
}
