/*
 * Keeps the t_car lookup table, which holds an id, a Chinese and an English label, and create and
 * edit times. Callers use a single lazily built instance with a writable database handle. Rows go
 * in through REPLACE, one by one or as a whole list in one transaction. Reads give all rows as Car
 * objects, language-dependent label arrays for pickers, the label for one id, all ids, the largest
 * id or the largest edit_time. Two methods delete a single id or every row.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hjq.language.MultiLanguages;
import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.Car;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

/***************************************************************************
* ClassName: CarDAO.java
*
* 
* Data    Access Object for table t_car.
***************************************************************************/
public class CarDAO
{

    /** 数据库实例 */
    private SQLiteDatabase db = null;
    /** 数据库帮助类实例 */
    private BasicDBHelper helper = null;

    /** Car数据访问对象唯一实例 */
    private volatile static CarDAO mInstance;

    /** 初始化Car数据库的管理类 */
    private CarDAO()
    {
        helper = BasicDBHelper.getInstance(); // 获取唯一实例
        db = helper.getWritableDatabase(); // 取得可读可写的数据库实例
    }

    /**
     * 获取CarDAO唯一实例。
     *
     * @return CarDAO唯一实例。
     */
    public static CarDAO getInstance()
    {
        if (mInstance == null)
        {
            synchronized (Object.class)
            {
                // The second null check under the lock keeps two racing threads from each creating
                // a CarDAO; volatile publishes the finished instance.
                if (mInstance == null)
                {
                    mInstance = new CarDAO();
                }
            }
        }
        return mInstance;
    }

    /**
     * 保存Car
     *
     */
    public void save(Car car)
    {
        ContentValues cv = new ContentValues();

        cv.put("car_id",car.getCar_id());
        cv.put("car_zh",car.getCar_zh());
        cv.put("car_en",car.getCar_en());
        cv.put("create_time",car.getCreate_time());
        cv.put("edit_time",car.getEdit_time());

        // Where the schema has a uniqueness constraint that this row breaks, REPLACE removes the
        // old row before inserting.
        db.replace("t_car","",cv);
    }

