/*
 * Reads and writes the t_drink table through one writable SQLite handle, opened when getInstance
 * first builds the single instance. Writes use replace: either one row from named values, or a
 * batch inside one transaction with a precompiled statement. Reads return Drink objects, id
 * strings, a localized name, or picker arrays with a fixed first entry. Localized values come from
 * the Chinese or English column, chosen by the app language. Each query closes its cursor before
 * returning.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.Drink;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DrinkDAO {
    private static volatile DrinkDAO mInstance =null ;
    private SQLiteDatabase db = null;
    private BasicDBHelper helper = null;

    /**
     * Private, so instances come only from getInstance; building one opens the writable database
     * that every later call reuses.
     */
    private DrinkDAO() {
        helper = BasicDBHelper.getInstance();
        db = helper.getWritableDatabase();
    }


    /** 单例 */
    public static DrinkDAO getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each building a DAO.
        if (null == mInstance) {
            synchronized (Object.class) {
                if (null == mInstance) {
                    mInstance = new DrinkDAO();
                }
            }
        }

        return mInstance;
    }

    public void save(Drink info) {
        ContentValues values = new ContentValues();
        values.put("drink_id", info.getDrink_id());
        values.put("drink_zh", info.getDrink_zh());
        values.put("drink_en", info.getDrink_en());
        values.put("create_time", info.getCreate_time());
        values.put("edit_time", info.getEdit_time());
        db.replace("t_drink", "", values);
    }

    public void save(List<Drink> list) {
        // Values are positional: the first column gets null, then id, Chinese name, English name,
        // create time and edit time, so the table must have six columns in that order.
        String sql = "replace into t_drink values(null,?,?,?,?,?)";
        SQLiteStatement stat = null;
        try {
            stat = db.compileStatement(sql);
            // One transaction around the whole loop makes the batch commit or roll back as a unit.
            db.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                Drink drink = list.get(i);
                // A null name or time makes bindString throw, which skips
                // setTransactionSuccessful, so endTransaction rolls back the whole batch.
                stat.bindString(1, drink.getDrink_id()+"");
                stat.bindString(2, drink.getDrink_zh());
                stat.bindString(3, drink.getDrink_en());
                stat.bindString(4, drink.getCreate_time());
                stat.bindString(5, drink.getEdit_time());
                stat.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is only printed, so the caller returns normally even when nothing was
            // stored.
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (stat != null) {
                stat.close();
            }
        }
    }



    public List<Drink> findAll() {
        // Ordered by drink_id like getDatas, so list index k and picker position k+1 name the same
        // drink.
        Cursor cursor = db.rawQuery("select * from t_drink order by drink_id", null);
        List<Drink> drinkList = new ArrayList<Drink>();
        while (cursor.moveToNext()) {
            Drink drink = new Drink();
            drink.setDrink_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("drink_id"))));
            drink.setDrink_zh(cursor.getString(cursor.getColumnIndex("drink_zh")));
            drink.setDrink_en(cursor.getString(cursor.getColumnIndex("drink_en")));
            drink.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            drink.setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
            drinkList.add(drink);
        }
        cursor.close();
        return drinkList;
    }

    /**
     * Index 0 holds a prompt and index k holds the name of the k-th drink by drink_id, so a picked
     * position p maps to row p-1; for example, three rows give [prompt, a, b, c].
     */
    public String[] getDatas() {
        Locale locale = MultiLanguages.getAppLanguage(Utils.getContext());
        String language = locale.getLanguage();

        String col = null;
        String defalt = null;
        // Only the language code zh selects the Chinese column and prompt; every other language
        // uses English.
        if ("zh".equals(language)) {
            col = "drink_zh";
            defalt = "请选择";
        } else {
            col = "drink_en";
            defalt = "select please";
        }

        String sql = "select "+col+" from t_drink order by drink_id";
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
     * Same layout as getDatas, but entry 0 stands for no filter instead of a prompt.
     */
    public String[] getDatasForCriteria() {
        Locale locale = MultiLanguages.getAppLanguage(Utils.getContext());
        String language = locale.getLanguage();

        String col = null;
        String defalt = null;
        if ("zh".equals(language)) {
            col = "drink_zh";
            defalt = "不限";
        } else {
            col = "drink_en";
            defalt = "Unlimited";
        }

        String sql = "select "+col+" from t_drink order by drink_id";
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


    public String getDrinkStr(int drink_id) {
        // Id 0 returns the text null without querying, not a Java null; an id with no matching row
        // gives an empty string.
        if(drink_id == 0){
            return "null";
        }

        Locale locale = MultiLanguages.getAppLanguage(Utils.getContext());
        String language = locale.getLanguage();

        String col = null;
        if ("zh".equals(language)) {
            col = "drink_zh";
        } else {
            col = "drink_en";
        }

        String sql = "select "+col+" from t_drink where drink_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{drink_id+""});
        String result = "";
        if (cursor.moveToNext()) {
            result=cursor.getString(cursor.getColumnIndex(col));
        }
        cursor.close();
        return result;
    }


    /**
     * There is no order by, so ids come back as decimal strings in whatever order SQLite returns.
     */
    public List<String> getAllDrinkId(){
        List<String> drink_ids = new ArrayList<>();
        Cursor cursor = db.rawQuery("select drink_id from t_drink",null);
        while (cursor.moveToNext()){
            int drink_id = cursor.getInt(0);
            drink_ids.add(""+drink_id);
        }
        cursor.close();
        return drink_ids;
    }


    public void delDrinkForDrinkId(String drink_id){
        db.delete("t_drink"," drink_id=?",new String[]{drink_id});
    }


    /**
     * 获取这个表id的最大值
     */
    public int getMaxValueId(){
        // The max aggregate yields one row even on an empty table, where its value is SQL NULL.
        int value = 0;
        String sql = "select max(drink_id) from t_drink";
        Cursor cursor = db.rawQuery(sql,null);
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
        String sql = "select max(edit_time) from t_drink";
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
        // execSQL throws on failure, so the method returns true whenever it returns at all.
        db.execSQL("delete from t_drink");
        return true;
    }
}
