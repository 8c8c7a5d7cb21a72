/*
 * Stores rows of an id, a Chinese text, an English text and two timestamps in table t_how_marital,
 * and turns them into picker and label data. A single lazily built instance holds the writable
 * database taken from BasicDBHelper in its constructor, and every method runs on that one handle.
 * The save methods write rows with REPLACE, while findAll and the getDatas variants read them back
 * in how_marital_id order. Methods that show text pick the _zh or _en column from the app language
 * on each call, so a language switch takes effect on the next call.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.HowMarital;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class HowMaritalDAO {
	/**
	 * Opened once in the constructor and reused by every method; nothing in this class closes it.
	 */
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;
	
	/**
	 * volatile, so a thread that sees a non-null value in the unlocked check also sees the fully
	 * constructed instance.
	 */
	private volatile static HowMaritalDAO mInstance = null;

	private HowMaritalDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * Double-checked lazy creation. The lock is Object.class, which is shared with every class
	 * that synchronizes on it, including the other DAOs here.
	 */
	public static HowMaritalDAO getInstance() {
		if (mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new HowMaritalDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Writes by column name, so column order does not matter here. REPLACE removes any row that
	 * clashes on a unique constraint and inserts the new one; otherwise it simply inserts.
	 */
	public void save(HowMarital howMarital){
		ContentValues cv=new ContentValues();
		cv.put("how_marital_id", howMarital.getHow_marital_id());
		cv.put("how_marital_zh", howMarital.getHow_marital_zh());
		cv.put("how_marital_en", howMarital.getHow_marital_en());
		cv.put("create_time", howMarital.getCreate_time());
		cv.put("edit_time", howMarital.getEdit_time());
		db.replace("t_how_marital", "", cv);
	}
	public void save(List<HowMarital> list){
		SQLiteStatement statement = null;
		try {
			// Compiled once and rebound for each item. The first column gets null, and the five
			// placeholders fill the rest in table order, so this depends on the columns being laid
			// out as id, zh, en, create_time, edit_time.
			statement = db.compileStatement("replace into t_how_marital values(null,?,?,?,?,?)");
			db.beginTransaction();
			for (int i=0;i<list.size();i++) {
				HowMarital howMarital=list.get(i) ;
				statement.bindString(1, ""+howMarital.getHow_marital_id());
				// bindString throws on a null value. The catch below then runs without
				// setTransactionSuccessful, so none of the batch is kept.
				statement.bindString(2, howMarital.getHow_marital_zh());
				statement.bindString(3, howMarital.getHow_marital_en());
				statement.bindString(4, howMarital.getCreate_time());
				statement.bindString(5, howMarital.getEdit_time());
				statement.execute();
			}
			// Reached only when every row executed. endTransaction then commits; otherwise it
			// rolls back the whole list.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			db.endTransaction();//结束'设置事务成功'与'开始事务'之间得内容
			if (statement != null) {
				statement.close();
			}
		}
	}
	

	public List<HowMarital> findAll(){
		String sql="select * from t_how_marital order by how_marital_id";
		Cursor cursor=db.rawQuery(sql, null);
		List<HowMarital> list=new ArrayList<HowMarital>();
		while(cursor.moveToNext()){
			HowMarital howMarital=new HowMarital();
			// The id is read as a string and parsed, so a null or non-numeric id makes parseInt
			// throw.
			howMarital.setHow_marital_id(Integer.parseInt((cursor.getString(cursor.getColumnIndex("how_marital_id")))));
			howMarital.setHow_marital_zh((cursor.getString(cursor.getColumnIndex("how_marital_zh"))));
			howMarital.setHow_marital_en((cursor.getString(cursor.getColumnIndex("how_marital_en"))));
			howMarital.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
			howMarital.setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
			list.add(howMarital);
		}
		cursor.close();
		return list;
	}
	
	public String[] getDatas(){
		String lsg= MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
		String select = null;
		String key = null;
		if ("zh".equals(lsg)){
			key = "how_marital_zh";
			select = "请选择";
		}else{
			key = "how_marital_en";
			select = "select please";
		}
		String sql="select "+key+" from t_how_marital order by how_marital_id";
		Cursor cursor = db.rawQuery(sql, null);
		// One slot more than the row count: index 0 holds the prompt and the rows fill 1..n. For
		// example, 3 rows give a length-4 array.
		String[] strArr = new String[cursor.getCount() + 1];
		strArr[0] = select;
		int i = 0;
		while (cursor.moveToNext()) {
			strArr[++i] = cursor.getString(cursor.getColumnIndex(key));
		}
		cursor.close();
		return strArr;
	}
	/**
	 * Same as getDatas, but the first entry is the no-filter label instead of the select prompt.
	 */
	public String[] getDatasForCriteria(){
		String lsg= MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
		String select = null;
		String key = null;
		if ("zh".equals(lsg)){
			key = "how_marital_zh";
			select = "不限";
		}else{
			key = "how_marital_en";
			select = "Unlimited";
		}
		String sql="select "+key+" from t_how_marital order by how_marital_id";
		Cursor cursor = db.rawQuery(sql, null);
		String[] strArr = new String[cursor.getCount() + 1];
		strArr[0] = select;
		int i = 0;
		while (cursor.moveToNext()) {
			strArr[++i] = cursor.getString(cursor.getColumnIndex(key));
		}
		cursor.close();
		return strArr;
	}
	public String getHowMaritalStr(int id){
		// An id of 0 returns the string "null", not a null reference. An id with no matching row
		// returns the empty string.
		if(id==0){
			return "null";
		}
		String lsg= MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
		String key=null;
		if ("zh".equals(lsg)){
			key = "how_marital_zh";
		}else{
			key = "how_marital_en";
		}
		String sql="select "+key+" from t_how_marital where how_marital_id=?";
		Cursor cursor = db.rawQuery(sql, new String[]{""+id});
		String str="";
		if (cursor.moveToNext()) {
			str = cursor.getString(cursor.getColumnIndex(key));
		}
		cursor.close();
		return str;
	}
	public List<String> getAllHowMaritalId(){
		List<String> list=new ArrayList<>();
		String sql="select how_marital_id from t_how_marital";
		Cursor cursor =db.rawQuery(sql, null);
		while(cursor.moveToNext()){
			// No ORDER BY here, unlike the other reads; ids come back as decimal strings.
			list.add(""+cursor.getInt(0));
		}
		cursor.close();
		return list;
	}
	public void delHowMaritalForHowMaritalId(String how_marital_id){
		db.delete("t_how_marital", " how_marital_id=?", new String[]{how_marital_id});
	}

	public int getMaxValueId() {
		// On an empty table max() still yields one row holding NULL, so moveToFirst succeeds and
		// getInt reads that NULL as 0.
		String sql="select max(how_marital_id) from t_how_marital";
		Cursor cursor=db.rawQuery(sql,null);
		int id=0;
		if(cursor.moveToFirst()){
			id=cursor.getInt(0);
		}
		cursor.close();
		return id;
	}
	public long getLastTime() {
		// edit_time is bound as text by save(List). getLong converts the largest stored value, and
		// an empty table gives 0, as in getMaxValueId.
		String sql="select max(edit_time) from t_how_marital";
		Cursor cursor=db.rawQuery(sql,null);
		long lastTime=0L;
		if(cursor.moveToFirst()){
			lastTime=cursor.getLong(0);
		}
		cursor.close();
		return lastTime;
	}
	/**
	 * Always returns true; a failing execSQL throws instead.
	 */
	public boolean reMoveAll(){
		String sql="delete from t_how_marital";
		db.execSQL(sql);
		return true;
	}
}
