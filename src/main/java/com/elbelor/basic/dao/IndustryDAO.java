/*
 * Stores a two-level category tree in t_industry. Rows with pid 0 are top-level entries, and other
 * rows point to a parent through pid; each row carries Chinese and English names and timestamps. A
 * lazily created singleton holds one writable database handle for all calls. Single rows are
 * written by column name and lists by column position inside one transaction. Reads return flat
 * lists filtered by pid, build a parent/child array in getIndustrys, or produce picker and label
 * data in the current app language.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.Industry;
import com.elbelor.basic.model.IndustryItem;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class IndustryDAO {
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;
	//0 默认值 1 创建 2 修改 3 删除 4 有网操作
	public static final int FLAG_DEFALT= 0;
	public static final int FLAG_ADD= 1;
	public static final int FLAG_EDIT= 2;
	public static final int FLAG_DEL= 3;
	public static final int FLAG_NetAddOrEdit= 4;
	private volatile static IndustryDAO mInstance = null;

	private IndustryDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	public static IndustryDAO getInstance() {
		if (mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new IndustryDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Binds sid and pid by column name; the list save below relies on column positions instead.
	 */
	public void save(Industry industry){
		ContentValues cv=new ContentValues();
		cv.put("industry_id", industry.getIndustry_id());
		cv.put("sid", industry.getIndustry_sid());
		cv.put("pid", industry.getIndustry_pid());
		cv.put("industry_zh", industry.getIndustry_zh());
		cv.put("industry_en", industry.getIndustry_en());
		cv.put("create_time", industry.getCreate_time());
		cv.put("edit_time", industry.getEdit_time());
		db.replace("t_industry", "", cv);
	}
	public void save(List<Industry> list){
		SQLiteStatement statement = null;
		try {
			// Positional layout: first column null, then industry_id, pid, sid, zh, en, a seventh
			// column left null, create_time and edit_time. The read methods assume the same order
			// when they index columns 1 to 5.
			statement = db.compileStatement("replace into t_industry values(null,?,?,?,?,?,null,?,?)");
			db.beginTransaction();
			for (int i=0;i<list.size();i++) {
				Industry industry = list.get(i);
				statement.bindString(1, ""+industry.getIndustry_id());
				// Position 2 takes pid and position 3 takes sid, matching the cursor indices used
				// by queryIndustry.
				statement.bindString(2, ""+industry.getIndustry_pid());
				statement.bindString(3, ""+industry.getIndustry_sid());
				statement.bindString(4, industry.getIndustry_zh());
				statement.bindString(5, industry.getIndustry_en());
				statement.bindString(6, industry.getCreate_time());
				statement.bindString(7, industry.getEdit_time());
				statement.execute();
			}
			// Reached only if every row executed. Any exception skips it, so endTransaction rolls
			// back the whole list.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Here the statement is closed before endTransaction commits or rolls back the batch.
			if (statement != null) {
				statement.close();
			}
			db.endTransaction();//结束'设置事务成功'与'开始事务'之间得内容
		}
	}
	/**
	 * Returns top-level entries only: pid is bound to "0" and rows are sorted by industry_id.
	 * Columns are read by position (1 industry_id, 2 pid, 3 sid, 4 zh, 5 en), and the ids are
	 * parsed from text, so a null or non-numeric value throws.
	 */
	public ArrayList<Industry> queryIndustry() {
		ArrayList<Industry> list = new ArrayList<Industry>();
		Cursor cursor=db.rawQuery("select * from t_industry where pid=? order by industry_id", new String[]{"0"});
		while(cursor.moveToNext()){
			Industry industry=new Industry();
			industry.setIndustry_id(Integer.parseInt(cursor.getString(1)));
			industry.setIndustry_pid(Integer.parseInt(cursor.getString(2)));
			industry.setIndustry_sid(Integer.parseInt(cursor.getString(3)));
			industry.setIndustry_zh(cursor.getString(4));
			industry.setIndustry_en(cursor.getString(5));
			list.add(industry);
		}
		cursor.close();
		return list;
	}
	/**
	 * Returns the children of the given parent, with the same column mapping; passing "0" gives
	 * the same result as the no-argument version.
	 */
	public ArrayList<Industry> queryIndustry(String pid) {
		ArrayList<Industry> list = new ArrayList<Industry>();
		Cursor cursor=db.rawQuery("select * from t_industry where pid=? order by industry_id", new String[]{pid});
		while(cursor.moveToNext()){
			Industry industry=new Industry();
			industry.setIndustry_id(Integer.parseInt(cursor.getString(1)));
			industry.setIndustry_pid(Integer.parseInt(cursor.getString(2)));
			industry.setIndustry_sid(Integer.parseInt(cursor.getString(3)));
			industry.setIndustry_zh(cursor.getString(4));
			industry.setIndustry_en(cursor.getString(5));
			list.add(industry);
		}
		cursor.close();
		return list;
	}
  
    /**
     * Returns a blank Industry, not null, when no row matches. Fields are assigned directly, and
     * the row id in column 0 is not copied.
     */
    public Industry queryIndustryById(int industry_id){
        Industry m=new Industry();
        Cursor cs=db.rawQuery("select * from t_industry where industry_id=?", new String[]{""+industry_id});
        if(cs.moveToNext()){
        	m.industry_id=cs.getInt(1);
        	m.industry_pid=cs.getInt(2);
        	m.industry_sid=cs.getInt(3);
        	m.industry_zh=cs.getString(4);
        	m.industry_en=cs.getString(5);
        }
        cs.close();
        return m;
    }


	
	//-------------------------------------------------------------------------------------------------
	public IndustryItem[][] getIndustrys() {
		// Result layout: group[0] holds every top-level item in read order, and group[i+1] holds
		// the children of group[0][i], or an empty array when it has none. The table is read
		// without ORDER BY, so the walk depends on rows arriving parent first, followed by all of
		// that parent's children. typeCount runs a separate count query here and once for each
		// child row below.
		IndustryItem[][] group = new IndustryItem[typeCount(0) + 1][];
		IndustryItem[] firstGroup = new IndustryItem[typeCount(0)];
		Cursor cursor = db.rawQuery("select * from t_industry", null);
		IndustryItem[] children = null;
		int j = 0;// 当前二级组序号
		int k = 0;// 二级组内索引
		while (cursor.moveToNext()) {
			if (cursor.getInt(2) == 0) {// 设置一级分类
				// A second top-level row while firstGroup[j] is still filled means the previous
				// parent collected no children. That parent gets an empty child array, and the new
				// parent moves to the next slot.
				if (firstGroup[j] != null) {// 上一个一级分类无子分类
					j++;
					group[j] = new IndustryItem[0];
				}
				firstGroup[j] = new IndustryItem();
				firstGroup[j].id = cursor.getInt(0);
				firstGroup[j].industry_id = cursor.getInt(1);
				firstGroup[j].sid = cursor.getInt(3);// sid
				firstGroup[j].pid = cursor.getInt(2);// pid
				firstGroup[j].industry_zh = cursor.getString(4);
				firstGroup[j].industry_en = cursor.getString(5);
				continue;
			}
			int pid = cursor.getInt(2);
			// The j-th parent's children are matched by a pid equal to j + 10. For example, the
			// first parent (j 0) takes rows with pid 10 and the third takes pid 12. Rows with
			// other pid values are not stored but still count toward k.
			int groupPid = j + 10;// 当前二级组的父分类 id
			if (pid == groupPid) {// 匹配二级分类
				if (k == 0) {
					children = new IndustryItem[typeCount(groupPid)];// 初始子对象数组
				}
				children[k] = new IndustryItem();
				children[k].id = cursor.getInt(0);
				children[k].industry_id = cursor.getInt(1);
				children[k].sid = cursor.getInt(3);// sid
				children[k].pid = cursor.getInt(2);// pid
				children[k].industry_zh = cursor.getString(4);
				children[k].industry_en = cursor.getString(5);
			}
			k++;
			// When k reaches the child count for groupPid, the group is closed: j advances and
			// children lands in group[j], one slot past its parent. Example: a parent at j 0 with
			// typeCount(10) of 2 closes after its second child, filling group[1] and leaving
			// firstGroup[1] free for the next top-level row.
			if (k == typeCount(groupPid)) {// 当前父分类子分类满
				j++;
				group[j] = children;
				k = 0;
				children = null;
			}
		}
		// Covers a last parent with no children. After a closed last group, j equals
		// firstGroup.length, so the bounds check prevents reading firstGroup[j].
		if (j < firstGroup.length && firstGroup[j] != null) {// 最后一个一级分类无子分类
			group[j + 1] = new IndustryItem[0];
		}
		group[0] = firstGroup;
		cursor.close();
		return group;
	}

	/**
	 * Counts the rows whose pid equals the argument by fetching them all and reading getCount. The
	 * int is concatenated straight into the SQL.
	 */
	private int typeCount(int industry_pid) {
		String sql = "select * from t_industry where pid=" + industry_pid;
		Cursor cs = db.rawQuery(sql, null);
		int count = cs.getCount();
		cs.close();
		return count;
	}
	
	/**
	 * Like queryIndustryById, but also copies the row id from column 0 through setters. A missing
	 * id again gives a blank Industry.
	 */
	public Industry findIndustryForID(int industry_id) {
		Industry all =new Industry();
		String sql = "select * from t_industry where industry_id=" + industry_id;
		Cursor cs = db.rawQuery(sql, null);	
		if (cs.moveToNext()) {
			all.setId(cs.getInt(0));
			all.setIndustry_id(cs.getInt(1));
			all.setIndustry_sid(cs.getInt(3));
			all.setIndustry_pid(cs.getInt(2));
			all.setIndustry_zh(cs.getString(4));
			all.setIndustry_en(cs.getString(5));
		}
		cs.close();
		return all;
	}

	/**
	 * Deletes each row with that industry_id; rows pointing to it through pid are left in place.
	 */
	public void delIndustryForIndustryId(String industry_id){
		db.delete("t_industry", " industry_id=?", new String[]{industry_id});
	}

	/**
	 * Builds a picker list of top-level entries, headed by a prompt with id 0. Whichever language
	 * column is picked, the name goes into the industry_zh field, so callers read the display text
	 * from that field in both languages.
	 */
	public List<Industry> getDatas() {
		String lsg= MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
		String key = null;
		List<Industry> list = new ArrayList<>();
		Industry industry = new Industry();
		if ("zh".equals(lsg)){
			key = "industry_zh";
			industry.setIndustry_id(0);
			industry.setIndustry_zh("请选择");
		}else {
			key = "industry_en";
			industry.setIndustry_id(0);
			industry.setIndustry_zh("select please");
		}
		list.add(industry);
		Cursor cursor = null;
		try {
			// pid is compared to the string '0', the same form that save(List) binds it in.
			String sql = "select * from t_industry where pid='0'";
			cursor = db.rawQuery(sql,null);
			while (cursor.moveToNext()) {
				Industry ind = new Industry();
				ind.setIndustry_zh(cursor.getString(cursor.getColumnIndex(key)));
				ind.setIndustry_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("industry_id"))));
				list.add(ind);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	/**
	 * Same as getDatas, with the no-filter label as its first item.
	 */
	public List<Industry> getDatasForCriteria() {
		String lsg= MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
		String key = null;
		List<Industry> list = new ArrayList<>();
		Industry industry = new Industry();
		if ("zh".equals(lsg)){
			key = "industry_zh";
			industry.setIndustry_id(0);
			industry.setIndustry_zh("不限");
		}else {
			key = "industry_en";
			industry.setIndustry_id(0);
			industry.setIndustry_zh("Unlimited限");
		}
		list.add(industry);
		Cursor cursor = null;
		try {
			String sql = "select * from t_industry where pid='0'";
			cursor = db.rawQuery(sql,null);
			while (cursor.moveToNext()) {
				Industry ind = new Industry();
				ind.setIndustry_zh(cursor.getString(cursor.getColumnIndex(key)));
				ind.setIndustry_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("industry_id"))));
				list.add(ind);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Unlike the other language lookups, a null language also picks the Chinese column. If several
	 * rows match, the last one read wins; no match returns the empty string.
	 */
	public String getIndustryById(String id) {
		 String lsg= MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
		Cursor cursor = null;
		String str = "";
		try {
			String sql = "select * from t_industry where industry_id=?";
			cursor = db.rawQuery(sql, new String[] { id });
			while (cursor.moveToNext()) {
				if (lsg==null||lsg.equals("zh")) {
					str = cursor.getString(cursor.getColumnIndex("industry_zh"));
				}else {
					str = cursor.getString(cursor.getColumnIndex("industry_en"));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return str;
	}
	/**
	 * ids come back as decimal strings in table order, with no sorting.
	 */
	public List<String> getAllIndustryId() {
		List<String> list=new ArrayList<>();
		String sql="select industry_id from t_industry";
		Cursor cursor = null ;
		try {
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				list.add(""+cursor.getInt(0));
			}
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * An empty table gives 0: max() returns one NULL row, which getInt reads as 0. The finally
	 * closes the cursor even if reading it throws.
	 */
	public int getMaxValueId() {
		String sql="select max(industry_id) from t_industry";
		Cursor cursor = null;
		int id=0;
		try {
			cursor=db.rawQuery(sql,null);
			if (cursor.moveToFirst()) {
				id=cursor.getInt(0);
			}
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		
		return id;
	}
	/**
	 * Any failure is printed and swallowed, so both an error and an empty table return 0.
	 */
	public long getLastTime() {
		String sql = "select max(edit_time) from t_industry";
		Cursor cursor = null;
		long lastTime = 0L;
		try {
			cursor = db.rawQuery(sql, null);
			if(cursor.moveToFirst()){
				lastTime = cursor.getLong(0);
		    }
		} catch (Exception e) {
			System.err.println("IndustryDAO.getLastTime error: " + e.getMessage());
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return lastTime;
	}
	/**
	 * Always returns true; a failing execSQL throws instead of returning false.
	 */
	public boolean reMoveAll(){
		String sql="delete from t_industry";
		db.execSQL(sql);
		return true;
	}
}
