/*
 * Reads and writes the SQLite table t_function, which holds a tree of permission and menu entries
 * linked through their sid, pid and mid columns. getInstance hands out one shared object whose
 * constructor opens a writable database through BasicDBHelper, and every method runs its SQL on
 * that handle. Rows come in one at a time through add, or as a batch inside a single transaction
 * through save. The read methods turn rows into Function or FunctionItem objects, often by column
 * position. getFunctions and getLimitFunctions build a two-level menu as a jagged array: row 0
 * holds the top-level entries (pid 0, mid 0) and each later row holds one parent's children, with
 * getLimitFunctions keeping only what a given set of ids allows.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.Function;
import com.elbelor.basic.model.FunctionItem;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FunctionDAO {

	/**
	 * Guards creation of the shared instance in getInstance.
	 */
	private static final Object LOCK = new Object();
	public static FunctionDAO mInstance = null;

	private BasicDBHelper helper = null;
	/**
	 * Opened once in the constructor and reused by every query; nothing in this class closes it.
	 */
	private SQLiteDatabase db = null;

	public static final int FLAG_DEFALT = 0;// 初始状态
	public static final int FLAG_ADD = 1;// 新增
	public static final int FLAG_EDIT = 2;// 编辑
	public static final int FLAG_DEL = 3;// 被删除
	public static final int FLAG_NetAddOrEdit = 4;// 网络增删改查

	/**
	 * Checks for null once without the lock so later calls skip locking, then again inside the
	 * lock so two threads racing on the first call create only one instance.
	 */
	public static FunctionDAO getInstance() {

		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new FunctionDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Public, so code outside getInstance can build more instances, each with its own handle from
	 * the same helper.
	 */
	public FunctionDAO() {
		super();
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * Writes named columns, so column order does not matter here. If the row conflicts with a
	 * unique constraint, replace deletes the old row before inserting, where a plain insert would
	 * fail.
	 */
	public void add(Function function) {
		ContentValues dv = new ContentValues();
		dv.put("function_id", function.getFunction_id());
		dv.put("sid", function.getSid());
		dv.put("pid", function.getPid());
		dv.put("mid", function.getMid());
		dv.put("show", function.getShow());
		dv.put("function_zh", function.getFunction_zh());
		dv.put("function_en", function.getFunction_en());
		dv.put("create_time", function.getCreate_time());
		dv.put("edit_time", function.getEdit_time());
		db.replace("t_function", "", dv);
	}

	// 特权数据批量保存
	public void save(List<Function> functions) {
		SQLiteStatement statement = null;
		try {
			System.out.println("---size:" + functions.size());
			// The positional SQL assumes eleven columns in this order: row id (null, so SQLite
			// assigns it), function_id, sid, pid, mid, function_zh, function_en, one column left
			// null, show, create_time, edit_time. The statement is compiled once and bound again
			// for each row.
			statement = db.compileStatement("replace into t_function values(null,?,?,?,?,?,?,null,?,?,?)");
			// One transaction for the whole batch, so the rows are committed together rather than
			// one disk write per row.
			db.beginTransaction(); // 手动设置开始事务
			for (int i = 0; i < functions.size(); i++) {
				Function location = functions.get(i);
				System.out.println("---id:" + location.getFunction_id());
				// Numeric ids are bound as text; the column's type affinity decides how SQLite
				// stores them.
				statement.bindString(1, "" + location.getFunction_id());
				statement.bindString(2, "" + location.getSid());
				statement.bindString(3, "" + location.getPid());
				statement.bindString(4, "" + location.getMid());
				// bindString throws IllegalArgumentException on null, so a null name, show or time
				// jumps to the catch. setTransactionSuccessful is then skipped and every row
				// already executed is rolled back.
				statement.bindString(5, location.getFunction_zh());
				statement.bindString(6, location.getFunction_en());
				statement.bindString(7, location.getShow());
				statement.bindString(8, location.getCreate_time());
				statement.bindString(9, location.getEdit_time());
				statement.execute();
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (statement != null) {
				statement.close();
			}
			// Commits only if the transaction was marked successful; otherwise rolls it back.
			db.endTransaction(); // 处理完成
		}
	}

	/**
	 * The second selected column is mid. Rows with mid 0 are dropped, so a call with mid 0 always
	 * returns an empty list.
	 */
	public ArrayList<FunctionItem> getFunctionIdAndName(int mid) {
		ArrayList<FunctionItem> list = new ArrayList<FunctionItem>();
		Cursor cursor = db.rawQuery(
				"select function_id, mid, function_zh,function_en from t_function where mid = ?",
				new String[] { "" + mid });
		while (cursor.moveToNext()) {
			if (cursor.getInt(1) != 0) {
				FunctionItem item = new FunctionItem();
				item.function_id = cursor.getInt(0);
				item.function_zh = cursor.getString(2);
				item.function_en = cursor.getString(3);
				list.add(item);
			}
		}
		cursor.close();
		return list;
	}

	public ArrayList<FunctionItem> getLimitFunctionIdAndName(int mid,
			String function_ids) {
		// function_ids must be comma-separated integers. An empty string or a non-numeric token
		// makes parseInt throw NumberFormatException.
		String[] temp = function_ids.split(",");
		// 某用户所拥有的权限
		ArrayList<FunctionItem> role = new ArrayList<>();
		for (String str : temp) {
			role.add(FunctionDAO.getInstance().getFunctionById(Integer.parseInt(str)));
		}
		// 装载查询语句的where字句
		StringBuffer where = new StringBuffer();
		// Adds a sid filter for each held entry in this mid. Example: held sids 3 and 7 give " and
		// sid=3 or sid=7". Because AND binds tighter than OR, that reads (mid=? and sid=3) or
		// sid=7. If no held entry has this mid, the clause is empty and every row with that mid
		// comes back.
		for (FunctionItem func : role) {
			if (func.mid == mid) {
				if (where.toString().equals("")) {
					where.append(" and sid=" + func.sid);
				} else {
					where.append(" or sid=" + func.sid);
				}
			}
		}
		ArrayList<FunctionItem> list = new ArrayList<FunctionItem>();
		String sql = "select function_id, mid, function_zh,function_en from t_function where mid = ?"
				+ where.toString();
		Cursor cursor = db.rawQuery(sql,
				new String[] { "" + mid });
		while (cursor.moveToNext()) {
			if (cursor.getInt(1) != 0) {
				FunctionItem item = new FunctionItem();
				item.function_id = cursor.getInt(0);
				item.function_zh = cursor.getString(2);
				item.function_en = cursor.getString(3);
				list.add(item);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Top-level entries (pid 0 and mid 0) in function_id order. function_id and both names are
	 * read by position 1, 5 and 6; the show column is not checked.
	 */
	public ArrayList<Function> queryFunction() {
		ArrayList<Function> functions = new ArrayList<Function>();
		Cursor cursor = db.rawQuery(
				"select * from t_function where pid=? and mid=? order by function_id",
				new String[] { 0 + "", 0 + "" });
		while (cursor.moveToNext()) {
			Function function = new Function();
			function.setFunction_id(cursor.getInt(1));
			function.pid = cursor.getInt(cursor.getColumnIndex("pid"));
			function.mid = cursor.getInt(cursor.getColumnIndex("mid"));
			function.sid = cursor.getInt(cursor.getColumnIndex("sid"));
			function.setFunction_zh(cursor.getString(5));
			function.setFunction_en(cursor.getString(6));
			functions.add(function);
		}
		cursor.close();
		return functions;
	}

	/**
	 * Direct children of the entry whose sid equals pid: rows with that pid and mid 0.
	 */
	public ArrayList<Function> queryFunction(String pid) {
		ArrayList<Function> functions = new ArrayList<Function>();
		Cursor cursor = db.rawQuery(
				"select * from t_function where pid=? and mid=? order by function_id",
				new String[] { pid, 0 + "" });
		while (cursor.moveToNext()) {
			Function function = new Function();
			function.setFunction_id(cursor.getInt(1));
			function.pid = cursor.getInt(cursor.getColumnIndex("pid"));
			function.mid = cursor.getInt(cursor.getColumnIndex("mid"));
			function.sid = cursor.getInt(cursor.getColumnIndex("sid"));
			function.setFunction_zh(cursor.getString(5));
			function.setFunction_en(cursor.getString(6));
			functions.add(function);
		}
		cursor.close();
		return functions;
	}

	public ArrayList<Function> queryFunction(String pid, String mid) {
		ArrayList<Function> functions = new ArrayList<Function>();
		Cursor cursor = db.rawQuery(
				"select * from t_function where pid=? and mid=? order by function_id",
				new String[] { pid, mid });
		while (cursor.moveToNext()) {
			Function function = new Function();
			function.setFunction_id(cursor.getInt(1));
			function.pid = cursor.getInt(cursor.getColumnIndex("pid"));
			function.mid = cursor.getInt(cursor.getColumnIndex("mid"));
			function.sid = cursor.getInt(cursor.getColumnIndex("sid"));
			function.setFunction_zh(cursor.getString(5));
			function.setFunction_en(cursor.getString(6));
			functions.add(function);
		}
		cursor.close();
		return functions;
	}

	/**
	 * Always returns an object. When no row matches, its fields keep their defaults, so callers
	 * cannot detect a missing id by a null check.
	 */
	public Function queryAreaById(int function_id) {
		Function function = new Function();
		Cursor cursor = db.rawQuery(
				"select * from t_function where function_id=?",
				new String[] { function_id + "" });
		if (cursor.moveToNext()) {
			function.setFunction_id(cursor.getInt(1));
			function.pid = cursor.getInt(cursor.getColumnIndex("pid"));
			function.mid = cursor.getInt(cursor.getColumnIndex("mid"));
			function.sid = cursor.getInt(cursor.getColumnIndex("sid"));
			function.function_zh = cursor.getString(cursor
					.getColumnIndex("function_zh"));
			function.function_en = cursor.getString(cursor
					.getColumnIndex("function_en"));
		}
		cursor.close();
		return function;
	}

	/**
	 * Same lookup as queryAreaById, but into a FunctionItem. getLimitFunctionIdAndName and
	 * getLimitFunctions call it for each id they are given.
	 */
	public FunctionItem getFunctionById(int function_id) {
		FunctionItem function = new FunctionItem();
		Cursor cursor = db.rawQuery(
				"select * from t_function where function_id=?",
				new String[] { function_id + "" });
		if (cursor.moveToNext()) {
			function.function_id = cursor.getInt(1);
			function.pid = cursor.getInt(cursor.getColumnIndex("pid"));
			function.mid = cursor.getInt(cursor.getColumnIndex("mid"));
			function.sid = cursor.getInt(cursor.getColumnIndex("sid"));
			function.function_zh = cursor.getString(cursor
					.getColumnIndex("function_zh"));
			function.function_en = cursor.getString(cursor
					.getColumnIndex("function_en"));
		}
		cursor.close();
		return function;
	}
	
	/**
	 * Returns function_en for any app language other than "zh", and function_zh for "zh" or a null
	 * language. Returns "" when no row has this id.
	 */
	public String getFunctionsForId(String function_id) {
		String currLanguage = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
		
		String function = "";
		Cursor cursor = db.rawQuery(
				"select function_zh,function_en from t_function where function_id = ?",
				new String[] { function_id });
		if (cursor.moveToNext()) {
			if (currLanguage != null && !currLanguage.equals("zh")) {
				function = cursor.getString(1);
			} else {
				function = cursor.getString(0);
			}
			
		}
		cursor.close();
		return function;
	}

	/**
	 * Children are linked to a parent by child.pid == parent.sid. typeCount(0) uses the same
	 * filter as the top-level query, so typeItems is exactly large enough. Example: three
	 * top-level rows, where the second has four children, give an outer array of length 4, and
	 * allItem[2] has length 4.
	 */
	public FunctionItem[][] getFunctions() {
		FunctionItem[][] allItem = new FunctionItem[typeCount(0) + 1][];
		FunctionItem[] items = null;
		// 0级菜单
		int typeCount = typeCount(0);
		FunctionItem[] typeItems = new FunctionItem[typeCount];
		Cursor cursor = db.rawQuery(
				"select * from t_function where pid=0 and mid=0", null);
		for (int i = 0; cursor.moveToNext(); i++) {
			typeItems[i] = new FunctionItem();
			typeItems[i].id = cursor.getInt(0);
			typeItems[i].function_id = cursor.getInt(1);
			typeItems[i].sid = cursor.getInt(2);
			typeItems[i].pid = cursor.getInt(3);
			typeItems[i].mid = cursor.getInt(4);
			typeItems[i].function_zh = cursor.getString(5);
			typeItems[i].function_en = cursor.getString(6);
		}
		cursor.close();
		// 1级菜单
		for (int i = 0, k = 1; i < typeCount; i++, k++) {
			// Starts as an empty array, so a parent with no children gets a zero-length row, not
			// null.
			items = new FunctionItem[0];
			Cursor cursorMethod = db.rawQuery(
					"select * from t_function where mid=0 and pid=?",
					new String[] { typeItems[i].sid + "" });
			for (int j = 0; cursorMethod.moveToNext(); j++) {
				// Sized on the first child row. typeCount of that row's pid (the parent's sid)
				// applies the same filter as this query, so the count matches the rows that
				// follow.
				if (j == 0)
					items = new FunctionItem[typeCount(cursorMethod.getInt(3))];
				items[j] = new FunctionItem();
				items[j].id = cursorMethod.getInt(0);
				items[j].function_id = cursorMethod.getInt(1);
				items[j].sid = cursorMethod.getInt(2);
				items[j].pid = cursorMethod.getInt(3);
				items[j].mid = cursorMethod.getInt(4);
				items[j].function_zh = cursorMethod.getString(5);
				items[j].function_en = cursorMethod.getString(6);
			}
			cursorMethod.close();
			allItem[k] = items;
		}
		allItem[0] = typeItems;
		return allItem;
	}

	/**
	 * Each id is looked up as a role entry. A top-level entry (pid 0, mid 0) pulls in itself
	 * (sid=X) and all its children (pid=X). A child entry pulls in its parent (sid=pid), plus its
	 * own sid when mid is 0, or the row whose sid equals its mid otherwise. Entries with pid 0 and
	 * a nonzero mid add nothing.
	 */
	public FunctionItem[][] getLimitFunctions(String function_ids) {
		String[] temp = function_ids.split(",");
		// 某用户所拥有的权限
		ArrayList<FunctionItem> role = new ArrayList<>();
		for (String str : temp) {
			role.add(FunctionDAO.getInstance().getFunctionById(Integer.parseInt(str)));
		}
		// 装载查询语句的where字句
		StringBuffer where = new StringBuffer();
		// Collects one parent sid per top-level group; after removing duplicates, its size sets
		// how many groups the result holds.
		ArrayList<Integer> every = new ArrayList<>();
		for (FunctionItem str : role) {
			if (str.pid == 0) {
				if (str.mid == 0) {
					every.add(str.sid);
					if (where.toString().equals("")) {
						where.append(" pid=" + str.sid + " or sid=" + str.sid);
					} else {
						where.append(" or pid=" + str.sid + " or sid=" + str.sid);
					}
				}
			} else {
				every.add(str.pid);
				if (where.toString().equals("")) {
					where.append(" sid=" + str.pid);
				} else {
					where.append(" or sid=" + str.pid);
				}
				if (str.mid == 0) {
					where.append(" or sid=" + str.sid);
				} else {
					where.append(" or sid=" + str.mid);
				}
			}
		}
		where.append(" ORDER BY function_id");
		// Removes duplicates in place and keeps the first occurrence. j is stepped back after a
		// removal so the element shifted into j is still checked. Example: [2,5,2,2] becomes
		// [2,5].
		for (int i = 0; i < every.size();) {
			for (int j = i + 1; j < every.size(); j++) {
				if (every.get(i).equals(every.get(j))) {
					every.remove(j);
					--j;
				}
			}
			++i;
		}
		
		FunctionItem[][] allItem = new FunctionItem[every.size() + 1][];
		FunctionItem[] items = null;
		FunctionItem[] typeItems = new FunctionItem[every.size()];
		int type = 0;
		int top = 0;
		int k = 0;
		String selectSql = "select * from t_function where "
						+ where.toString();
		System.out.println("SQL:" + selectSql);
		Cursor cursor = db.rawQuery(selectSql, null);
		// Rows arrive in function_id order. Top-level rows fill typeItems, and child rows are
		// grouped into items. Each group is closed when k reaches its expected size, so one
		// parent's children must arrive one after another.
		while (cursor.moveToNext()) {
			// 0级菜单
			if (cursor.getInt(3) == 0 && cursor.getInt(4) == 0) {
				typeItems[top] = new FunctionItem();
				typeItems[top].id = cursor.getInt(0);
				typeItems[top].function_id = cursor.getInt(1);
				typeItems[top].sid = cursor.getInt(2);
				typeItems[top].pid = cursor.getInt(3);
				typeItems[top].mid = cursor.getInt(4);
				typeItems[top].function_zh = cursor.getString(5);
				typeItems[top].function_en = cursor.getString(6);
				top++;
			}
			// 1级菜单
			if (cursor.getInt(3) != 0 && cursor.getInt(4) == 0) {
				ArrayList<Integer> list = new ArrayList<>();
				int typeCount = 0;
				for (FunctionItem str : role) {
					if (str.pid == 0) {
						if (str.sid == cursor.getInt(3))
						typeCount = typeCount(cursor.getInt(3));
					} else {
						if (str.mid == 0) {
							if (str.pid == cursor.getInt(3)) {
								list.add(str.sid);
							}
						} else {
							if (str.pid == cursor.getInt(3)) {
								list.add(str.mid);
							}
						}
					}
				}
				// Example: the user holds children 21 and 22 of parent 2, so the list is [21,22]
				// and typeCount is 2. After the second such row, k reaches 2 and the group becomes
				// allItem[1].
				if (typeCount == 0 && list.size() > 0) {
					for (int i = 0; i < list.size();) {
						for (int j = i + 1; j < list.size(); j++) {
							if (list.get(i).equals(list.get(j))) {
								list.remove(j);
								--j;
							}
						}
						++i;
					}
					typeCount = list.size();
				}
				// A new array is created at the start of each group, since k is reset to 0 once a
				// group is stored.
				if (k == 0) {
					items = new FunctionItem[typeCount];
				}
				items[k] = new FunctionItem();
				items[k].id = cursor.getInt(0);
				items[k].function_id = cursor.getInt(1);
				items[k].sid = cursor.getInt(2);
				items[k].pid = cursor.getInt(3);
				items[k].mid = cursor.getInt(4);
				items[k].function_zh = cursor.getString(5);
				items[k].function_en = cursor.getString(6);
				++k;
				if (k == typeCount) {
					type++;
					allItem[type] = items;
					items = null;//重新赋值
					k = 0;
				}
			}
		}
		allItem[0] = typeItems;
		cursor.close();
		return allItem;
	}

	/**
	 * Counts direct children (mid 0 with this pid). The ORDER BY does not change the count.
	 */
	private int typeCount(int pid) {
		String selectSql = "select * from t_function where mid=0 and pid="
				+ pid + " order by function_id";
		Cursor cursor = db.rawQuery(selectSql, null);
		int i = cursor.getCount();
		cursor.close();
		return i;
	}

	/**
	 * Scans every row and keeps those with mid 0 whose function_zh equals fun exactly. Only the
	 * four ids are filled in, not the names.
	 */
	public List<Function> getsid(String fun) {
		List<Function> list = new ArrayList<Function>();
		Cursor cursor = db.rawQuery(
				"select * from t_function order by function_id", null);
		while (cursor.moveToNext()) {
			if (cursor.getInt(4) == 0)
				if (TextUtils.equals(cursor.getString(5), fun)) {
					Function function = new Function();
					function.setFunction_id(cursor.getInt(1));
					function.setSid(cursor.getInt(2));
					function.setPid(cursor.getInt(3));
					function.setMid(cursor.getInt(4));
					list.add(function);
				}
		}
		cursor.close();
		return list;
	}

	/**
	 * The parameter is matched against mid, not pid. Count uses the same filter, so the index
	 * stays within the array. With pid 0 every matching row has mid 0, so every slot is left null.
	 */
	public String[] getfunctions(int pid) {
		String[] items = null;
		items = new String[Count(pid)];
		Cursor cursor = db
				.rawQuery(
						"select * from t_function where mid = ? and show=1 order by function_id",
						new String[] { pid + "" });
		for (int i = 0; cursor.moveToNext(); i++) {
			if (cursor.getInt(4) != 0) {
				items[i] = cursor.getString(5);
			}
		}
		cursor.close();
		return items;
	}

	// 获取所有权限ID
	public List<String> getAllFunctionId() {
		List<String> functionlist = new ArrayList<String>();
		Cursor cursor = db.rawQuery("select function_id from t_function", null);
		while (cursor.moveToNext()) {
			functionlist.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return functionlist;
	}

	/**
	 * max always yields one row, so moveToFirst succeeds even on an empty table, where the value
	 * read is NULL.
	 */
	public long getLastTime() {
		long time = 0;
		Cursor cursor = db.rawQuery(
				"select max(edit_time) from t_function", null);
		if (cursor.moveToFirst()) {
			time = cursor.getLong(0);
		}
		cursor.close();
		return time;
	}

	/**
	 * Always returns true; execSQL signals failure by throwing, not through this result.
	 */
	public boolean reMoveAll() {
		db.execSQL("delete from t_function");
		return true;
	}

	/**
	 * Counts rows with mid equal to the argument and show set to 1; getfunctions sizes its array
	 * with this.
	 */
	private int Count(int pid) {
		String selectSql = "select * from t_function where mid=" + pid
				+ " and show=1";
		Cursor cursor = db.rawQuery(selectSql, null);
		int i = cursor.getCount();
		cursor.close();
		return i;
	}

	/**
	 * Largest function_id, read the same way as getLastTime.
	 */
	public int getMaxValueId() {
		int id = 0;
		Cursor cursor = db.rawQuery("select max(function_id) from t_function",
				null);
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	public void delFunctionForFunctionId(String function_id) {
		// Removes every row with this function_id, whether there are none or several.
		db.delete("t_function", " function_id=?", new String[] { function_id });
	}

	/**
	 * Same filter as getfunctions, but returns full Function objects without ordering; pid 0
	 * yields an empty list.
	 */
	public List<Function> getallfunctions(int pid) {
		List<Function> list = new ArrayList<Function>();
		Cursor cursor = db
				.rawQuery(
						"select * from t_function where mid = ? and show=1",
						new String[] { pid + "" });
		while (cursor.moveToNext()) {
			if (cursor.getInt(4) != 0) {
				Function function = new Function();
				function.setFunction_id(cursor.getInt(1));
				function.setSid(cursor.getInt(2));
				function.setPid(cursor.getInt(3));
				function.setMid(cursor.getInt(4));
				function.setFunction_zh(cursor.getString(5));
				function.setFunction_en(cursor.getString(6));
				list.add(function);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Returns null when no shown row has this id. If several rows share the id, the last one read
	 * is returned.
	 */
	public Function Findall(String function_id) {
		Function function = null;
		Cursor cursor = db.rawQuery(
						"select * from t_function where function_id = ? and show=1",
						new String[] { function_id});
		while (cursor.moveToNext()) {			
				function = new Function();
				function.setFunction_id(cursor.getInt(1));
				function.setSid(cursor.getInt(2));
				function.setPid(cursor.getInt(3));
				function.setMid(cursor.getInt(4));
				function.setFunction_zh(cursor.getString(5));
				function.setFunction_en(cursor.getString(6));			
		}
		cursor.close();
		return function;
	}
	
}
