/*
 * Does for the t_pet table what the nation code does for t_nation. A lazily built singleton holds
 * the writable database from BasicDBHelper, and saves go through REPLACE either per row or in one
 * transaction. Reads return pet names in the app language, id lists, the largest pet_id and
 * edit_time, or Pet objects. The language rule is the same: "zh" reads pet_zh and anything else
 * reads pet_en. Both Findall variants read columns by position rather than by name, so they depend
 * on the table's column order.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.Pet;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PetDAO {
    private static volatile PetDAO mInstance = null;
    private SQLiteDatabase db = null;
    private BasicDBHelper helper = null;

    private PetDAO() {
        // 初始化操作
        helper = BasicDBHelper.getInstance();
        db = helper.getWritableDatabase();
    }

    public static PetDAO getInstance() {
        if (mInstance == null) {// 避免不必要的同步
            // This is the same Object.class monitor that NationDAO uses, so first-time
            // construction of the two singletons is serialized against each other.
            synchronized (Object.class) {
                if (mInstance == null) {
                    mInstance = new PetDAO();
                }
            }
        }
        return mInstance;
    }

    public void save(Pet Pet) {
        ContentValues values = new ContentValues();
        values.put("pet_id", Pet.getPet_id());
        values.put("pet_zh", Pet.getPet_zh());
        values.put("pet_en", Pet.getPet_en());
        values.put("create_time", Pet.getCreate_time());
        values.put("edit_time", Pet.getEdit_time());
        // REPLACE removes any row that conflicts with this one on a uniqueness constraint, then
        // inserts this one.
        db.replace("t_pet", "", values);
    }

    /**
     * All rows commit together or none do. A throw from any bind or execute is printed, and
     * endTransaction then rolls back the batch.
     */
    public void save(List<Pet> Pets) {
        SQLiteStatement statement = null;
        try {
            // The leading null fills t_pet's first column, leaving pet_id through edit_time in
            // positions two to six.
            statement = db.compileStatement("replace into t_pet values(null,?,?,?,?,?)");
            db.beginTransaction();
            for (int i = 0; i < Pets.size(); i++) {
                Pet Pet = Pets.get(i);
                statement.bindString(1, "" + Pet.getPet_id());
                statement.bindString(2, Pet.getPet_zh());
                statement.bindString(3, Pet.getPet_en());
                statement.bindString(4, Pet.getCreate_time());
                statement.bindString(5, Pet.getEdit_time());
                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The statement is closed before the transaction ends, and both are released on
            // success and on failure.
            if (statement != null) {
                statement.close();
            }
            db.endTransaction();
        }
    }

    public int getMaxValueId() {
        int max_id = 0;
        // The ORDER BY has no effect on a single aggregate row. On an empty table max still yields
        // one NULL row, so moveToFirst succeeds.
        Cursor cursor = db.rawQuery("select max(pet_id) from t_pet order by pet_id", null);
        if(cursor.moveToFirst()){
            max_id = cursor.getInt(0);
        }
        cursor.close();
        return max_id;
    }

    //获取列表数据
    public String[] getDatas() {
        Locale locale = MultiLanguages.getAppLanguage(Utils.getContext());
        String language = locale.getLanguage();
        String str = null;
        String segment = null;
        if ("zh".equals(language)) {
            segment = "pet_zh";
            str = "请选择";
        } else {
            segment = "pet_en";
            str = "select please";
        }
        String sql = "select " + segment + " from t_pet order by pet_id";
        Cursor cursor = db.rawQuery(sql, null);
        // Slot 0 holds the localized prompt, so with two pets the result is [prompt, first,
        // second] in pet_id order.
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
            segment = "pet_zh";
            str = "不限";
        } else {
            segment = "pet_en";
            str = "Unlimited";
        }
        String sql = "select " + segment + " from t_pet order by pet_id";
        Cursor cursor = db.rawQuery(sql, null);
        // Same layout as getDatas, with a no-filter label in slot 0.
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

    /**
     * Unlike the nation lookup there is no id-0 special case, so any id without a row returns an
     * empty string.
     */
    public String getPetStr(String id) {
        Locale locale = MultiLanguages.getAppLanguage(Utils.getContext());
        String language = locale.getLanguage();
        String segment = null;
        if ("zh".equals(language)) {
            segment = "pet_zh";
        } else {
            segment = "pet_en";
        }
        String sql = "select " + segment + " from t_pet where pet_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{id});
        String petStr = "";
        if (cursor.moveToNext()) {
            petStr = cursor.getString(cursor.getColumnIndex(segment));
        }
        cursor.close();
        return petStr;
    }

    public List<String> getAllPetId() {
        List<String> Pet_ids = new ArrayList<String>();
        Cursor cursor = db.rawQuery("select pet_id from t_pet", null);
        while (cursor.moveToNext()) {
            // Ids are returned as decimal strings in whatever order SQLite yields, since the query
            // has no ORDER BY.
            Pet_ids.add(cursor.getInt(0) + "");
        }
        cursor.close();
        return Pet_ids;
    }

    public void delPetForPetId(String Pet_id) {
        db.delete("t_pet", " pet_id=?", new String[]{Pet_id});
    }

    public long getLastTime() {
        long time = 0;
        Cursor cursor = db.rawQuery("select max(edit_time) from t_pet", null);
        if (cursor.moveToFirst()) {
            time = cursor.getLong(0);
        }
        cursor.close();
        return time;
    }

    public boolean reMoveAll(){
        // Always returns true, because execSQL throws on failure rather than returning.
        db.execSQL("delete from t_pet");
        return true;
    }

    public List<Pet> Findall(){
        List<Pet> Pet_list = new ArrayList<Pet>();
        Cursor cursor = db.rawQuery("select * from t_pet", null);
        while (cursor.moveToNext()) {
            Pet pet=new Pet();
            // Columns are read by position, matching the save order after the leading column:
            // index 1 is pet_id, 2 is pet_zh and 3 is pet_en. create_time and edit_time are not
            // copied.
            pet.setPet_id(cursor.getInt(1));
            pet.setPet_zh(cursor.getString(2));
            pet.setPet_en(cursor.getString(3));
            Pet_list.add(pet);
        }
        cursor.close();
        return Pet_list;
    }
    /**
     * Returns null when no row matches. If several rows share the pet_id, the loop keeps the last
     * one read.
     */
    public Pet Findall(int Pet_id)
    {
        Pet pet=null;
        // The int parameter is concatenated in as digits, so it needs no argument binding.
        String sql ="select * from t_pet where pet_id ="+Pet_id;
        Cursor cursor =db.rawQuery(sql,null);
        while (cursor.moveToNext()) {
            pet=new Pet();
            pet.setPet_id(cursor.getInt(1));
            pet.setPet_zh(cursor.getString(2));
            pet.setPet_en(cursor.getString(3));
        }
        cursor.close();
        return pet;
    }
}
