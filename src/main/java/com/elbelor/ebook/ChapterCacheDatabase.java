package com.elbelor.ebook;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The reader's chapter cache, a Room database in the file chapter_cache.db with the one table
 * chapter_cache (CacheEntity). One instance is shared by the whole app.
 */
@Database(entities = {CacheEntity.class}, version = 1, exportSchema = false)
public abstract class ChapterCacheDatabase extends RoomDatabase {
    private static final String DB_NAME = "chapter_cache.db";
    private static volatile ChapterCacheDatabase instance;

    public abstract ChapterCacheDao chapterCacheDao();

    public static ChapterCacheDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (ChapterCacheDatabase.class) {
                if (instance == null) {
                    // A cache only: a schema change simply drops it.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                                    ChapterCacheDatabase.class, DB_NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
}
