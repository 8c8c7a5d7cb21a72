/*
 * Stores rows of marital_id, Chinese text, English text and two timestamps in table t_marital,
 * written with REPLACE and read back in marital_id order for pickers and labels. One lazily
 * created instance holds the writable database handle from BasicDBHelper for every call. Methods
 * that show text choose the _zh or _en column from the current app language on each call.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.Marital;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MaritalDAO {
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;
	
	private volatile static MaritalDAO mInstance = null;

	private MaritalDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * Double-checked lazy creation, locking on Object.class, the same lock the other DAOs here
	 * use.
	 */
	public static MaritalDAO getInstance() {
		if (mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new MaritalDAO();
				}
			}
		}
		return mInstance;
	}


	/**
	 * Writes by column name. REPLACE overwrites a row only where a unique constraint clashes;
	 * otherwise it inserts.
	 */
	public void save(Marital marital){
		ContentValues cv=new ContentValues();
		cv.put("marital_id", marital.getMarital_id());
		cv.put("marital_zh", marital.getMarital_zh());
		cv.put("marital_en", marital.getMarital_en());
		cv.put("create_time", marital.getCreate_time());
		cv.put("edit_time", marital.getEdit_time());
		db.replace("t_marital", "", cv);
	}
	public void save(List<Marital> list){
		SQLiteStatement statement = null;
		try {
			// The first column is null, and the five placeholders fill id, zh, en, create_time and
			// edit_time by position. A null text value makes bindString throw, so the catch runs
			// and the whole batch is rolled back.
			statement = db.compileStatement("replace into t_marital values(null,?,?,?,?,?)");
			db.beginTransaction();
			for (int i=0;i<list.size();i++) {
				Marital marital=list.get(i) ;
				statement.bindString(1, ""+marital.getMarital_id());
				statement.bindString(2, marital.getMarital_zh());
				statement.bindString(3, marital.getMarital_en());
				statement.bindString(4, marital.getCreate_time());
				statement.bindString(5, marital.getEdit_time());
				statement.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// endTransaction runs first, committing only if setTransactionSuccessful was reached;
			// then the statement is closed.
			db.endTransaction();//结束'设置事务成功'与'开始事务'之间得内容
			if (statement != null) {
				statement.close();
			}
		}
	}
	


	public String[] getDatas(){
		String lsg= MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
		String select = null;
		String key = null;
		if ("zh".equals(lsg)){
			key = "marital_zh";
			select = "请选择";
		}else{
			key = "marital_en";
			select = "select please";
		}
		String sql="select "+key+" from t_marital order by marital_id";
		Cursor cursor = db.rawQuery(sql, null);
		// Index 0 holds the prompt and rows fill 1..n, so 4 rows give a length-5 array.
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
	 * Same as getDatas, with the no-filter label in slot 0.
	 */
	public String[] getDatasForCriteria(){
		String lsg= MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
		String select = null;
		String key = null;
		if ("zh".equals(lsg)){
			key = "marital_zh";
			select = "不限";
		}else{
			key = "marital_en";
			select = "Unlimited";
		}
		String sql="select "+key+" from t_marital order by marital_id";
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


	public String getMaritalStr(int id){
		// An id of 0 returns the string "null"; an id with no row returns the empty string.
		if(id==0){
			return "null";
		}
		String lsg= MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
		String key=null;
		if ("zh".equals(lsg)){
			key = "marital_zh";
		}else{
			key = "marital_en";
		}
		String sql="select "+key+" from t_marital where marital_id=?";
		Cursor cursor = db.rawQuery(sql, new String[]{""+id});
		String str="";
		if (cursor.moveToNext()) {
			str = cursor.getString(cursor.getColumnIndex(key));
		}
		cursor.close();
		return str;
	}
	
	public List<String> getAllMaritalId(){
		List<String> list=new ArrayList<>();
		String sql="select marital_id from t_marital";
		Cursor cursor =db.rawQuery(sql, null);
		while(cursor.moveToNext()){
			// Unordered; ids are returned as decimal strings.
			list.add(""+cursor.getInt(0));
		}
		cursor.close();
		return list;
	}
	/**
	 * Removes every row whose marital_id equals the given text.
	 */
	public void delMaritalForMaritalId(String car_id){
		db.delete("t_marital", " marital_id=?", new String[]{car_id});
	}

	public int getMaxValueId() {
		String sql="select max(marital_id) from t_marital";
		Cursor cursor=db.rawQuery(sql,null);
		int id=0;
		// On an empty table max() gives one NULL row, which getInt reads as 0.
		if(cursor.moveToFirst()){
			id=cursor.getInt(0);
		}
		cursor.close();
		return id;
	}
	public long getLastTime() {
		String sql="select max(edit_time) from t_marital";
		Cursor cursor=db.rawQuery(sql,null);
		long lastTime=0L;
		// edit_time is bound as text by save(List); getLong converts the largest value, giving 0
		// on an empty table.
		if(cursor.moveToFirst()){
			lastTime=cursor.getLong(0);
		}
		cursor.close();
		return lastTime;
	}
	public boolean reMoveAll(){
		String sql="delete from t_marital";
		db.execSQL(sql);
		return true;
	}
	/**
	 * Returns null when no row has this id, and the last row read when several do. Only the id and
	 * the two names are filled, from columns 1 to 3, so the timestamps stay unset. The id is
	 * concatenated into the SQL as an int.
	 */
	public Marital Findall(int marital_id){
		Marital ITemName = null;
		String sql="select * from t_marital where marital_id ="+marital_id;
		Cursor cs=db.rawQuery(sql, null);
		while(cs.moveToNext()){
			ITemName=new Marital();
			ITemName.setMarital_id(cs.getInt(1));
			ITemName.setMarital_zh(cs.getString(2));
			ITemName.setMarital_en(cs.getString(3));
		}
		cs.close();
		return ITemName;
	}
}
