/*
 * Reads and writes the level lookup table t_level, whose rows carry an id plus a Chinese and an
 * English label. Callers use one shared instance from getInstance, which holds a writable database
 * handle. Rows are saved singly with REPLACE or in one transaction per list. Reads return every
 * level as objects, or as label arrays in the current app language with a prompt or a
 * no-restriction label in slot 0, ready for a picker.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.BlLevel;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

/***************************************************************************
* ClassName: BlLevelDAO.java
*
* Data    Access Object for table t_level.
***************************************************************************/
public class BlLevelDAO
{

    /** 数据库实例 */
    private SQLiteDatabase db = null;
    /** 数据库帮助类实例 */
    private BasicDBHelper helper = null;

    /** BlLevel数据访问对象唯一实例 */
    private volatile static BlLevelDAO mInstance;

    /** 初始化BlLevel数据库的管理类 */
    private BlLevelDAO()
    {
        helper = BasicDBHelper.getInstance(); // 获取唯一实例
        db = helper.getWritableDatabase(); // 取得可读可写的数据库实例
    }

    /**
     * 获取BlLevelDAO唯一实例。
     *
     * @return BlLevelDAO唯一实例。
     */
    public static BlLevelDAO getInstance()
    {
        if (mInstance == null)
        {
            synchronized (Object.class)
            {
                // Same double-checked locking as the other DAOs: a second null test under the lock
                // stops two threads from both constructing an instance.
                if (mInstance == null) mInstance = new BlLevelDAO();
            }
        }
        return mInstance;
    }
    
    /**
     * 保存Level
     *
     */
    public void save(BlLevel bLevel)
    {
        ContentValues cv = new ContentValues();

        cv.put("level_id",bLevel.getLevel_id());
        cv.put("level_zh",bLevel.getLevel_zh());
        cv.put("level_en",bLevel.getLevel_en());

        db.replace("t_level","",cv);
    }
    
    /**
     * 存储所有的Level信息
     * @param bLevels
     */
    public void save(List<BlLevel> bLevels)
    {
        SQLiteStatement insert = null;
        try
        {
            // The leading null fills the first table column; the three placeholders take id,
            // Chinese label and English label, in that order.
            insert = db.compileStatement("replace into t_level values(null,?,?,?)");
            db.beginTransaction();
            for (int i = 0; i < bLevels.size(); i++)
            {
                BlLevel level = bLevels.get(i);
                insert.bindString(1,level.getLevel_id()+"");
                insert.bindString(2,level.getLevel_zh());
                insert.bindString(3,level.getLevel_en());

                insert.execute();
            }
            // Runs only if every row executed. Any exception, including bindString rejecting a
            // null label, is printed, and endTransaction then rolls back the whole list.
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally
        {
            db.endTransaction();
            if (insert != null) insert.close();
        }
    }
    
    public List<BlLevel>  getAll()
    {
    	List<BlLevel> bLevels = new ArrayList<BlLevel>();
    	String sqlStr = "select * from t_level";
        Cursor c = db.rawQuery(sqlStr,null);
        while (c.moveToNext())
        {
    		BlLevel bLevel = new BlLevel();
    		// Unlike the config DAO, the id is read directly as an int here, so no parsing step is
    		// involved.
    		bLevel.setLevel_id(c.getInt(c.getColumnIndex("level_id")));
            bLevel.setLevel_zh(c.getString(c.getColumnIndex("level_zh")));
            bLevel.setLevel_en(c.getString(c.getColumnIndex("level_en")));
            bLevels.add(bLevel);
        }
        c.close();
    	return bLevels;
    }
    
    public String[] getDatas()
    {
        // Only the exact language code "zh" selects the Chinese column; any other code, for
        // example "ja", falls back to the English one.
        String sLanguageString = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        String m_sLevelStr = null;
        String select = null;
        if("zh".equals(sLanguageString))
        {
            m_sLevelStr = "level_zh";
            select = "请选择";

        }
        else
        {
            m_sLevelStr = "level_en";
            select = "select please";
        }
        String sqlStr = "select "+m_sLevelStr+" from t_level order by level_id";
        Cursor c = db.rawQuery(sqlStr,null);
        // The array has one slot more than the row count. Slot 0 gets the prompt and the
        // pre-increment fills slots 1 to n: three levels give [prompt, first, second, third],
        // sorted by level_id.
        String[] datas = new String[c.getCount()+1];
        // 首项为提示文字
        datas[0] = select;
        int i = 0;
        while (c.moveToNext())
        {
            datas[++i] =c.getString(c.getColumnIndex(m_sLevelStr));
        }
        c.close();
        return datas;
    }

    public String[] getDatasForCriteria()
    {
        String sLanguageString = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        String m_sLevelStr = null;
        String select = null;
        if("zh".equals(sLanguageString))
        {
            m_sLevelStr = "level_zh";
            // Same layout as getDatas, but slot 0 holds a no-restriction label instead of a
            // prompt.
            select = "不限";

        }
        else
        {
            m_sLevelStr = "level_en";
            select = "Unlimited";
        }
        String sqlStr = "select "+m_sLevelStr+" from t_level order by level_id";
        Cursor c = db.rawQuery(sqlStr,null);
        String[] datas = new String[c.getCount()+1];
        // 首项为提示文字
        datas[0] = select;
        int i = 0;
        while (c.moveToNext())
        {
            datas[++i] =c.getString(c.getColumnIndex(m_sLevelStr));
        }
        c.close();
        return datas;
    }

    public boolean removeAll()
    {
        // Always returns true, because execSQL reports failure by throwing an exception.
        db.execSQL("delete from t_level");
        return true;
    }
}
