/*
 * Manages the t_character lookup table, which holds an id, a Chinese and an English label, and
 * create and edit times. Callers get one shared instance through getInstance, which holds a
 * writable database handle. Writes use REPLACE, singly or as one transaction per list. Reads
 * produce label arrays in the app language for pickers, the label of one id, all ids, the largest
 * id or edit_time, or Character objects read by column position. Rows can be removed by id or all
 * at once.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.Character;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CharacterDAO
{
    /** 数据库实例 */
    private SQLiteDatabase db = null;
    /** 数据库帮助类实例 */
    private BasicDBHelper helper = null;

    /**
     * A new String() instance is not the interned literal, so this monitor is private to the
     * class.
     */
    private static final String LOCK = new String();

    /** Character数据访问对象唯一实例 */
    private volatile static CharacterDAO mInstance;

    /** 初始化Character数据库的管理类 */
    private CharacterDAO()
    {
        helper = BasicDBHelper.getInstance(); // 获取唯一实例
        db = helper.getWritableDatabase(); // 取得可读可写的数据库实例
    }

    /**
     * 获取CharacterDAO唯一实例。
     *
     * @return CharacterDAO唯一实例。
     */
    public static CharacterDAO getInstance()
    {
        // Double-checked locking: the inner null test under LOCK stops two threads from both
        // creating an instance.
        if (mInstance == null)
        {
            synchronized (LOCK)
            {
                if (mInstance == null)
                {
                    mInstance = new CharacterDAO();
                }
            }
        }
        return mInstance;
    }
    public void save(Character character)
    {
        ContentValues cv = new ContentValues();
        cv.put("character_id",character.character_id);
        cv.put("character_zh",character.character_zh);
        cv.put("character_en",character.character_en);
        cv.put("create_time",character.create_time);
        cv.put("edit_time",character.edit_time);

        db.replace("t_character","",cv);
    }

    public void save(List<Character> characters)
    {
        SQLiteStatement insert = null;
        try
        {
            // The null fills the leading column; the five placeholders take id, both labels and
            // both times, and one compiled statement is rebound per item.
            insert = db.compileStatement("replace into t_character values(null,?,?,?,?,?)");
            db.beginTransaction();
            for (int i = 0; i < characters.size(); i++)
            {
                Character character = characters.get(i);
                insert.bindString(1,character.character_id+"");
                insert.bindString(2,character.character_zh);
                insert.bindString(3,character.character_en);
                insert.bindString(4,character.create_time);
                insert.bindString(5,character.edit_time);

                insert.execute();
            }
            // Reached only when every row executed. Otherwise the exception is printed and
            // endTransaction rolls back the whole list, so either all of it is saved or none.
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally
        {
            db.endTransaction();
            if (insert != null)
            {
                insert.close();
            }
        }
    }

    public int getMaxValueId()
    {
        // The aggregate returns one row whatever the ORDER BY. With no rows it is NULL and read as
        // 0.
        String sqlStr = "select max(character_id) from t_character order by character_id";
        Cursor cur = db.rawQuery(sqlStr,null);
        int count = 0;
        if (cur.moveToFirst())
        {
            count = cur.getInt(0);
        }
        cur.close();
        return count;
    }

    public String[] getDatas()
    {
        String sLanguageString = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        String m_sCharacterStr = null;
        String select = null;
        // Only the exact language code "zh" selects character_zh; every other code uses
        // character_en.
        if("zh".equals(sLanguageString))
        {
            m_sCharacterStr = "character_zh";
            select = "请选择";

        }
        else
        {
            m_sCharacterStr = "character_en";
            select = "select please";
        }
        String sqlStr = "select "+m_sCharacterStr+" from t_character order by character_id";
        Cursor c = db.rawQuery(sqlStr,null);
        // Slot 0 holds the prompt, and the pre-increment fills slots 1 to n in character_id order;
        // four characters give an array of length 5.
        String[] datas = new String[c.getCount()+1];
        // 首项为提示文字
        datas[0] = select;
        int i = 0;
        while (c.moveToNext())
        {
            datas[++i] =c.getString(c.getColumnIndex(m_sCharacterStr));
        }
        c.close();
        return datas;
    }

    public String[] getDatasForCriteria()
    {
        String sLanguageString = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        String m_sCharacterStr = null;
        String select = null;
        if("zh".equals(sLanguageString))
        {
            m_sCharacterStr = "character_zh";
            select = "不限";

        }
        else
        {
            m_sCharacterStr = "character_en";
            select = "Unlimited";
        }
        String sqlStr = "select "+m_sCharacterStr+" from t_character order by character_id";
        Cursor c = db.rawQuery(sqlStr,null);
        // Same layout as getDatas, but slot 0 is a no-restriction label.
        String[] datas = new String[c.getCount()+1];
        // 首项为提示文字
        datas[0] = select;
        int i = 0;
        while (c.moveToNext())
        {
            datas[++i] =c.getString(c.getColumnIndex(m_sCharacterStr));
        }
        c.close();
        return datas;
    }

    public String getCharacterStr(int character_id)
    {
        // Id 0 returns the literal text "null"; an id with no row returns an empty string.
        if(character_id == 0)
            return "null";
        String sLanguageString = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        String m_sCharacterStr = null;
        if("zh".equals(sLanguageString))
        {
            m_sCharacterStr = "character_zh";
        }
        else
        {
            m_sCharacterStr = "character_en";
        }
        String sqlStr = "select "+m_sCharacterStr+" from t_character where character_id=?";
        Cursor c = db.rawQuery(sqlStr,new String[]{character_id+""});
        String character = "";
        if(c.moveToNext())
        {
            character = c.getString(c.getColumnIndex(m_sCharacterStr));
        }

        c.close();
        return character;
    }

    public List<String> getAllCharacterId()
    {
        List<String> carIds = new ArrayList<String>();

        Cursor c = db.rawQuery("select character_id from t_character",null);
        while(c.moveToNext())
        {
            // Adds one decimal string per row, duplicates included.
            carIds.add(c.getInt(0)+"");
        }
        c.close();
        return carIds;
    }

    public void delCharacterForCharacterId(String character_id)
    {
        db.delete("t_character"," character_id=?", new String[]{character_id});
    }

    public long getLastTime()
    {
        // Adding 0 makes SQLite compare edit_time as a number: for stored texts "9" and "10", a
        // plain max gives "9", while max(edit_time+0) gives 10. An empty table yields NULL, which
        // is read as 0.
        String sqlStr = "select max(edit_time+0) from t_character";

        Cursor c = db.rawQuery(sqlStr,null);
        long lastTime = 0l;

        if (c.moveToFirst())
        {
            lastTime = c.getLong(0);
        }
        c.close();
        return lastTime;
    }

    public boolean reMoveAll()
    {
        db.execSQL("delete from t_character");
        return true;
    }

    public List<Character> Findall()
    {
        List<Character> cs = new ArrayList<Character>();
        String sql = "select * from t_character";
        Cursor cursor = db.rawQuery(sql,null);
        while (cursor.moveToNext())
        {
            Character c = new Character();
            // Column 0 is skipped because it is the leading column that save fills with null.
            // Columns 1 to 3 are read by position as id and the two labels. The times are left
            // unset.
            c.character_id = cursor.getInt(1);
            c.character_zh = cursor.getString(2);
            c.character_en = cursor.getString(3);
            cs.add(c);
        }
        cursor.close();
        return cs;
    }

    public Character Findall(int id)
    {
        Character c = null;
        String sql = "select * from t_character where character_id ="+id;
        Cursor cursor = db.rawQuery(sql,null);
        // Each matching row overwrites c, so the last match wins; with no match the method returns
        // null.
        while (cursor.moveToNext())
        {
            c = new Character();
            c.character_id = cursor.getInt(1);
            c.character_zh = cursor.getString(2);
            c.character_en = cursor.getString(3);
        }
        cursor.close();
        return c;
    }
}
