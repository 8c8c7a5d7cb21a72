/*
 * Keeps the movie lookup table in the local SQLite database, through the same singleton handle
 * pattern as the other lookup DAOs. Rows go in singly or as one transactional batch. They come out
 * as model lists, as label arrays in the app's language with or without a leading no-filter entry,
 * or as one label by id. Rows can be deleted by id or all at once.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.Movie;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MovieDAO {
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;
	private static volatile MovieDAO mInstance = null; // 声明一个实例
	// 声明为私有构造函数
	private MovieDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}
	// 判断实例是否存在，如果不存在则创建，否则直接返回
	public static MovieDAO getInstance() {
		if (mInstance == null) {
			// Double-checked locking: the outer test avoids the lock once the instance exists, and
			// the inner test stops a second thread from building another instance after waiting.
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new MovieDAO();
				}
			}
		}
		return mInstance;
	}
	public void save(Movie movie) {
		ContentValues cv = new ContentValues();
		cv.put("movie_id", movie.getMovie_id());
		cv.put("movie_zh", movie.getMovie_zh());
		cv.put("movie_en", movie.getMovie_en());
		cv.put("create_time", movie.getCreate_time());
		cv.put("edit_time", movie.getEdit_time());
		// Writes the named columns only, so the table's first column is left to its default.
		db.replace("t_movie", "", cv);
	}
	public void save(List<Movie> list) {
		SQLiteStatement stat = null;
		try {
			// Compiled once and reused for each row, which makes large batches cheaper than
			// calling replace per row.
			String sql = "replace into t_movie values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			// Begun after compiling, so a compile failure skips begin while finally still calls
			// endTransaction.
			db.beginTransaction();
			for (int i = 0; i < list.size(); i++) {
				Movie p = list.get(i);
				stat.bindString(1, p.getMovie_id() + "");
				stat.bindString(2, p.getMovie_zh());
				stat.bindString(3, p.getMovie_en());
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
		// max() gives a single row, so the order by clause does not change the result.
		String sql_sel = "select max(movie_id) from t_movie order by movie_id";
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
		// "zh" selects the Chinese column; any other language uses the English one.
		if ("zh".equals(lang)) {
			type="movie_zh";
		} else {
			type="movie_en";
		}
		Cursor cursor = db.rawQuery("select " + type + " from t_movie order by movie_id", null);
		// Unlike getDatasForCriteria, there is no extra entry: the array length equals the row
		// count, and label k sits at index k.
		String[] result = new String[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			result[i] = cursor.getString(cursor.getColumnIndex(type));
			i++;
		}
		cursor.close();
		return result;
	}
	public List<Movie> getMovies() {
		Cursor cursor = db.rawQuery("select * from t_movie order by movie_id", null);
		List<Movie> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			Movie m = new Movie();
			// The id is read straight as an int here, while the monthly DAO parses it from text.
			m.setMovie_id(cursor.getInt(cursor.getColumnIndex("movie_id")));
			m.setMovie_zh(cursor.getString(cursor.getColumnIndex("movie_zh")));
			m.setMovie_en(cursor.getString(cursor.getColumnIndex("movie_en")));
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
			type="movie_zh";
			mr="不限";
		} else {
			type="movie_en";
			mr="Unlimited";
		}
		Cursor cursor = db.rawQuery("select " + type + " from t_movie order by movie_id", null);
		// Slot 0 is the no-filter entry in the current language, and labels follow from slot 1.
		// For example, 5 movies give 6 entries.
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

	public String getMovieStr(String id) {
		Locale locale = MultiLanguages.getAppLanguage(Utils.getContext());
		String lang = locale.getLanguage();
		String type=null;
		if ("zh".equals(lang)) {
			type="movie_zh";
		} else {
			type="movie_en";
		}
		Cursor cursor = db.rawQuery("select "+type+" from t_movie where movie_id=?",new String[]{id});
		// Returns an empty string when no movie has this id.
		String s="";
		if (cursor.moveToNext()) {
			s = cursor.getString(cursor.getColumnIndex(type));
		}
		cursor.close();
		return s;
	}


	public List<String> getAllMovieId() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = db.rawQuery("select movie_id from t_movie", null);
		while (cursor.moveToNext()) {
			list.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return list;
	}
	public void delMovieForMovieId(String movieId) {
		// Deleting an id that is not present changes nothing.
		db.delete("t_movie", " movie_id=?", new String[]{movieId});
	}



	public long getLastTime() {
		String sql_sel = "select max(edit_time) from t_movie";
		Cursor cursor = db.rawQuery(sql_sel, null);
		long lastTime =0;
		// If the table is empty, max() still returns one NULL row, so moveToFirst always finds a
		// row.
		if (cursor.moveToFirst()) {
			lastTime = cursor.getLong(0);
		}
		cursor.close();
		return lastTime;
	}

	public boolean reMoveAll() {
		String sql_del = "delete from t_movie";
		db.execSQL(sql_del);
		return true;
	}

	//获取表中所有数据
	public List<Movie> Findall() {
		List<Movie> list = new ArrayList<>();
		// Rows come back in scan order, not sorted by id, which differs from getMovies.
		Cursor cursor = db.rawQuery("select * from t_movie", null);
		while (cursor.moveToNext()) {
			Movie m = new Movie();
			// Position 1 is movie_id because column 0 is the extra column that the batch save
			// fills with null; create and edit times are not read.
			m.setMovie_id(cursor.getInt(1));
			m.setMovie_zh(cursor.getString(2));
			m.setMovie_en(cursor.getString(3));
			list.add(m);
		}
		cursor.close();
		return list;
	}

	// 根据 movie_id 查询
	public Movie Findall(int movieid) {
		// The int is joined into the SQL text, which works because an int can only render as
		// digits. If several rows match, the last one is kept; if none match, the method returns
		// null.
		Cursor cursor = db.rawQuery("select * from t_movie where movie_id ="+movieid, null);
		Movie m = null;
		while (cursor.moveToNext()) {
			m = new Movie();
			m.setMovie_id(cursor.getInt(1));
			m.setMovie_zh(cursor.getString(2));
			m.setMovie_en(cursor.getString(3));
		}
		cursor.close();
		return m;
	}
}
