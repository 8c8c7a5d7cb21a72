/*
 * Room data-access interface for the chapter_cache table, whose rows are identified by book id,
 * chapter index and paragraph index and carry a timestamp. Inserts replace any conflicting row, so
 * caching a paragraph again overwrites it. Reads by book come back ordered by chapter, then by
 * paragraph. Rows can be removed one at a time, per book, all at once, or by age, where a row
 * whose timestamp equals the cutoff is kept because the comparison is strictly less-than.
 */
package com.elbelor.ebook;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Room generates the implementation; these methods run synchronously, and Room rejects them on the
 * main thread unless main-thread queries are explicitly allowed.
 */
@Dao
public interface ChapterCacheDao {
    // 插入章节缓存
    @Insert(onConflict = REPLACE)
    void insertAll(List<CacheEntity> cacheEntities);

    // 插入单个章节缓存
    @Insert(onConflict = REPLACE)
    long insert(CacheEntity cacheEntity);

    // 更新章节缓存
    @Update
    void update(CacheEntity cacheEntity);

    // 删除章节缓存
    @Delete
    void delete(CacheEntity cacheEntity);

    // 根据书籍ID获取所有章节缓存
    @Query("SELECT * FROM chapter_cache WHERE bookId = :bookId ORDER BY chapterIndex, paragraphIndex")
    List<CacheEntity> getAllChaptersByBookId(int bookId);

    // 根据章节索引和段落索引获取缓存
    @Query("SELECT * FROM chapter_cache WHERE chapterIndex = :chapterIndex AND paragraphIndex = :paragraphIndex LIMIT 1")
    List<CacheEntity> getChapterByParagraph(int chapterIndex, int paragraphIndex);

    // 根据书籍ID删除所有缓存
    @Query("DELETE FROM chapter_cache WHERE bookId = :bookId")
    void deleteByBookId(int bookId);

    // 删除早于指定时间的缓存
    @Query("DELETE FROM chapter_cache WHERE timestamp < :expireTime")
    void deleteExpired(long expireTime);

    // 清空所有缓存
    @Query("DELETE FROM chapter_cache")
    void clearAll();

    // 检查缓存是否存在
    @Query("SELECT COUNT(*) > 0 FROM chapter_cache WHERE bookId = :bookId AND chapterIndex = :chapterIndex AND paragraphIndex = :paragraphIndex")
    boolean exists(int bookId, int chapterIndex, int paragraphIndex);

    // 获取缓存总数
    @Query("SELECT COUNT(*) FROM chapter_cache")
    int getCount();
}