    /**
     * 存储所有的Car信息
     * @param cars
     */
    public void save(List<Car> cars)
    {
        SQLiteStatement insert = null;
        try
        {
            // The leading null fills the first column; the five placeholders bind id, both labels,
            // create time and edit time in that order, and the statement is rebound for each car.
            insert = db.compileStatement("replace into t_car values(null,?,?,?,?,?)");
            db.beginTransaction();
            for (int i = 0; i < cars.size(); i++)
            {
                Car car = cars.get(i);
                insert.bindString(1,car.getCar_id()+"");
                insert.bindString(2,car.getCar_zh());
                insert.bindString(3,car.getCar_en());
                insert.bindString(4,car.getCreate_time());
                insert.bindString(5,car.getEdit_time());

                insert.execute();
            }
            // Reached only after every car executed. If one fails, for example because bindString
            // got a null time, the exception is printed and endTransaction rolls back all cars in
            // the list.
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

    /**
     * 查询所有的Car信息
     *
     */
    public List<Car> findAll()
    {
        String sqlStr = "select * from t_car order by car_id";
        Cursor c = db.rawQuery(sqlStr,null);
        List<Car> carList = new ArrayList<Car>();
        while (c.moveToNext())
        {
            Car car = new Car();
            // car_id is read as text and parsed, so a NULL cell throws NumberFormatException.
            car.setCar_id(Integer.parseInt(c.getString(c.getColumnIndex("car_id"))));
            car.setCar_zh(c.getString(c.getColumnIndex("car_zh")));
            car.setCar_en(c.getString(c.getColumnIndex("car_en")));
            car.setCreate_time(c.getString(c.getColumnIndex("create_time")));
            car.setEdit_time(c.getString(c.getColumnIndex("edit_time")));

            carList.add(car);
        }
        c.close();
        return carList;
    }

    public String[] getDatas()
    {
        String sLanguageString = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        String m_sCarStr = null;
        String select = null;
        // Only the exact language code "zh" picks car_zh; every other language reads car_en.
        if("zh".equals(sLanguageString))
        {
            m_sCarStr = "car_zh";
            select = "请选择";

        }
        else
        {
            m_sCarStr = "car_en";
            select = "select please";
        }
        String sqlStr = "select "+m_sCarStr+" from t_car order by car_id";
        Cursor c = db.rawQuery(sqlStr,null);
        // Slot 0 holds the prompt and the pre-increment fills 1 to n in car_id order; two cars
        // give an array of length 3.
        String[] datas = new String[c.getCount()+1];
        // 首项为提示文字
        datas[0] = select;
        int i = 0;
        while (c.moveToNext())
        {
            datas[++i] =c.getString(c.getColumnIndex(m_sCarStr));
        }
        c.close();
        return datas;
    }

    public String[] getDatasForCriteria()
    {
        String sLanguageString = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        String m_sCarStr = null;
        String select = null;
        if("zh".equals(sLanguageString))
        {
            m_sCarStr = "car_zh";
            select = "不限";

        }
        else
        {
            m_sCarStr = "car_en";
            select = "Unlimited";
        }
        String sqlStr = "select "+m_sCarStr+" from t_car order by car_id";
        Cursor c = db.rawQuery(sqlStr,null);
        // Same shape as getDatas, with a no-restriction label in slot 0.
        String[] datas = new String[c.getCount()+1];
        // 首项为提示文字
        datas[0] = select;
        int i = 0;
        while (c.moveToNext())
        {
            datas[++i] =c.getString(c.getColumnIndex(m_sCarStr));
        }
        c.close();
        return datas;
    }

    public String getCarStr(int car_id)
    {
        // Id 0 returns the four-character text "null", not a Java null; an id with no row returns
        // an empty string instead.
        if(car_id == 0)
            return "null";
        String sLanguageString = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        String m_sCarStr = null;
        if("zh".equals(sLanguageString))
        {
            m_sCarStr = "car_zh";
        }
        else
        {
            m_sCarStr = "car_en";
        }
        String sqlStr = "select "+m_sCarStr+" from t_car where car_id=?";
        Cursor c = db.rawQuery(sqlStr,new String[]{car_id+""});
        String level = "";
        if(c.moveToNext())
        {
            level = c.getString(c.getColumnIndex(m_sCarStr));
        }

        c.close();
        return level;
    }

    public List<String> getAllCarId()
    {
        List<String> carIds = new ArrayList<String>();

        Cursor c = db.rawQuery("select car_id from t_car",null);
        while(c.moveToNext())
        {
            // Adds one entry per row as a decimal string, in whatever order SQLite returns them.
            carIds.add(c.getInt(0)+"");
        }
        c.close();
        return carIds;
    }

    public void delCarForCarId(String car_id)
    {
        db.delete("t_car"," car_id=?", new String[]{car_id});
    }

    public int getMaxValueId()
    {
        String sqlStr = "select max(car_id) from t_car";
        Cursor cur = db.rawQuery(sqlStr,null);
        int count = 0;
        // An empty table makes max() NULL, which the cursor reads as 0, so callers get 0 when
        // there are no cars.
        if (cur.moveToFirst())
        {
            count = cur.getInt(0);
        }
        cur.close();
        return count;
    }

    public long getLastTime()
    {
        String sqlStr = "select max(edit_time) from t_car";

        Cursor c = db.rawQuery(sqlStr,null);
        long lastTime = 0l;

        // The single aggregate row is read as a long; with no rows it is NULL and reads as 0. The
        // comparison uses edit_time as stored, without the numeric coercion used in CharacterDAO.
        if (c.moveToFirst())
        {
            lastTime = c.getLong(0);
        }
        c.close();
        return lastTime;
    }

    public boolean reMoveAll()
    {
        db.execSQL("delete from t_car");
        return true;
    }

}
