package com.elbelor.ebook;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One cached chunk of a book (a row of chapter_cache): the HTML the reader servlet rendered for
 * paragraphs startParagraph..endParagraph. The reader loads a book as one run of paragraphs, and
 * ChapterCacheManager looks a chunk up with getChapterByParagraph(bookId, startParagraph), that is
 * by chapterIndex = bookId and paragraphIndex = startParagraph, so the constructor stores those
 * values there. The unique index lets the DAO's REPLACE overwrite a chunk cached again instead of
 * adding a copy. timestamp is the time of caching in milliseconds (deleteExpired).
 */
@Entity(tableName = "chapter_cache",
        indices = {@Index(value = {"bookId", "chapterIndex", "paragraphIndex"}, unique = true)})
public class CacheEntity {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public int bookId;
    public int chapterIndex;
    public int paragraphIndex;
    public int startParagraph;
    public int endParagraph;
    @NonNull
    public String contentHtml = "";
    public boolean isLastChunk;
    public long timestamp;

    public CacheEntity() {

    }

    @Ignore
    public CacheEntity(int bookId, int startParagraph, int endParagraph, String contentHtml, boolean isLastChunk) {
        this.bookId = bookId;
        this.chapterIndex = bookId;
        this.paragraphIndex = startParagraph;
        this.startParagraph = startParagraph;
        this.endParagraph = endParagraph;
        this.contentHtml = contentHtml != null ? contentHtml : "";
        this.isLastChunk = isLastChunk;
        this.timestamp = System.currentTimeMillis();
    }
}
