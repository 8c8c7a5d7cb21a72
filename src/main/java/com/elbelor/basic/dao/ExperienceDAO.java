/*
 * Reads and writes the t_experience table through one writable SQLite handle, opened when
 * getInstance first builds the single instance. Writes use replace: one row from named values in
 * add, or a batch in one transaction. Reads return Experience objects, id strings, or a picker
 * array whose names come from the Chinese or English column chosen by the app language. The
 * lookups by id differ on a miss: getExperienceForId returns an empty object, Findall with an id
 * returns null.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.Experience;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExperienceDAO {
	public static final int FLAG_DEFALT = 0; // 默认
	public static final int FLAG_ADD = 1; // 添加
	public static final int FLAG_EDIT = 2; // 修改
	public static final int FLAG_DEL = 3; // 删除
	public static final int FLAG_NetAddOrEdit = 4; // 从服务器更新下来

	/**
	 * Private lock object, used only for the singleton's double-checked creation.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Volatile, so the unlocked check in getInstance sees a fully built instance.
	 */
	public static volatile ExperienceDAO mInstance = null;


	/**
	 * These initializers run when getInstance constructs the instance, so that first call opens
	 * the writable database every method shares.
	 */
	private BasicDBHelper helper = BasicDBHelper.getInstance();
	private SQLiteDatabase db = helper.getWritableDatabase();

	public static ExperienceDAO getInstance() {
		if (null == mInstance) {
			synchronized (LOCK) {
				if (null == mInstance) {
					mInstance = new ExperienceDAO();
				}
			}
		}

		return mInstance;
	}



	/**
	 * Replace with named columns: a row clashing with a unique constraint is deleted, then this
	 * one is inserted.
	 */
	public void add(Experience info) {
		ContentValues values = new ContentValues();
		values.put("experience_id", info.getExperience_id());
		values.put("experience_zh", info.getExperience_zh());
		values.put("experience_en", info.getExperience_en());
		values.put("create_time", info.getCreate_time());
		values.put("edit_time", info.getEdit_time());
		db.replace("t_experience", "", values);
	}

	public void save(List<Experience> list) {
		// Seven positional columns: the first and fifth get null, and the rest take id, Chinese
		// name, English name, create time and edit time in that order.
		String sql = "replace into t_experience values(null,?,?,?,null,?,?)";
		SQLiteStatement stat = null;
		try {
			stat = db.compileStatement(sql);
			// One transaction covers the whole loop; bindString on a null value throws, which
			// skips setTransactionSuccessful so every row rolls back.
			db.beginTransaction();
			for (int i = 0; i < list.size(); i++) {
				Experience experience = list.get(i);
				stat.bindString(1, experience.getExperience_id()+"");
				stat.bindString(2, experience.getExperience_zh());
				stat.bindString(3, experience.getExperience_en());
				stat.bindString(4, experience.getCreate_time());
				stat.bindString(5, experience.getEdit_time());
				stat.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Only printed; the caller returns normally either way.
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (stat != null) {
				stat.close();
			}
		}

	}

	/** 查询所有 */
	public List<Experience> Findall() {
		// Reads only positions 1 to 3 (the id and the two names), leaving the times unset.
		List<Experience> experiences = new ArrayList<Experience>();
		Cursor cursor = db.rawQuery("select * from t_experience order by experience_id" , null);
		while (cursor.moveToNext()) {
			Experience info = new Experience();
			info.setExperience_id(Integer.parseInt(cursor.getString(1)));
			info.setExperience_zh(cursor.getString(2));
			info.setExperience_en(cursor.getString(3));
			experiences.add(info);
		}
		cursor.close();
		return experiences;
	}

	/** 根据id查询 */
	public Experience Findall(String experience_id) {
		// Returns null when nothing matches; if several rows match, the last one read wins.
		Experience info = null;
		Cursor cursor = db.rawQuery("select * from t_experience where experience_id = ? order by experience_id", new String[]{experience_id});
		while (cursor.moveToNext()) {
			info = new Experience();
			info.setExperience_id(Integer.parseInt(cursor.getString(1)));
			info.setExperience_zh(cursor.getString(2));
			info.setExperience_en(cursor.getString(3));
		}
		cursor.close();

		return info;
	}

	/**
	 * 获取这个表id的最大值
	 */
	public int getMaxValueId(){
		// One aggregate row comes back even on an empty table, with a NULL value there.
		int value = 0;
		String sql = "select max(experience_id) from t_experience";
		Cursor cursor = db.rawQuery(sql,null);
		if (cursor.moveToFirst()){
			value = cursor.getInt(0);
		}

		cursor.close();
		return value;
	}


	public void delExperienceForExperienceId(String experience_id){
		db.delete("t_experience"," experience_id=?",new String[]{experience_id});
	}


	/**
	 * Index 0 is a prompt and index k is the k-th row's name; without order by, row order is
	 * whatever SQLite returns, so for example two rows give [prompt, a, b].
	 */
	public String[] getDatas() {
		Locale locale = MultiLanguages.getAppLanguage(Utils.getContext());
		String language = locale.getLanguage();

		String col = null;
		String defalt = null;
		if ("zh".equals(language)) {
			col = "experience_zh";
			defalt = "请选择";
		} else {
			col = "experience_en";
			defalt = "select please";
		}

		String sql = "select "+col+" from t_experience";
		Cursor cursor = db.rawQuery(sql, null);
		int length = cursor.getCount();
		String[] arr = new String[length+1];
		arr[0] = defalt;
		int i=0;
		while (cursor.moveToNext()) {
			i++;
			arr[i] = cursor.getString(cursor.getColumnIndex(col));
		}
		cursor.close();
		return arr;
	}


	/**
	 * Never null: with no match, the new Experience is returned with its fields unset.
	 */
	public Experience getExperienceForId(int experience_id){
		Experience experience = new Experience();
		Cursor cursor = db.rawQuery("select * from t_experience where experience_id=?", new String[]{""+experience_id});
		if(cursor.moveToNext()){
			experience.setExperience_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("experience_id"))));
			experience.setExperience_zh(cursor.getString(cursor.getColumnIndex("experience_zh")));
			experience.setExperience_en(cursor.getString(cursor.getColumnIndex("experience_en")));
			experience.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
			experience.setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
		}
		cursor.close();
		return experience;
	}


	public List<String> getAllExperienceId(){
		List<String> experience_ids = new ArrayList<>();
		// Ids come back as decimal strings, in no set order.
		Cursor cursor = db.rawQuery("select experience_id from t_experience",null);
		while (cursor.moveToNext()){
			int experience_id = cursor.getInt(0);
			experience_ids.add(""+experience_id);
		}
		cursor.close();
		return experience_ids;
	}


	/**
	 * 返回表最后更新时间
	 */
	public long getLastTime() {
		long value = 0;
		String sql = "select max(edit_time) from t_experience";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			value = cursor.getLong(0);
		}
		cursor.close();
		return value;
	}

	/**
	 * 清除所有
	 * @return 布尔值
	 */
	public boolean reMoveAll() {
		// execSQL throws on failure, so true comes back whenever the method returns.
		db.execSQL("delete from t_experience");
		return true;
	}

}
