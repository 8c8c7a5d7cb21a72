/*
 * Keeps a list of accounts in the t_user table, one row per username, so the app can offer
 * switching between them. Callers use one shared instance from getInstance, guarded by a private
 * lock object. Accounts are added with REPLACE and read back newest first, excluding a given
 * username. They can also be fetched singly, tested for existence or deleted by username.
 */
package com.elbelor.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elbelor.basic.BasicDBHelper;
import com.elbelor.basic.model.ChangeUser;

import java.util.ArrayList;
import java.util.List;

public class ChangeUserDao
{
    /**
     * 数据库实例
     */
    private SQLiteDatabase db = null;

    /**
     * 数据库帮助类实例
     */
    private BasicDBHelper helper = null;

    /**
     * ChangeUser数据访问对象唯一实例
     */
    private volatile static ChangeUserDao mInstance;

    /**
     * new String() creates a fresh object, not the shared literal, so only this class can lock on
     * it.
     */
    private static final String LOCK = new String();

    /**
     * 初始化ChangeUser数据库的管理类
     */
    private ChangeUserDao()
    {
        helper = BasicDBHelper.getInstance(); // 获取唯一实例
        db = helper.getWritableDatabase(); // 取得可读可写的数据库实例
    }

    /**
     * 获取ChangeUserDao唯一实例。
     *
     * @return ChangeUserDao唯一实例。
     */
    public static ChangeUserDao getInstance()
    {
        if (mInstance == null)
        {
            synchronized (LOCK)
            {
                if (mInstance == null)
                {
                    mInstance = new ChangeUserDao();
                }
            }
        }
        return mInstance;
    }

    public void add(ChangeUser user)
    {
        ContentValues values = new ContentValues();
        values.put("username",user.username);
        values.put("pwd",user.pwd);
        values.put("nickname",user.nickname);
        values.put("avatar",user.avatar);
        values.put("add_time",user.addTime);
        // REPLACE lets a new entry for an existing username overwrite the old one, if the schema
        // makes username unique.
        db.replace("t_user","",values);
    }

    public List<ChangeUser> getAllChangeUser(String username)
    {
        List<ChangeUser> list = new ArrayList<ChangeUser>();
        // Lists every account except the named one, newest add_time first.
        String sql = "select * from t_user where username <> ? order by add_time desc";
        Cursor cursor = db.rawQuery(sql,new String[]{username});
        while (cursor.moveToNext())
        {
            ChangeUser user = new ChangeUser();
            // Columns are read by position, so this assumes the table order username, pwd,
            // nickname, avatar, add_time.
            user.username = cursor.getString(0);
            user.pwd = cursor.getString(1);
            user.nickname = cursor.getString(2);
            user.avatar = cursor.getString(3);
            user.addTime = cursor.getLong(4);
            list.add(user);
        }
        cursor.close();
        return list;
    }

    public ChangeUser getChangeUser(String username)
    {
        ChangeUser user = null;
        String sql = "select * from t_user where username = ?";
        Cursor cursor = db.rawQuery(sql,new String[]{username});
        // The loop overwrites on each row, so with duplicate usernames the last row wins; with no
        // match the method returns null.
        while (cursor.moveToNext())
        {
            user = new ChangeUser();
            user.username = cursor.getString(0);
            user.pwd = cursor.getString(1);
            user.nickname = cursor.getString(2);
            user.avatar = cursor.getString(3);
            user.addTime = cursor.getLong(4);
        }
        cursor.close();
        return user;
    }

    public boolean checkUser(String username)
    {
        String sql = "select username from t_user where username = ?";
        Cursor cursor = db.rawQuery(sql,new String[]{username});
        boolean flag = false;
        // Stops at the first row, so the method returns true as soon as one match exists.
        while (cursor.moveToNext())
        {
            flag = true;
            break;
        }
        cursor.close();
        return flag;
    }

    public boolean deleteUser(String username)
    {
        int result = db.delete("t_user","username = ?",new String[]{username});
        // True when at least one row was removed, false when the username was absent.
        if (result > 0)
            return true;
        else
            return false;
    }
}
