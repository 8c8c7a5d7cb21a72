/*
 * Reads and writes the smoking-habit lookup table t_smoke through one shared instance holding the
 * writable database from BasicDBHelper. Incoming Smoke objects are saved singly or as a
 * single-transaction batch. findAll and getSmokeForId rebuild full entities by column name,
 * including the time columns. The display methods return language-specific names, choosing the
 * Chinese or English column from the current app language, with a prompt or no-limit entry in
 * front. Id lists, the highest id, the latest edit time and the delete methods let callers
 * reconcile local rows with another data source.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.Smoke;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SmokeDAO {
    private SQLiteDatabase db = null;
    private BasicDBHelper helper = null;
    /**
     * volatile lets the unlocked null check safely observe a fully built instance.
     */
    private static volatile SmokeDAO mInstance;
    private SmokeDAO() {
        helper = BasicDBHelper.getInstance();
        db = helper.getWritableDatabase();
    }
    public static SmokeDAO getInstance() {
        if (mInstance == null) {
            // The lock is Object.class, which is shared with any other code that synchronizes on
            // it. The inner check keeps the instance single under contention.
            synchronized (Object.class) {
                if (mInstance == null) {
                    mInstance = new SmokeDAO();
                }
            }
        }
        return mInstance;
    }

    public void save(Smoke somke) {
        ContentValues cv = new ContentValues();
        cv.put("smoke_id", somke.getSmoke_id());
        cv.put("smoke_zh", somke.getSmoke_zh());
        cv.put("smoke_en", somke.getSmoke_en());
        cv.put("create_time", somke.getCreate_time());
        cv.put("edit_time", somke.getEdit_time());
        // INSERT OR REPLACE: a row that conflicts on a unique constraint is replaced, otherwise a
        // new row is added.
        db.replace("t_smoke", "", cv);
    }
    public void save(List<Smoke> smokes) {
        SQLiteStatement sqLiteStatement = null;
        try {
            // Six positional values with the first left null. The placeholders bind to the next
            // five columns in table order.
            sqLiteStatement = db.compileStatement("replace into t_smoke values(null,?,?,?,?,?)");
            // The batch is all-or-nothing. An exception in any row leaves the transaction
            // unmarked, so endTransaction rolls back rows already executed and the caller only
            // sees a printed stack trace.
            db.beginTransaction();
            for (int j = 0; j < smokes.size(); j++) {
                Smoke smoke = smokes.get(j);
                sqLiteStatement.bindString(1, "" + smoke.getSmoke_id());
                sqLiteStatement.bindString(2, smoke.getSmoke_zh());
                sqLiteStatement.bindString(3, smoke.getSmoke_en());
                sqLiteStatement.bindString(4, smoke.getCreate_time());
                sqLiteStatement.bindString(5, smoke.getEdit_time());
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
    public List<Smoke> findAll() {
        // Unlike the other readers, this one orders by smoke_id and reads columns by name, so it
        // does not depend on column positions.
        Cursor cursor = db.rawQuery("select * from t_smoke order by smoke_id", null);
        ArrayList<Smoke> smokes = new ArrayList<>();
        while (cursor.moveToNext()) {
            Smoke smoke = new Smoke();
            // smoke_id is fetched as text and parsed. A NULL or non-numeric value throws
            // NumberFormatException, which escapes the method and leaves the cursor unclosed.
            smoke.setSmoke_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("smoke_id"))));
            smoke.setSmoke_zh(cursor.getString(cursor.getColumnIndex("smoke_zh")));
            smoke.setSmoke_en(cursor.getString(cursor.getColumnIndex("smoke_en")));
            smoke.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            smoke.setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
            smokes.add(smoke);
        }
        cursor.close();
        return smokes;
    }
    //获取全部抽烟数据
    public String[] getDatas(){
        String language = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        String type=null;
        String datas[];
        String targetStr=null;
        // Only "zh" selects smoke_zh; every other language code uses smoke_en.
        if("zh".equals(language)){
            type = "smoke_zh";
            targetStr="请选择";
        }else{
            type = "smoke_en";
            targetStr="select please";
        }
        String sql = "select "+type+" from t_smoke order by smoke_id";
        Cursor cursor = db.rawQuery(sql,null);
        // One extra slot for the prompt at index 0. Two rows give length 3, and index i holds the
        // i-th row in smoke_id order.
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
    //获取全部抽烟数据，插全部
    public String[] getDatasForCriteria(){
        String language = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        String type=null;
        String datas[];
        String targetStr=null;
        if("zh".equals(language)){
            type = "smoke_zh";
            // Differs from getDatas only in slot 0, a no-limit option for search criteria.
            targetStr="不限";
        }else{
            type = "smoke_en";
            targetStr="Unlimited";
        }
        String sql = "select "+type+" from t_smoke order by smoke_id";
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
    //获取数据
    public String getSmokeStr(int smokeId){
        if(smokeId==0){
            // Zero short-circuits to the text "null". A missing row gives an empty string.
            return "null";
        }

        String language = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        String type=null;
        if("zh".equals(language)){
            type = "smoke_zh";
        }else{
            type = "smoke_en";
        }
        String sql = "select "+type+" from t_smoke where smoke_id=?";
        Cursor cursor = db.rawQuery(sql,new String[]{""+smokeId});
        String smokeStr="";
        if(cursor.moveToNext()){
            smokeStr =cursor.getString(cursor.getColumnIndex(type));
        }
        cursor.close();
        return smokeStr;
    }
    public Smoke getSmokeForId(int id) {
        // The entity is created before querying, so an unknown id returns a Smoke with default
        // fields, never null. Callers cannot detect a miss from a null check.
        Smoke smoke = new Smoke();
        Cursor cursor = db.rawQuery("select * from t_smoke where smoke_id=?", new String[]{""+id});
        if (cursor.moveToNext()) {
            smoke.setSmoke_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("smoke_id"))));
            smoke.setSmoke_zh (cursor.getString(cursor.getColumnIndex("smoke_zh")));
            smoke.setSmoke_en (cursor.getString(cursor.getColumnIndex("smoke_en")));
            smoke.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            smoke.setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
        }
        cursor.close();
        return smoke;
    }
    public List<String> getAllSmokeId(){
        List<String> idList=new ArrayList<>();
        // Ids are returned as strings in no set order.
        Cursor cursor = db.rawQuery("select smoke_id from t_smoke",null);
        while(cursor.moveToNext()){
            idList.add(""+cursor.getInt(0));
        }
        cursor.close();
        return idList;
    }
    public void delSmokeForSmokeId(String smokeId){
        db.delete("t_smoke"," smoke_id=?", new String[]{smokeId});
    }
    public int getMaxValueId() {
        int maxvalueid = 0;
        // On an empty table max yields NULL, read back as 0.
        Cursor cursor = db.rawQuery("select max(smoke_id) from t_smoke", null);
        if (cursor.moveToFirst())
            maxvalueid = cursor.getInt(0);
        cursor.close();
        return maxvalueid;
    }
    public long getLastTime() {
        long MaxTime = 0;
        // Here max compares edit_time as stored, without +0. Text values compare character by
        // character, so "9" ranks above "10". getLong then converts the winning value.
        Cursor c = db.rawQuery("select max(edit_time) from t_smoke", null);
        if (c.moveToFirst()){
            MaxTime = c.getLong(0);
        }
        c.close();
        return MaxTime;
    }
    public boolean reMoveAll(){
        db.execSQL("delete from t_smoke");
        // Always true; a failure surfaces as an exception from execSQL.
        return true;
    }
}
