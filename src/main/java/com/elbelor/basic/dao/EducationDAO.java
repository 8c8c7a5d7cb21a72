/*
 * Reads and writes the t_education table through one writable SQLite handle, opened when
 * getInstance first builds the single instance. Writes use replace: either one row from named
 * values, or a batch in a single transaction with a precompiled statement. Reads return Education
 * objects, id strings, a localized name, or picker arrays whose entries come from the Chinese or
 * English column chosen by the app language. The list and picker queries carry no order by, so row
 * order is whatever SQLite returns. The two lookups by id differ on a miss: getEducationForId
 * returns an empty object, Findall returns null.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.Education;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EducationDAO {
    private static volatile EducationDAO mInstance =null ;
    private SQLiteDatabase db = null;
    private BasicDBHelper helper = null;

    /**
     * Private, so instances come only from getInstance; building one opens the writable database
     * that all methods share.
     */
    private EducationDAO() {
        helper = BasicDBHelper.getInstance();
        db = helper.getWritableDatabase();
    }


    /** 单例 */
    public static EducationDAO getInstance() {
        // The volatile field lets this unlocked check see a fully built instance, and the locked
        // recheck keeps two racing threads from each building one.
        if (null == mInstance) {
            synchronized (Object.class) {
                if (null == mInstance) {
                    mInstance = new EducationDAO();
                }
            }
        }

        return mInstance;
    }

    /**
     * Replace with named columns: a row clashing with a unique constraint is deleted and this one
     * inserted; otherwise it is a plain insert.
     */
    public void save(Education education) {
        ContentValues values = new ContentValues();
        values.put("education_id", education.getEducation_id());
        values.put("education_zh", education.getEducation_zh());
        values.put("education_en", education.getEducation_en());
        values.put("create_time", education.getCreate_time());
        values.put("edit_time", education.getEdit_time());
        db.replace("t_education", "", values);
    }

    public void save(List<Education> list) {
        // Positional values: null for the first column, then id, Chinese name, English name,
        // create time and edit time, matching a six-column table in that order.
        String sql = "replace into t_education values(null,?,?,?,?,?)";
        SQLiteStatement stat = null;
        try {
            stat = db.compileStatement(sql);
            // The loop runs inside one transaction, so the batch is stored or rolled back as a
            // whole.
            db.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                Education education = list.get(i);
                // The int id is bound as text; a null name or time makes bindString throw, which
                // rolls back every row.
                stat.bindString(1, education.getEducation_id()+"");
                stat.bindString(2, education.getEducation_zh());
                stat.bindString(3, education.getEducation_en());
                stat.bindString(4, education.getCreate_time());
                stat.bindString(5, education.getEdit_time());
                stat.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Only printed, so callers cannot tell a rolled-back batch from a stored one.
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (stat != null) {
                stat.close();
            }
        }
    }



    /**
     * Every field is filled by column name, so table column order does not matter here; with no
     * order by, list order is unspecified.
     */
    public List<Education> findAll() {
        Cursor cursor = db.rawQuery("select * from t_education", null);
        List<Education> educationList = new ArrayList<Education>();
        while (cursor.moveToNext()) {
            Education education = new Education();
            education.setEducation_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("education_id"))));
            education.setEducation_zh(cursor.getString(cursor.getColumnIndex("education_zh")));
            education.setEducation_en(cursor.getString(cursor.getColumnIndex("education_en")));
            education.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            education.setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
            educationList.add(education);
        }
        cursor.close();
        return educationList;
    }

    /**
     * 获得下拉框的数据
     */
    public String[] getDatas() {
        // Index 0 is a prompt and index k is the k-th row's name, so a picked position p maps to
        // row p-1 in the cursor's order; an empty table gives just [prompt].
        Locale locale = MultiLanguages.getAppLanguage(Utils.getContext());
        String language = locale.getLanguage();

        String col = null;
        String defalt = null;
        // Only the code zh selects the Chinese column; every other language falls back to English.
        if ("zh".equals(language)) {
            col = "education_zh";
            defalt = "请选择";
        } else {
            col = "education_en";
            defalt = "select please";
        }

        String sql = "select "+col+" from t_education";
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
     * Same layout as getDatas, with entry 0 meaning no filter.
     */
    public String[] getDatasForCriteria() {
        Locale locale = MultiLanguages.getAppLanguage(Utils.getContext());
        String language = locale.getLanguage();

        String col = null;
        String defalt = null;
        if ("zh".equals(language)) {
            col = "education_zh";
            defalt = "不限";
        } else {
            col = "education_en";
            defalt = "Unlimited";
        }

        String sql = "select "+col+" from t_education";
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


    public String getEducationStr(int education_id) {
        // Id 0 returns the text null without a query; an unknown id returns an empty string.
        if(education_id == 0){
            return "null";
        }

        Locale locale = MultiLanguages.getAppLanguage(Utils.getContext());
        String language = locale.getLanguage();

        String col = null;
        if ("zh".equals(language)) {
            col = "education_zh";
        } else {
            col = "education_en";
        }

        String sql = "select "+col+" from t_education where education_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{education_id+""});
        String result = "";
        if (cursor.moveToNext()) {
            result=cursor.getString(cursor.getColumnIndex(col));
        }
        cursor.close();
        return result;
    }


    /**
     * Never returns null: with no matching row, the fresh Education comes back with its fields
     * unset.
     */
    public Education getEducationForId(int education_id){
        Education education = new Education();
        Cursor cursor = db.rawQuery("select * from t_education where education_id=?", new String[]{""+education_id});
        if(cursor.moveToNext()){
            education.setEducation_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("education_id"))));
            education.setEducation_zh(cursor.getString(cursor.getColumnIndex("education_zh")));
            education.setEducation_en(cursor.getString(cursor.getColumnIndex("education_en")));
            education.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            education.setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
        }
        cursor.close();
        return education;
    }


    public List<String> getAllEducationId(){
        List<String> education_ids = new ArrayList<>();
        Cursor cursor = db.rawQuery("select education_id from t_education",null);
        while (cursor.moveToNext()){
            int education_id = cursor.getInt(0);
            education_ids.add(""+education_id);
        }
        cursor.close();
        return education_ids;
    }


    /**
     * No matching row deletes nothing and raises no error.
     */
    public void delEducationForEducationId(String education_id){
        db.delete("t_education"," education_id=?",new String[]{education_id});
    }


    /**
     * 获取这个表id的最大值
     */
    public int getMaxValueId(){
        int value = 0;
        String sql = "select max(education_id) from t_education";
        Cursor cursor = db.rawQuery(sql,null);
        // The max aggregate gives one row even on an empty table, where its value is SQL NULL.
        if (cursor.moveToFirst()){
            value = cursor.getInt(0);
        }

        cursor.close();
        return value;
    }


    /**
     * 返回表最后更新时间
     */
    public long getLastTime() {
        long value = 0;
        String sql = "select max(edit_time) from t_education";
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
        // execSQL throws on failure, so true is returned whenever the method returns.
        db.execSQL("delete from t_education");
        return true;
    }


    /**
     * Unlike getEducationForId, returns null when no row matches. Columns are read by position,
     * skipping position 0 (the column the batch save fills with null) and leaving the times unset.
     * If several rows match, the last one read wins.
     */
    public Education Findall(String education_id){
        Education info = null;
        Cursor cursor = db.rawQuery("select * from t_education where education_id = ?", new String[]{education_id});
        while (cursor.moveToNext()){
            info = new Education();
            info.setEducation_id(Integer.parseInt(cursor.getString(1)));
            info.setEducation_zh(cursor.getString(2));
            info.setEducation_en(cursor.getString(3));
        }
        cursor.close();

        return info;
    }



}
