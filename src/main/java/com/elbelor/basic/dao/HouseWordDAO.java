/*
 * Manages the house dictionary table t_houseword in the local SQLite database, with ids, Chinese
 * and English labels and create and edit times per row. A single lazily built instance holds one
 * writable handle used by every method. Besides single and batched replace writes, hint-headed
 * spinner arrays and an id-to-label lookup, it offers two Findall readers. These map rows by
 * column position into HouseWord objects, and the first reads every row.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.HouseWord;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class HouseWordDAO {
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;
	/**
	 * volatile so that threads seeing a non-null instance also see its constructed fields.
	 */
	private static volatile HouseWordDAO mInstance = null;

	/**
	 * The writable database is fetched once and reused by every call on this singleton.
	 */
	private HouseWordDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	public static HouseWordDAO getInstance() {
		if (mInstance == null) {
			// Double-checked locking on Object.class, the lock shared with the other lookup DAOs.
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new HouseWordDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 保存房屋字典
	 */
	public void save(HouseWord hw) {
		// The table's first column, which the batch save fills with null, is not named here.
		ContentValues values = new ContentValues();
		values.put("houseword_id", hw.getHouseWord_id());
		values.put("houseword_zh", hw.getHouseWord_zh());
		values.put("houseword_en", hw.getHouseWord_en());
		values.put("create_time", hw.getCreate_time());
		values.put("edit_time", hw.getEdit_time());
		// REPLACE removes a row that conflicts on a unique constraint before inserting, so an id
		// the schema keeps unique is overwritten.
		db.replace("t_houseword", "", values);
	}

	/**
	 * 成批的保存房产字典
	 * 
	 * @param houseWordList
	 *            房产字典
	 */
	public void save(List<HouseWord> houseWordList) {
		SQLiteStatement stat = null;
		try {
			// Six columns: a null first column, then id, Chinese, English, create time and edit
			// time in bind order.
			String sql = "replace into t_houseword values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);

			db.beginTransaction();
			for (int i = 0; i < houseWordList.size(); i++) {
				HouseWord hw = houseWordList.get(i);
				// The id is bound as text. Findall reads it back with getInt.
				stat.bindString(1, hw.getHouseWord_id() + "");
				stat.bindString(2, hw.getHouseWord_zh());
				stat.bindString(3, hw.getHouseWord_en());
				stat.bindString(4, hw.getCreate_time());
				stat.bindString(5, hw.getEdit_time());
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
	 * 获取本地数据库中最大的id号
	 */
	public int getMaxValueId() {
		// The ORDER BY acts on the single aggregate row and does not change the result.
		String sql = "select max(houseword_id) from t_houseword order by houseword_id";
		Cursor cursor = db.rawQuery(sql, null);
		int t_houseword_id = 0;
		if (cursor.moveToFirst()) {
			t_houseword_id = cursor.getInt(0);
		}
		cursor.close();
		return t_houseword_id;
	}

	/**
	 * 提供给编辑端sprinner数据
	 */
	public String[] getDatas() {
		String columnName = null;
		String hintStr = null;
		String language = MultiLanguages.getAppLanguage(Utils.getContext())
				.getLanguage();
		// Only "zh" picks Chinese, and any other language code uses English.
		if ("zh".equals(language)) {
			columnName = "houseword_zh";
			hintStr = "请选择";
		} else {
			columnName = "houseword_en";
			hintStr = "select please";
		}
		String sql = "select " + columnName
				+ " from t_houseword order by houseword_id";
		Cursor cursor = db.rawQuery(sql, null);

		// 定义后台的数据
		String[] data = new String[cursor.getCount() + 1];

		data[0] = hintStr;// 首行为提示词
		// The inner while writes one label per row after the hint. With 4 rows, length 5: slots 1
		// to 4 are filled, i reaches 5 and breaks, and the for exits. No rows leaves just the
		// hint.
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

		// Same building steps as getDatas, with a hint that means no limit for a search.
		String columnName = null;
		String hintStr = null;
		String language = MultiLanguages.getAppLanguage(Utils.getContext())
				.getLanguage();
		if ("zh".equals(language)) {
			columnName = "houseword_zh";
			hintStr = "不限";
		} else {
			columnName = "houseword_en";
			hintStr = "Unlimited";
		}
		String sql = "select " + columnName
				+ " from t_houseword order by houseword_id";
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
	 * 根据房产字典id，查找房产字典名称
	 */
	public String getHouseWordStr(String houseword_id) {
		// There is no id-0 special case here: any id with no row, 0 included, yields "".
		String columnName = null;
		String language = MultiLanguages.getAppLanguage(Utils.getContext())
				.getLanguage();
		if ("zh".equals(language)) {
			columnName = "houseword_zh";
		} else {
			columnName = "houseword_en";
		}
		String sql = "select " + columnName
				+ " from t_houseword where houseword_id=?";
		// The String id is passed as a bound argument and is matched against the houseword_id
		// column.
		Cursor cursor = db.rawQuery(sql, new String[] { houseword_id });
		String housewordStr = "";
		if (cursor.moveToNext()) {
			housewordStr = cursor.getString(cursor
					.getColumnIndex(columnName));
		}
		cursor.close();
		return housewordStr;
	}

	/**
	 * 指定houseword的所有houseword_id
	 */
	public List<String> getAllHouseWordId() {
		List<String> HouseWordIds = new ArrayList<String>();
		String sql = "select houseword_id from t_houseword";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			// Each int id is turned into a string to match delHouseWordForHouseWordId's parameter.
			HouseWordIds.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return HouseWordIds;
	}

	/**
	 * 清除房产字典表中根据houseword_id的那条数据
	 * 
	 * @param houseword_id
	 */
	public void delHouseWordForHouseWordId(String houseword_id) {
		// Deletes every row whose houseword_id equals the given text.
		db.delete("t_houseword", " houseword_id=?", new String[] { houseword_id });
	}

	/**
	 * 获取，本地房产字典保存的最大时间
	 */
	public long getLastTime() {
		long time = 0;
		// max(edit_time) is read with getLong, though the batch save binds edit_time as text.
		String sql = "select max(edit_time) from t_houseword";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			time = cursor.getLong(0);
		}
		cursor.close();
		return time;
	}

	/**
	 * 刪除全部房产字典信息
	 * 
	 */
	public boolean reMoveAll() {
		// Always reports true, because execSQL signals failure by throwing.
		db.execSQL("delete from t_houseword");
		return true;
	}
	/**
	 * Returns all rows in whatever order the query yields, since there is no ORDER BY. Create and
	 * edit times are not copied into the objects.
	 */
	public List<HouseWord> Findall(){
		String sql="select * from t_houseword";
		List<HouseWord> hwl=new ArrayList<HouseWord>();
		Cursor cursor = db.rawQuery(sql, null);
		HouseWord hw = null;
		// 第0列为自增主键，数据从第1列开始
		while (cursor.moveToNext()) {
			hw=new HouseWord();
			// Positions 1 to 3 hold the id, the Chinese label and the English label, matching the
			// bind order of the batch save.
			hw.setHouseWord_id(cursor.getInt(1));
			hw.setHouseWord_zh(cursor.getString(2));
			hw.setHouseWord_en(cursor.getString(3));
			hwl.add(hw);
		}
		cursor.close();
		return hwl;
	}
	/**
	 * Because the int id is joined straight into the SQL, only a number can reach the query. If
	 * several rows match, the loop keeps the last one, and if none match it returns null.
	 */
	public HouseWord Findall(int id){
		HouseWord hw = null;
		String sql="select * from t_houseword where houseword_id ="+id;
		Cursor cursor = db.rawQuery(sql, null);	
		while (cursor.moveToNext()) {
			hw=new HouseWord();
			hw.setHouseWord_id(cursor.getInt(1));
			hw.setHouseWord_zh(cursor.getString(2));
			hw.setHouseWord_en(cursor.getString(3));
		}
		cursor.close();
		return hw;
	}
}
