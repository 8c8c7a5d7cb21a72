/*
 * Reads and writes the sex lookup table t_sex in the database opened by BasicDBHelper, through one
 * lazily built shared instance. Rows come in through save, either singly or as a batch inside one
 * transaction. They leave as entity lists, id lists or display strings. Display methods pick the
 * Chinese or English column from the app language that MultiLanguages reports at call time.
 * getMaxValueId and getLastTime report the highest stored id and edit time, and the delete methods
 * clear one row or all of them.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.Sex;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SexDAO {
    private SQLiteDatabase db = null;
    private BasicDBHelper helper = null;
    /**
     * volatile makes a thread that sees a non-null value from the unlocked first check also see
     * the db and helper written by the constructor.
     */
    private static volatile SexDAO mInstance;
    private SexDAO() {
        helper = BasicDBHelper.getInstance();
        db = helper.getWritableDatabase();
    }
    public static SexDAO getInstance() {
        if (mInstance == null) {
            // Object.class is a monitor that any code in the process can also lock. The second
            // null check stops two threads that both passed the first check from building two
            // instances.
            synchronized (Object.class) {
                if (mInstance == null) {
                    mInstance = new SexDAO();
                }
            }
        }
        return mInstance;
    }

    public void save(Sex sex) {
        ContentValues cv = new ContentValues();
        cv.put("sex_id", sex.getSex_id());
        cv.put("sex_zh", sex.getSex_zh());
        cv.put("sex_en", sex.getSex_en());
        cv.put("create_time", sex.getCreate_time());
        cv.put("edit_time", sex.getEdit_time());
        // replace runs SQLite INSERT OR REPLACE. A row that clashes on a unique key is deleted and
        // inserted again instead of raising an error.
        db.replace("t_sex", "", cv);
    }
    public void save(List<Sex> sexs) {
        SQLiteStatement sqLiteStatement = null;
        try {
            // The values list is positional. The leading null fills the table's first column, and
            // the five placeholders must line up with the next five columns in table order.
            sqLiteStatement = db.compileStatement("replace into t_sex values(null,?,?,?,?,?)");
            // One transaction covers the batch. Any exception, such as bindString rejecting a null
            // name or time, skips setTransactionSuccessful, so endTransaction rolls back every row
            // and nothing is saved.
            db.beginTransaction();
            for (int j = 0; j < sexs.size(); j++) {
                Sex sex = sexs.get(j);
                sqLiteStatement.bindString(1, "" + sex.getSex_id());
                sqLiteStatement.bindString(2, sex.getSex_zh());
                sqLiteStatement.bindString(3, sex.getSex_en());
                sqLiteStatement.bindString(4, sex.getCreate_time());
                sqLiteStatement.bindString(5, sex.getEdit_time());
                sqLiteStatement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (sqLiteStatement != null) {
                sqLiteStatement.close();
            }
        }
    }

    public int getMaxValueId() {
        int max = 0;
        // On an empty table max still yields one row holding NULL, so moveToFirst succeeds and
        // getInt reads 0. The order by has nothing to sort in a single aggregate row.
        Cursor c = db.rawQuery("select max(sex_id) from t_sex order by sex_id", null);
        if (c.moveToFirst()) {
            max = c.getInt(0);
        }
        c.close();
        return max;
    }
    //获取全部性别数据
    public String[] getDatas(){
        // Only the exact code "zh" selects Chinese. Every other language, including an empty code,
        // falls back to English.
        String language = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        String type=null;
        String datas[];
        String targetStr=null;
        if("zh".equals(language)){
            type = "sex_zh";
            targetStr="请选择";
        }else{
            type = "sex_en";
            targetStr="select please";
        }
        String sql = "select "+type+" from t_sex order by sex_id";
        Cursor cursor = db.rawQuery(sql,null);
        // Slot 0 holds the prompt, so the array is one longer than the row count. With ids 1 and 4
        // the result is [prompt, name of 1, name of 4]. Position 2 therefore means id 4: positions
        // follow sex_id order, not sex_id values.
        datas=new String[cursor.getCount()+1];
        datas[0]=targetStr;
        int i=0;
        while(cursor.moveToNext()){
            i++;
            datas[i]=cursor.getString(cursor.getColumnIndex(type));
        }
        cursor.close();
        return datas;
    }
    //获取全部性别数据,插第一条
    public String[] getDatasForCriteria(){
        // Same layout as getDatas. Only slot 0 differs: a no-limit choice for search filters
        // instead of a selection prompt.
        String language = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        String type=null;
        String datas[];
        String targetStr=null;
        if("zh".equals(language)){
            type = "sex_zh";
            targetStr="不限";
        }else{
            type = "sex_en";
            targetStr="Unlimited";
        }
        String sql = "select "+type+" from t_sex order by sex_id";
        Cursor cursor = db.rawQuery(sql,null);
        datas=new String[cursor.getCount()+1];
        datas[0]=targetStr;
        int i=0;
        while(cursor.moveToNext()){
            i++;
            datas[i]=cursor.getString(cursor.getColumnIndex(type));
        }
        cursor.close();
        return datas;
    }

    //获取性别数据
    public String getSexStr(int sexId){
        // Id 0 returns the four-letter text "null", not a null reference. An id with no row
        // returns an empty string.
        if(sexId==0){
            return "null";
        }

        String language = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        String type=null;
        if("zh".equals(language)){
            type = "sex_zh";
        }else{
            type = "sex_en";
        }
        String sql = "select "+type+" from t_sex where sex_id=?";
        Cursor cursor = db.rawQuery(sql,new String[]{""+sexId});
        String sexStr="";
        if(cursor.moveToNext()){
            sexStr =cursor.getString(cursor.getColumnIndex(type));
        }
        cursor.close();
        return sexStr;
    }
    public List<String> getAllSexId(){
        List<String> idList=new ArrayList<>();
        // Without order by, the list follows whatever order SQLite returns.
        Cursor cursor = db.rawQuery("select sex_id from t_sex",null);
        while(cursor.moveToNext()){
            idList.add(""+cursor.getInt(0));
        }
        cursor.close();
        return idList;
    }
    public void delSexForSexId(String sexId){
        db.delete("t_sex"," sex_id=?", new String[]{sexId});
    }
    public long getLastTime() {
        long MaxTime = 0;
        // Adding 0 makes SQLite compare edit_time as a number. For text values "9" and "10" this
        // gives 10, where a plain text max would give "9".
        Cursor c = db.rawQuery("select max(edit_time+0) from t_sex", null);
        if (c.moveToFirst()){
            MaxTime = c.getLong(0);
        }
        c.close();
        return MaxTime;
    }
    public boolean reMoveAll(){
        db.execSQL("delete from t_sex");
        // The method reports true unconditionally; a failing execSQL throws instead.
        return true;
    }

    public List<Sex> Findall() {
        List<Sex> sexs = new ArrayList<Sex>();
        Cursor c = db.rawQuery("select * from t_sex ", null);
        while (c.moveToNext()) {
            Sex sex = new Sex();
            // Positions 1 to 3 assume sex_id, sex_zh and sex_en follow one leading column, the
            // order the batch insert writes. create_time and edit_time are not loaded.
            sex.setSex_id(c.getInt(1));
            sex.setSex_zh(c.getString(2));
            sex.setSex_en(c.getString(3));
            sexs.add(sex);
        }
        c.close();
        return sexs;
    }
    public Sex Findall(int sex_id) {
        Sex sex=null;
        // The int is concatenated into the SQL, so only digits and a minus sign can appear in it.
        // The loop keeps the last matching row and returns null when none match.
        String sql="select * from t_sex where sex_id =" +sex_id;
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
             sex = new Sex();
            sex.setSex_id(c.getInt(1));
            sex.setSex_zh(c.getString(2));
            sex.setSex_en(c.getString(3));
        }
        c.close();
        return sex;
    }
}
