/*
 * Reads and writes the t_nation table through one shared writable SQLite database, which
 * BasicDBHelper supplies when the singleton is first built. Writes go in as single-row or batched
 * REPLACE statements. Reads turn rows into Nation objects, id lists or display strings in the
 * app's current language: a language code of "zh" selects nation_zh and every other language
 * selects nation_en. Other helpers report the largest nation_id and edit_time, and can delete one
 * row or the whole table.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.Nation;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NationDAO {
    /**
     * Volatile so that the double-checked null test in getInstance sees a fully built instance
     * published by another thread.
     */
    private static volatile NationDAO mInstance = null;
    private SQLiteDatabase db = null;
    private BasicDBHelper helper = null;

    /**
     * Private, so getInstance is the only way in, and the first getInstance call is the one that
     * opens the writable database.
     */
    private NationDAO() {
        // 初始化操作
        helper = BasicDBHelper.getInstance();
        db = helper.getWritableDatabase();
    }

    public static NationDAO getInstance() {
        if (mInstance == null) {// 避免不必要的同步
            // Locks the monitor of Object.class, which any other code synchronizing on it shares,
            // PetDAO included. The inner null check stops two threads that both passed the outer
            // check from building two instances.
            synchronized (Object.class) {
                if (mInstance == null) {
                    mInstance = new NationDAO();
                }
            }
        }
        return mInstance;
    }

    public void save(Nation nation) {
        ContentValues values = new ContentValues();
        values.put("nation_id", nation.getNation_id());
        values.put("nation_zh", nation.getNation_zh());
        values.put("nation_en", nation.getNation_en());
        values.put("create_time", nation.getCreate_time());
        values.put("edit_time", nation.getEdit_time());
        // REPLACE inserts the row after deleting any existing row it would clash with on a
        // uniqueness constraint. The empty nullColumnHack only matters when values is empty, which
        // it never is here.
        db.replace("t_nation", "", values);
    }

    /**
     * Writes every nation in one transaction, rebinding one precompiled statement per row. If any
     * bind or execute throws, for example bindString given a null name or time, the exception is
     * only printed, setTransactionSuccessful is skipped and endTransaction rolls back the whole
     * batch.
     */
    public void save(List<Nation> nations) {
        SQLiteStatement statement = null;
        try {
            // The leading null fills the table's first column, so nation_id through edit_time take
            // positions two to six of a six-column row.
            statement = db.compileStatement("replace into t_nation values(null,?,?,?,?,?)");
            db.beginTransaction();
            for (int i = 0; i < nations.size(); i++) {
                Nation nation = nations.get(i);
                // Concatenation turns the id into a string, so this bind never receives null.
                statement.bindString(1, "" + nation.getNation_id());
                statement.bindString(2, nation.getNation_zh());
                statement.bindString(3, nation.getNation_en());
                statement.bindString(4, nation.getCreate_time());
                statement.bindString(5, nation.getEdit_time());
                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure alike. It commits only if the success flag was set,
            // and otherwise rolls back.
            db.endTransaction();
            if (statement != null) {
                statement.close();
            }
        }
    }

    public List<Nation> findAll() {
        Cursor cursor = db.rawQuery("select * from t_nation order by nation_id", null);
        List<Nation> nations = new ArrayList<Nation>();
        while (cursor.moveToNext()) {
            Nation n = new Nation();
            // nation_id is read as text and parsed, so a NULL or non-numeric value makes parseInt
            // throw NumberFormatException.
            n.setNation_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("nation_id"))));
            n.setNation_zh(cursor.getString(cursor.getColumnIndex("nation_zh")));
            n.setNation_en(cursor.getString(cursor.getColumnIndex("nation_en")));
            n.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            n.setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
            nations.add(n);
        }
        cursor.close();
        return nations;
    }

    //获取列表数据
    public String[] getDatas() {
        Locale locale = MultiLanguages.getAppLanguage(Utils.getContext());
        String language = locale.getLanguage();
        String str = null;
        String segment = null;
        if ("zh".equals(language)) {
            segment = "nation_zh";
            str = "请选择";
        } else {
            segment = "nation_en";
            str = "select please";
        }
        // segment is one of two fixed column names, never caller input, so the concatenation only
        // chooses which column to read.
        String sql = "select " + segment + " from t_nation order by nation_id";
        Cursor cursor = db.rawQuery(sql, null);
        // One extra slot holds the prompt. With three rows the array is [prompt, row1, row2,
        // row3], so list position i maps to the i-th row in nation_id order, not to nation_id i.
        String[] result = new String[cursor.getCount() + 1];
        result[0] = str;
        int index = 0;
        while (cursor.moveToNext()) {
            index++;
            String name = cursor.getString(cursor.getColumnIndex(segment));
            result[index] = name;
        }
        cursor.close();
        return result;
    }

    //获取列表数据
    public String[] getDatasForCriteria() {
        Locale locale = MultiLanguages.getAppLanguage(Utils.getContext());
        String language = locale.getLanguage();
        String str = null;
        String segment = null;
        if ("zh".equals(language)) {
            segment = "nation_zh";
            str = "不限";
        } else {
            segment = "nation_en";
            str = "Unlimited";
        }
        String sql = "select " + segment + " from t_nation order by nation_id";
        Cursor cursor = db.rawQuery(sql, null);
        // Same layout as getDatas, but slot 0 holds a no-filter label instead of a selection
        // prompt.
        String[] result = new String[cursor.getCount() + 1];
        result[0] = str;
        int index = 0;
        while (cursor.moveToNext()) {
            index++;
            String name = cursor.getString(cursor.getColumnIndex(segment));
            result[index] = name;
        }
        cursor.close();
        return result;
    }

    public String getNationStr(int nation_id) {
        // An id of 0 short-circuits to the four-letter string "null", not a null reference. An
        // unknown nonzero id yields an empty string.
        if (nation_id == 0) return "null";
        Locale locale = MultiLanguages.getAppLanguage(Utils.getContext());
        String language = locale.getLanguage();
        String segment = null;
        if ("zh".equals(language)) {
            segment = "nation_zh";
        } else {
            segment = "nation_en";
        }
        String sql = "select " + segment + " from t_nation where nation_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{nation_id + ""});
        String result = "";
        if (cursor.moveToNext()) {
            result = cursor.getString(cursor.getColumnIndex(segment));
        }
        cursor.close();
        return result;
    }

    public Nation getNationForId(int id) {
        // The returned object is never null. On no match it carries only what Nation's constructor
        // sets.
        Nation nation = new Nation();
        Cursor cursor = db.rawQuery("select * from t_nation where nation_id=?", new String[]{id+""});
        if (cursor.moveToNext()) {
            nation.setNation_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("nation_id"))));
            nation.setNation_zh(cursor.getString(cursor.getColumnIndex("nation_zh")));
            nation.setNation_en(cursor.getString(cursor.getColumnIndex("nation_en")));
            nation.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            nation.setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
        }
        cursor.close();
        return nation;
    }

    public List<String> getAllNationId() {
        List<String> nation_ids = new ArrayList<String>();
        Cursor cursor = db.rawQuery("select nation_id from t_nation", null);
        while (cursor.moveToNext()) {
            // Ids are read as ints and returned as decimal strings, in no fixed order since the
            // query has no ORDER BY.
            nation_ids.add(cursor.getInt(0) + "");
        }
        cursor.close();
        return nation_ids;
    }

    public void delNationForNationId(String nation_id) {
        db.delete("t_nation", " nation_id=?", new String[]{nation_id});
    }

    public int getMaxValueId() {int max_id = 0;
        // The aggregate always returns exactly one row, so moveToFirst succeeds even on an empty
        // table, where max is NULL.
        Cursor cursor = db.rawQuery("select max(nation_id) from t_nation", null);
        if (cursor.moveToFirst()) {
            max_id = cursor.getInt(0);
        }
        cursor.close();
        return max_id;
    }

    public long getLastTime() {
        long time = 0;
        // Takes max over the stored edit_time values and reads the single aggregate row as a long.
        Cursor cursor = db.rawQuery("select max(edit_time) from t_nation", null);
        if (cursor.moveToFirst()) {
            time = cursor.getLong(0);
        }
        cursor.close();
        return time;
    }

    /**
     * Always returns true, because execSQL throws on failure rather than returning a status.
     */
    public boolean reMoveAll() {
        db.execSQL("delete from t_nation");
        return true;
    }
}
