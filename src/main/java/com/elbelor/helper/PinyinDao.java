/*
 * Looks up the pinyin_first value stored for a Chinese character in tb_pinyin. It can run one
 * query per call, or read from a map filled by a single full-table scan. A lazily created shared
 * instance owns the database handle that both paths use, and the map path fills itself on first
 * use.
 */
package com.elbelor.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class PinyinDao {

    public static volatile PinyinDao mInstance;
    private SQLiteDatabase db = null;
    private DBHelper helper = null;
    private PinyinDao()
    {
        helper = DBHelper.getInstance();
        db = helper.getWritableDatabase();
    }
    private static final String LOCK = new String();
    public static PinyinDao getInstance()
    {
        if (mInstance == null)
        {
            // The second null check inside the lock stops two threads that both saw null from each
            // building an instance.
            synchronized (LOCK)
            {
                if (mInstance == null)
                {
                    mInstance = new PinyinDao();
                }
            }
        }
        return mInstance;
    }

    public String getFirstPinyin(String chinescChar) {
        return queryPinyinFromDb(chinescChar);
    }

    /**
     * Returns the column from the first matching row, or null when no row matches; the finally
     * block closes the cursor on both paths.
     */
    private String queryPinyinFromDb(String chineseChar) {
        Cursor cursor = null;
        try {
            // 执行查询并获取游标
            cursor = db.rawQuery("select pinyin_first from tb_pinyin where ch=?", new String[]{chineseChar});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
            return null; // 如果没有找到，返回null
        } finally {
            if (cursor != null) {
                cursor.close(); // 关闭游标
            }
        }
    }



    private static volatile Map<String, String> pinyinCache;
    public void initPinyinCache() {
        Map<String, String> cache = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = db.query("tb_pinyin", new String[]{"ch", "pinyin_first"}, null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String chineseChar = cursor.getString(0);
                String pinyin = cursor.getString(1);
                cache.put(chineseChar, pinyin);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The map is built in a local and published by one volatile write, so readers never see a
        // half-filled map; if a ch value repeats, the later row wins.
        pinyinCache = cache;
    }

    public String getFirstPinyinFromCache(String chinescChar) {
        Map<String, String> cache = pinyinCache;
        if (cache == null) {
            initPinyinCache();
            cache = pinyinCache;
        }
        return cache.get(chinescChar);
    }
}
