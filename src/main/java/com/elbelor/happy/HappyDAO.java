/*
 * Singleton data access for two SQLite tables, tb_happy_base and tb_happy_value, through one
 * writable database opened at construction. Save methods write an item with replace. Read methods
 * run a query filtered by username and map rows to HappyBaseItem or HappyValueItem, turning a null
 * score column into "0". The remaining methods return id lists or the newest edit_time, or delete
 * rows by id or by user. Each method catches and prints any exception, so a failure shows up as a
 * null item, an empty list, "0" or false rather than a thrown error.
 */
package com.elbelor.happy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elbelor.helper.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class HappyDAO {

	/**
	 * Sync state values for an item's flag field; no method in this class reads or writes them.
	 */
	public static final int FLAG_DEFALT = 0;
	public static final int FLAG_ADD = 1;
	public static final int FLAG_EDIT = 2;
	public static final int FLAG_DEL = 3;
	public static final int FLAG_NetAddOrEdit = 4;

	/**
	 * Created lazily on the first getInstance call and shared by all callers; volatile so the
	 * second null check sees a fully built instance.
	 */
	public static volatile HappyDAO mInstance = null;

	private SQLiteDatabase db = null;
	private DBHelper helper = null;

	private HappyDAO() {
		helper = DBHelper.getInstance();
		// If opening fails, the error is only printed and db stays null, so every later call fails
		// inside its own try and returns its fallback value.
		try {
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static HappyDAO getInstance() {
		if (mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new HappyDAO();
				}
			}
		}

		return mInstance;
	}

	/**
	 * insert or update得到的HappyBaseItem,存入数据库
	 */
	public void saveHappyBase(HappyBaseItem item) {
		try {
			// id and flag are not written; every other field is copied under the column of the
			// same name.
			ContentValues cv = new ContentValues();
			cv.put("username", item.username);
			cv.put("hb_id", item.hb_id);
			cv.put("person", item.person);
			cv.put("family", item.family);
			cv.put("friend", item.friend);
			cv.put("help", item.help);
			cv.put("money", item.money);
			cv.put("hobby", item.hobby);
			cv.put("create_time", item.create_time);
			cv.put("edit_time", item.edit_time);

			// replace removes any existing row that conflicts with this one on a unique key and
			// inserts the new one; hb_id is the column given to hold NULL if the values were
			// empty.
			db.replace("tb_happy_base", "hb_id", cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取指定用户的得分数据
	 */
	public HappyBaseItem getHappyBase(String username) {
		HappyBaseItem item = null;
		String sql = "select * from tb_happy_base where username=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { username });
			// If several rows match the username, each overwrites item and the last one read is
			// returned; no match leaves item null.
			while(cursor.moveToNext()) {
				item = new HappyBaseItem();
				// A missing column throws inside the loop; the catch prints it and the partly
				// filled item is still returned.
				item.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
				item.hb_id = cursor.getInt(cursor
						.getColumnIndexOrThrow("hb_id"));
				item.username = cursor.getString(cursor
						.getColumnIndexOrThrow("username"));

				String person = cursor.getString(cursor
						.getColumnIndexOrThrow("person"));
				// A NULL score column becomes "0", whereas a fresh HappyBaseItem defaults these
				// fields to empty strings; create_time and edit_time below get no such default and
				// can be null.
				if (person == null) {
					person = "0";
				}
				item.person = person;

				String family = cursor.getString(cursor
						.getColumnIndexOrThrow("family"));
				if (family == null) {
					family = "0";
				}
				item.family = family;

				String friend = cursor.getString(cursor
						.getColumnIndexOrThrow("friend"));
				if (friend == null) {
					friend = "0";
				}
				item.friend = friend;

				String help = cursor.getString(cursor
						.getColumnIndexOrThrow("help"));
				if (help == null) {
					help = "0";
				}
				item.help = help;

				String money = cursor.getString(cursor
						.getColumnIndexOrThrow("money"));
				if (money == null) {
					money = "0";
				}
				item.money = money;

				String hobby = cursor.getString(cursor
						.getColumnIndexOrThrow("hobby"));
				if (hobby == null) {
					hobby = "0";
				}
				item.hobby = hobby;

				item.create_time = cursor.getString(cursor
						.getColumnIndexOrThrow("create_time"));
				item.edit_time = cursor.getString(cursor
						.getColumnIndexOrThrow("edit_time"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return item;
	}

	/**
	 * 获取所有HappBase的Id
	 */
	public List<String> getAllHbId(String username) {
		List<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			String sql = "select hb_id from tb_happy_base where username=?";
			cursor = db.rawQuery(sql, new String[] { username });
			while (cursor.moveToNext()) {
				// hb_id is read as text, so the list holds ids as strings, in the form
				// delHbForHbId takes.
				String id = cursor.getString(cursor
						.getColumnIndexOrThrow("hb_id"));
				list.add(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * 获取happyBase最后一条数据的edit_time
	 */
	public String getHbLastTime(String username) {
		// Returned unchanged when the user has no rows or the query fails.
		String time = "0";
		String sql = "select edit_time from tb_happy_base where username=? order by edit_time desc";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { username });
			// Only the first row, the largest edit_time under the column's sort order, is used.
			while(cursor.moveToNext()) {
				time = cursor.getString(cursor.getColumnIndexOrThrow("edit_time"));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return time;
	}
	
	/**
	 * insert or update 得到的happyValue，存入数据库
	 */
	public void saveHappyValue(HappyValueItem item) {
		try {
			ContentValues cv = new ContentValues();
			// Same column mapping as saveHappyBase plus value, meaning and efficiency; the record
			// goes to tb_happy_value with hv_id as the NULL-hack column.
			cv.put("username", item.username);
			cv.put("hv_id", item.hv_id);
			cv.put("person", item.person);
			cv.put("family", item.family);
			cv.put("friend", item.friend);
			cv.put("help", item.help);
			cv.put("money", item.money);
			cv.put("hobby", item.hobby);
			cv.put("value", item.value);
			cv.put("meaning", item.meaning);
			cv.put("efficiency", item.efficiency);
			cv.put("create_time", item.create_time);
			cv.put("edit_time", item.edit_time);

			db.replace("tb_happy_value", "hv_id", cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取指定用户的幸福分数据 限制只读取最新30条
	 */
	public List<HappyValueItem> getHappyItems(String username) {
		List<HappyValueItem> list = new ArrayList<HappyValueItem>();
		// The inner query takes the user's 30 rows with the largest edit_time, and the outer one
		// puts them back in ascending order. With 45 rows the result is the newest 30, oldest of
		// them first; with 10 rows it is all 10.
		String sql = String
				.format("select * from (select * from %s where username=? ORDER BY edit_time DESC limit 30) as tmp_tv ORDER BY edit_time",
						"tb_happy_value");
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { username });
			while (cursor.moveToNext()) {

				HappyValueItem item = new HappyValueItem();
				item.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
				item.hv_id = cursor
						.getInt(cursor.getColumnIndexOrThrow("hv_id"));
				item.username = cursor.getString(cursor
						.getColumnIndexOrThrow("username"));

				String person = cursor.getString(cursor
						.getColumnIndexOrThrow("person"));
				if (person == null) {
					person = "0";
				}
				item.person = person;

				String family = cursor.getString(cursor
						.getColumnIndexOrThrow("family"));
				if (family == null) {
					family = "0";
				}
				item.family = family;

				String friend = cursor.getString(cursor
						.getColumnIndexOrThrow("friend"));
				if (friend == null) {
					friend = "0";
				}
				item.friend = friend;

				String help = cursor.getString(cursor
						.getColumnIndexOrThrow("help"));
				if (help == null) {
					help = "0";
				}
				item.help = help;

				String money = cursor.getString(cursor
						.getColumnIndexOrThrow("money"));
				if (money == null) {
					money = "0";
				}
				item.money = money;

				String hobby = cursor.getString(cursor
						.getColumnIndexOrThrow("hobby"));
				if (hobby == null) {
					hobby = "0";
				}
				item.hobby = hobby;

				// value, meaning and efficiency get the same "0" default as the six score fields.
				String value = cursor.getString(cursor
						.getColumnIndexOrThrow("value"));
				if (value == null) {
					value = "0";
				}
				item.value = value;

				String meaning = cursor.getString(cursor
						.getColumnIndexOrThrow("meaning"));
				if (meaning == null) {
					meaning = "0";
				}
				item.meaning = meaning;

				String efficiency = cursor.getString(cursor
						.getColumnIndexOrThrow("efficiency"));
				if (efficiency == null) {
					efficiency = "0";
				}
				item.efficiency = efficiency;

				item.create_time = cursor.getString(cursor
						.getColumnIndexOrThrow("create_time"));
				item.edit_time = cursor.getString(cursor
						.getColumnIndexOrThrow("edit_time"));

				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	/**
	 * 获取指定用户最新的一条数据
	 */
	public HappyValueItem getLastHappyItem(String username) {
		HappyValueItem item = null;
		String sql = "select * from tb_happy_value where username=? ORDER BY edit_time DESC";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { username });
			// Rows come newest first, so the loop maps the first row and stops; null is returned
			// when the user has none.
			while (cursor.moveToNext()) {

				item = new HappyValueItem();
				item.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
				item.hv_id = cursor
						.getInt(cursor.getColumnIndexOrThrow("hv_id"));
				item.username = cursor.getString(cursor
						.getColumnIndexOrThrow("username"));

				String person = cursor.getString(cursor
						.getColumnIndexOrThrow("person"));
				if (person == null) {
					person = "0";
				}
				item.person = person;

				String family = cursor.getString(cursor
						.getColumnIndexOrThrow("family"));
				if (family == null) {
					family = "0";
				}
				item.family = family;

				String friend = cursor.getString(cursor
						.getColumnIndexOrThrow("friend"));
				if (friend == null) {
					friend = "0";
				}
				item.friend = friend;

				String help = cursor.getString(cursor
						.getColumnIndexOrThrow("help"));
				if (help == null) {
					help = "0";
				}
				item.help = help;

				String money = cursor.getString(cursor
						.getColumnIndexOrThrow("money"));
				if (money == null) {
					money = "0";
				}
				item.money = money;

				String hobby = cursor.getString(cursor
						.getColumnIndexOrThrow("hobby"));
				if (hobby == null) {
					hobby = "0";
				}
				item.hobby = hobby;

				String value = cursor.getString(cursor
						.getColumnIndexOrThrow("value"));
				if (value == null) {
					value = "0";
				}
				item.value = value;

				String meaning = cursor.getString(cursor
						.getColumnIndexOrThrow("meaning"));
				if (meaning == null) {
					meaning = "0";
				}
				item.meaning = meaning;

				String efficiency = cursor.getString(cursor
						.getColumnIndexOrThrow("efficiency"));
				if (efficiency == null) {
					efficiency = "0";
				}
				item.efficiency = efficiency;

				item.create_time = cursor.getString(cursor
						.getColumnIndexOrThrow("create_time"));
				item.edit_time = cursor.getString(cursor
						.getColumnIndexOrThrow("edit_time"));

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return item;
	}

	/**
	 * 获取HappyValue表中最后一条数据的edit_time
	 */
	public String getHvLastTime(String username) {
		// Same as getHbLastTime but on tb_happy_value: "0" when there are no rows, otherwise the
		// first edit_time in descending order.
		String time = "0";
		String sql = "select edit_time from tb_happy_value where username=? order by edit_time desc";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { username });
			while(cursor.moveToNext()) {
				time = cursor.getString(cursor.getColumnIndexOrThrow("edit_time"));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return time;
	}

	/**
	 * 获取所有HappyValue的Id
	 */
	public List<String> getAllHvId(String username) {
		List<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			String sql = "select hv_id from tb_happy_value where username=?";
			cursor = db.rawQuery(sql, new String[] { username });
			while (cursor.moveToNext()) {
				// Ids come back as strings in query order, in the form delHvForHvId takes.
				String id = cursor.getString(cursor
						.getColumnIndexOrThrow("hv_id"));
				list.add(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * 删除指定hb_id的item
	 */
	public void delHbForHbId(String hb_id) {
		try {
			// Deletes every row whose hb_id matches, whatever its username; an unknown id deletes
			// nothing, and errors are only printed.
			db.delete("tb_happy_base", " hb_id=?",
					new String[] { hb_id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清空某个用户的所有数据
	 */
	public boolean reMoveAllHb(String username) {
		// Returns false only when execSQL throws; deleting zero rows still returns true.
		try {
			// 删除所有指定用户的数据
			db.execSQL("delete from tb_happy_base where username=?",
					new Object[] { username });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 删除HappyValue指定hv_id的item
	 */
	public void delHvForHvId(String hv_id) {
		try {
			// Deletes by hv_id alone, across all users; there is no return value, so the caller
			// cannot tell whether anything was removed.
			db.delete("tb_happy_value", " hv_id=?",
					new String[] { hv_id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清空某个用户在HappyValue表中的所有数据
	 */
	public boolean reMoveAllHv(String username) {
		// Same contract as reMoveAllHb, applied to tb_happy_value: true unless the statement
		// throws.
		try {
			// 删除所有指定用户的数据
			db.execSQL("delete from tb_happy_value where username=?",
					new Object[] { username });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
