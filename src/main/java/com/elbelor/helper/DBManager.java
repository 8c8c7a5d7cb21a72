/*
 * Reference-counts one SQLiteDatabase opened from a private DBHelper, separate from
 * DBHelper.getInstance. The first get opens it and the matching last closeDatabase closes it.
 * Calling get, get, then close leaves the count at 1 and the database open; the next close closes
 * it.
 */
package com.elbelor.helper;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class DBManager {

    private AtomicInteger mOpenCounter = new AtomicInteger();

    private static DBManager mInstance;
    private static DBHelper mDbHelper;
    private SQLiteDatabase mDatabase;

    private static final String TAG = "DBManager";


    public static synchronized DBManager getInstance() {
        if (mInstance == null) {
            mInstance = new DBManager();
            mDbHelper = new DBHelper();
        }
        return mInstance;
    }

    /**
     * Read and write share one counter and handle, so whichever call opens the database decides
     * which helper method opens it.
     */
    public synchronized SQLiteDatabase getWriteDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = mDbHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized SQLiteDatabase getReadDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = mDbHelper.getReadableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            mDatabase.close();
        }
    }

}
