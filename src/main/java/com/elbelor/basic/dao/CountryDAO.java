/*
 * Stores and reads country rows in the SQLite table t_country: an id, Chinese and English names,
 * and create and edit times. A single lazily built instance takes a writable database from the
 * shared BasicDBHelper and every method runs on it. Saves go through replace, so a row that
 * conflicts on a unique or primary key is overwritten. Label methods read the app language from
 * MultiLanguages, pick the Chinese or English column, and return names in ascending country_id
 * order, either as arrays with a prompt at index 0 or as one name for an id.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.Country;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CountryDAO {

    private static final String LOCK = new String();
    /**
     * volatile lets the unlocked null check in getInstance see only a fully constructed instance.
     */
    private static volatile CountryDAO mInstance;
    private SQLiteDatabase db = null;
    private BasicDBHelper helper = null;

    private CountryDAO() {
        helper = BasicDBHelper.getInstance();
        db = helper.getWritableDatabase();
    }

    /**
     * The locked second null test keeps two threads that both saw null from each creating a DAO.
     */
    public static CountryDAO getInstance() {
        if (mInstance == null) {
            synchronized (LOCK) {
                if (mInstance == null) {
                    mInstance = new CountryDAO();
                }
            }
        }
        return mInstance;
    }

    /**
     * Reads the Country fields directly and names each column, so the table's column order does
     * not matter here.
     */
    public void save(Country c) {
        ContentValues cv = new ContentValues();
        cv.put("country_id", c.country_id);
        cv.put("country_zh", c.country_zh);
        cv.put("country_en", c.country_en);

        cv.put("create_time", c.create_time);
        cv.put("edit_time", c.edit_time);

        db.replace("t_country", "", cv);
    }

    /**
     * 添加多个
     *
     * @param countrys
     */
    public void save(List<Country> countrys) {
        // Binds into six positional columns after a null first column, so this relies on
        // t_country's column order. One transaction spans the list; bindString throws on a null
        // name or time, and any throw prints the trace and lets endTransaction roll back every
        // row.
        SQLiteStatement statement = null;
        try {
            statement = db.compileStatement("replace into t_country values(null,?,?,?,?,?)");
            db.beginTransaction();
            for (int i = 0; i < countrys.size(); i++) {
                Country c = countrys.get(i);

                statement.bindString(1, c.country_id + "");
                statement.bindString(2, c.country_zh);
                statement.bindString(3, c.country_en);

                statement.bindString(4, c.create_time);
                statement.bindString(5, c.edit_time);

                statement.execute();
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Over an empty table max gives NULL, which getInt reads as 0.
     */
    public int getMaxValueId() {
        int maxId = 0;
        Cursor cursor = db.rawQuery("select max(country_id) from t_country order by country_id", null);
        if (cursor.moveToFirst()) {
            maxId = cursor.getInt(0);
        }
        cursor.close();
        return maxId;
    }

    /**
     * Index 0 is the prompt and index i is the i-th country in ascending country_id order. For
     * example, five rows give six elements. "zh" chooses the Chinese column, any other language the
     * English one.
     */
    public String[] getDatas() {
        String language = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        String[] datas = null;
        String sql;
        String str = null;
        String column = null;
        if ("zh".equals(language)) {
            column = "country_zh";
            str = "请选择";
        } else {
            column = "country_en";
            str = "select please";
        }

        sql = "select " + column + " from t_country order by country_id";
        Cursor c = db.rawQuery(sql, null);
        datas = new String[c.getCount() + 1];
        datas[0] = str;
        int i = 0;
        while (c.moveToNext()) {
            i++;
            datas[i] = c.getString(c.getColumnIndex(column));
        }
        c.close();
        return datas;
    }

    /**
     * Same language choice and index layout as getDatas, but index 0 is "不限" or "Unlimited", e.g.
     * four countries give five elements.
     */
    public String[] getDatasForCriteria() {
        String language = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        String[] datas = null;
        String sql;
        String str = null;
        String column = null;
        if ("zh".equals(language)) {
            column = "country_zh";
            str = "不限";
        } else {
            column = "country_en";
            str = "Unlimited";
        }

        sql = "select " + column + " from t_country order by country_id";
        Cursor c = db.rawQuery(sql, null);
        datas = new String[c.getCount() + 1];
        datas[0] = str;
        int i = 0;
        while (c.moveToNext()) {
            i++;
            datas[i] = c.getString(c.getColumnIndex(column));
        }
        c.close();
        return datas;
    }

    /**
     * An id of 0 returns the literal text "null" without a query; an unknown id returns the empty
     * string.
     */
    public String getCountryStr(int country_id) {
        if (country_id == 0) {
            return "null";
        }
        String result = "";
        // The language code is read on every call, so the label follows the current app language:
        // "zh" gives Chinese, anything else English.
        String locale = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        String column = null;
        if ("zh".equals(locale)) {
            column = "country_zh";
        } else {
            column = "country_en";
        }

        String sql = "select " + column + " from t_country where country_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{country_id + ""});
        if (cursor.moveToNext()) {
            result = cursor.getString(cursor.getColumnIndex(column));
        }
        cursor.close();
        return result;
    }

    /**
     * Each id becomes text, e.g. 86 becomes "86", in the order the query yields rows.
     */
    public List<String> getAllCountryId() {
        List<String> allId = new ArrayList<String>();
        Cursor c = db.rawQuery("select country_id from t_country", null);
        while (c.moveToNext()) {
            allId.add(c.getInt(0) + "");
        }
        c.close();
        return allId;
    }

    public void delCountryForCountryId(String country_id) {
        db.delete("t_country", " country_id=?", new String[]{country_id});
    }

    public long getLastTime() {
        long lasttime = 0;
        // Adding 0 forces a numeric comparison, so stored text "900" and "1000" give 1000 rather
        // than the string maximum "900"; an empty table yields NULL, read as 0.
        Cursor cursor = db.rawQuery("select max(edit_time+0) from t_country", null);
        if (cursor.moveToFirst()) {
            lasttime = cursor.getLong(0);
        }
        cursor.close();
        return lasttime;
    }

    /**
     * True comes back only after execSQL succeeds, as a failure throws.
     */
    public boolean reMoveAll() {
        db.execSQL("delete from t_country");
        return true;
    }

    /**
     * No order by clause, so countries follow SQLite's row order. Positions 1 to 3 are read as id,
     * Chinese and English names, and getInt reads the id directly with no parseInt step; the times
     * are not loaded.
     */
    public List<Country> Findall() {
        List<Country> companyCountry = new ArrayList<Country>();
        Cursor c = db.rawQuery("select * from t_country", null);
        while (c.moveToNext()) {
            Country country = new Country();
            country.country_id = c.getInt(1);
            country.country_zh = c.getString(2);
            country.country_en = c.getString(3);
            companyCountry.add(country);
        }
        c.close();
        return companyCountry;
    }

    /**
     * Returns null when no row matches; if several rows match, the last one read is returned.
     */
    public Country Findall(int country_id) {
        Country country = null;
        String sql = "select * from t_country where country_id =" + country_id;
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            country = new Country();
            country.country_id = c.getInt(1);
            country.country_zh = c.getString(2);
            country.country_en = c.getString(3);
        }
        c.close();
        return country;
    }

}
