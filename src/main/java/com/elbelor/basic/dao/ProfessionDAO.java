/*
 * Accesses the t_profession table, whose rows carry a profession_id plus pid, mid and sid values,
 * through the shared writable database from BasicDBHelper. Rows are written singly or in batches.
 * They are read back filtered by pid and mid, by profession_id, or by sid to fetch the leading id
 * column. Name lookups pick profession_zh when the app language is "zh" and profession_en
 * otherwise, except getProfessionById, which always reads profession_zh. The singleton is the
 * usual access path, but the public constructor also lets callers build extra instances over the
 * helper's database.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.Profession;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfessionDAO {
	public static volatile ProfessionDAO mInstance = null;

	private BasicDBHelper helper = null;
	private SQLiteDatabase db = null;
	/**
	 * A private lock object for getInstance, so no outside code contends for this monitor.
	 */
	private static final Object LOCK = new Object();

	public ProfessionDAO() {
		// 初始化操作
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
		
	}

	public static ProfessionDAO getInstance() {
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new ProfessionDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Unlike the batch save, this does not put create_time or edit_time. A new or replacing row
	 * therefore gets the column defaults for them, and a replaced row loses its old times.
	 */
	public void add(Profession profession) {
		ContentValues values = new ContentValues();
		values.put("profession_id", profession.getProfession_id());
		values.put("pid", profession.getPid());
		values.put("mid", profession.getMid());
		values.put("sid", profession.getSid());
		values.put("profession_zh", profession.getProfession_zh());
		values.put("profession_en", profession.getProfession_en());
		db.replace("t_profession", "", values);
	}


	public void save(List<Profession> professions) {
		SQLiteStatement statement = null;
		try {
			// The row has nine columns in all: the leading null, then profession_id, pid, mid,
			// sid, both names and both times. The numbers are passed as text by concatenation.
			statement = db.compileStatement("replace into t_profession values(null,?,?,?,?,?,?,?,?)");
			db.beginTransaction();
			for (int i = 0; i < professions.size(); i++) {
				Profession profession = professions.get(i);
				statement.bindString(1, profession.getProfession_id()+"");
				statement.bindString(2, profession.getPid()+"");
				statement.bindString(3, profession.getMid()+"");
				statement.bindString(4, profession.getSid()+"");
				statement.bindString(5, profession.getProfession_zh());
				statement.bindString(6, profession.getProfession_en());
				statement.bindString(7, profession.getCreate_time());
				statement.bindString(8, profession.getEdit_time());
				statement.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The success flag is set only if every row executed, so any exception makes this roll
			// back the whole list.
			db.endTransaction();
			if (statement != null) {
				statement.close();
			}
		}
	}

	// ===============================database operation==============================================

	public void addProfession(List<Profession> list) {
		try {
			// A plain INSERT, not REPLACE, so a row clashing on a uniqueness constraint throws,
			// the catch prints it and the whole list is rolled back. profession_en and both times
			// are written as NULL.
			SQLiteStatement statement = db.compileStatement("insert into t_profession values(null, ?,?,?,?,?, null, null, null)");
			db.beginTransaction();
			for (Profession profession : list) {
				// The compiled statement keeps its bindings between executions, so every
				// placeholder is rebound for each element.
				statement.bindLong(1, profession.getProfession_id());
				statement.bindLong(2, profession.getPid());
				statement.bindLong(3, profession.getMid());
				statement.bindLong(4, profession.getSid());
				statement.bindString(5, profession.getProfession_zh());
				statement.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public ArrayList<Profession> queryProfession() {
		ArrayList<Profession> list = new ArrayList<Profession>();
		// Selects the rows whose pid and mid are both 0, in profession_id order.
		Cursor cursor = db.rawQuery("select * from t_profession where pid=? and mid=? order by profession_id", new String[]{"0", "0"});
		while (cursor.moveToNext()) {
			Profession pro = new Profession();
			// Columns are read by position, with index 0 being the leading column. Numeric columns
			// come back as text and are parsed, so a NULL there throws NumberFormatException.
			pro.setProfession_id(Integer.parseInt(cursor.getString(1)));
			pro.setPid(Integer.parseInt(cursor.getString(2)));
			pro.setMid(Integer.parseInt(cursor.getString(3)));
			pro.setSid(Integer.parseInt(cursor.getString(4)));
			pro.setProfession_zh(cursor.getString(5));
			pro.setProfession_en(cursor.getString(6));
			list.add(pro);
		}
		cursor.close();
		return list;
	}

	public ArrayList<Profession> queryProfession(String pid) {
		ArrayList<Profession> list = new ArrayList<Profession>();
		// Selects rows with the given pid and a mid of 0, in profession_id order.
		Cursor cursor = db.rawQuery("select * from t_profession where pid=? and mid=? order by profession_id", new String[]{pid, "0"});
		while (cursor.moveToNext()) {
			Profession pro = new Profession();
			pro.setProfession_id(Integer.parseInt(cursor.getString(1)));
			pro.setPid(Integer.parseInt(cursor.getString(2)));
			pro.setMid(Integer.parseInt(cursor.getString(3)));
			pro.setSid(Integer.parseInt(cursor.getString(4)));
			pro.setProfession_zh(cursor.getString(5));
			pro.setProfession_en(cursor.getString(6));
			list.add(pro);
		}
		cursor.close();
		return list;
	}

	public String getProfessionStr(int profession_id) {
		// An id of 0 returns the literal string "null", and an unmatched nonzero id returns an
		// empty string.
		if (profession_id == 0) return "null";
		Locale locale = MultiLanguages.getAppLanguage(Utils.getContext());
		String language = locale.getLanguage();
		String segment = null;
		if ("zh".equals(language)) {
			segment = "profession_zh";
		} else {
			segment = "profession_en";
		}
		String sql = "select " + segment + " from t_profession where profession_id=?";
		Cursor cursor = db.rawQuery(sql, new String[]{profession_id + ""});
		String result = "";
		if (cursor.moveToNext()) {
			result = cursor.getString(cursor.getColumnIndex(segment));
		}
		cursor.close();
		return result;
	}

	public String getProfessionById(String id) {
		Cursor cursor = db.rawQuery("select * from t_profession where profession_id=?", new String[]{id});
		String professionStr = "";
		if (cursor.moveToNext()) {
			// Always reads the Chinese name, whatever the app language.
			professionStr = cursor.getString(cursor.getColumnIndex("profession_zh"));
		}
		cursor.close();
		return professionStr;
	}

	public ArrayList<Profession> queryProfession(String pid, String mid) {
		ArrayList<Profession> list = new ArrayList<Profession>();
		// Both filters are caller values. Passing "0" and "0" returns the same rows as the
		// no-argument overload.
		Cursor cursor = db.rawQuery("select * from t_profession where pid=? and mid=? order by profession_id",
				new String[] { pid, mid });
		while (cursor.moveToNext()) {
			Profession pro = new Profession();
			pro.setProfession_id(Integer.parseInt(cursor.getString(1)));
			pro.setPid(Integer.parseInt(cursor.getString(2)));
			pro.setMid(Integer.parseInt(cursor.getString(3)));
			pro.setSid(Integer.parseInt(cursor.getString(4)));
			pro.setProfession_zh(cursor.getString(5));
			pro.setProfession_en(cursor.getString(6));
			list.add(pro);
		}
		cursor.close();
		return list;
	}

	public Profession getProfession(String profession) {
		Cursor cursor = db.rawQuery("select * from t_profession where profession_id = ? order by profession_id",
				new String[] { profession });
		// Always returns an object. On no match it keeps only what Profession's constructor sets,
		// and the ORDER BY is irrelevant for a single id.
		Profession pro = new Profession();
		if (cursor.moveToNext()) {
			pro.setProfession_id(Integer.parseInt(cursor.getString(1)));
			pro.setPid(Integer.parseInt(cursor.getString(2)));
			pro.setMid(Integer.parseInt(cursor.getString(3)));
			pro.setSid(Integer.parseInt(cursor.getString(4)));
			pro.setProfession_zh(cursor.getString(5));
			pro.setProfession_en(cursor.getString(6));
		}
		cursor.close();
		return pro;
	}

	public int getMaxValueId(){int max_id = 0;
		// One aggregate row is always returned, even on an empty table where the max is NULL.
		Cursor cursor = db.rawQuery("select max(profession_id) from t_profession", null);
		if(cursor.moveToFirst()){
			max_id = cursor.getInt(0);
		}
		cursor.close();
		return max_id;
	}

	public Profession queryAreaById(int profession_id) {
		// Reads by column name instead of position, and also fills create_time and edit_time,
		// which the positional readers skip. On no match the fields stay as constructed.
		Profession profession =new Profession();
		Cursor cursor = db.rawQuery("select * from t_profession where profession_id=?", new String[]{profession_id+""});
		if (cursor.moveToNext()) {
			profession.profession_id = cursor.getInt(cursor.getColumnIndex("profession_id"));
			profession.pid = cursor.getInt(cursor.getColumnIndex("pid"));
			profession.mid = cursor.getInt(cursor.getColumnIndex("mid"));
			profession.sid = cursor.getInt(cursor.getColumnIndex("sid"));
			profession.profession_zh = cursor.getString(cursor.getColumnIndex("profession_zh"));
			profession.profession_en = cursor.getString(cursor.getColumnIndex("profession_en"));
			profession.create_time = cursor.getString(cursor.getColumnIndex("create_time"));
			profession.edit_time = cursor.getString(cursor.getColumnIndex("edit_time"));
		}
		cursor.close();
		return profession;
	}

	public int getId(int profession_id) {
		int id = 0;
		// The argument is matched against sid, not profession_id, among rows with a nonzero pid.
		// The method returns the id column of the first such row, or 0 when none matches.
		Cursor cursor = db.rawQuery("select id from t_profession where sid=? and pid <> 0", new String[]{profession_id+""});
		if (cursor.moveToNext()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	public void delProfessionForProfessionId(String Profession_id) {
		db.delete("t_profession", " profession_id=?", new String[]{Profession_id});
	}

	public List<String> getAllProfessionId() {
		List<String> profession_ids = new ArrayList<String>();
		Cursor cursor = db.rawQuery("select profession_id from t_profession", null);
		while (cursor.moveToNext()) {
			// Ids are returned as decimal strings in no fixed order, since the query has no ORDER
			// BY.
			profession_ids.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return profession_ids;
	}

	public long getLastTime() {
		long time = 0;
		// Takes max(edit_time) over the stored values and reads the single aggregate row as a
		// long.
		Cursor cursor = db.rawQuery("select max(edit_time) from t_profession", null);
		if (cursor.moveToFirst()) {
			time = cursor.getLong(0);
		}
		cursor.close();
		return time;
	}

	public boolean reMoveAll(){
		// Always returns true, because execSQL throws on failure instead.
		db.execSQL("delete from t_profession");
		return true;
	}
}
