/*
 * Runs every chapter-cache read and write on a pool of four worker threads, then posts each result
 * back through a Handler on the main looper, so callers on the UI thread never block on the DAO.
 * RenderedContent chunks are stored as CacheEntity rows with a book id, a paragraph range and a
 * last-chunk flag, and reads turn those rows back into RenderedContent. getCachedChapterAsync
 * joins the chunks that match a request and reports a hit only when together they cover the
 * requested range. Up to four tasks can run at once, so calls made one after another may finish in
 * a different order. After close(), new calls are rejected by the executor on the caller's thread.
 */
package com.elbelor.ebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChapterCacheManager {
    private static final String TAG = "ChapterCacheManager";
    /**
     * Seven days in milliseconds, 604,800,000. That fits in an int, so computing it in int
     * arithmetic before widening to long does not overflow.
     */
    private static final long CACHE_EXPIRE_TIME = 7 * 24 * 60 * 60 * 1000; // 7天过期

    private final ChapterCacheDao cacheDao;
    /**
     * Bound to the main looper, so every callback below runs on the UI thread whatever worker
     * thread produced the result.
     */
    private final Handler mainHandler; // 主线程Handler

    // 查询缓存的回调
    public interface CacheCallback {
        /**
         * Called only when the merged chunks cover the requested range.
         */
        void onSuccess(RenderedContent content); // 缓存命中
        /**
         * Also called when chunks exist but do not reach far enough back or far enough forward.
         */
        void onCacheMiss(); // 缓存未命中
        void onError(Exception e); // 错误回调
    }

    // 缓存操作回调（插入/删除）
    public interface CacheOperationCallback {
        /**
         * Despite the name, this receives a flag and not an id. Single inserts pass true when the
         * DAO returned an id above 0, and deleteBookCacheAsync always passes true.
         */
        void onSuccess(Boolean insertId);
        void onError(Exception e);
    }

    // 批量缓存回调
    public interface BatchCacheCallback {
        void onSuccess();
        void onError(Exception e);
    }

    // 清理过期缓存回调
    public interface CleanCallback {
        void onSuccess();
        void onError(Exception e);
    }

    // 获取所有缓存内容的回调
public interface GetAllChaptersCallback {
    /**
     * The list is in the order the DAO returned and is empty when the book has nothing cached.
     */
    void onSuccess(List<RenderedContent> contents);
    void onError(Exception e);
}
    // 线程池（复用线程，避免频繁创建）
    private final ExecutorService executorService;

    /**
     * Each instance creates its own thread pool, so every instance needs its own close() call.
     */
    public ChapterCacheManager(Context context) {
        this.cacheDao = ChapterCacheDatabase.getDatabase(context).chapterCacheDao();
        // 初始化线程池：核心线程数4
        this.executorService = Executors.newFixedThreadPool(4);
        // 初始化主线程Handler：用于将结果回调到主线程（方便更新UI）
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    // --------------------- 异步查询 ---------------------
    /**
     * 异步查询缓存内容（合并拆分后的章节内容）
     * @param bookId 书籍ID
     * @param startParagraph 请求的起始段落
     * @param paragraphLimit 请求的段落总数
     */
    public void getCachedChapterAsync(int bookId, int startParagraph, int paragraphLimit, CacheCallback callback) {
        // 1. 将查询任务提交到线程池（避免阻塞主线程）
        executorService.execute(() -> {
            // Any exception from the DAO or the merge is reported through onError rather than
            // onCacheMiss. This callback is not null-checked, unlike the insert and delete
            // callbacks.
            try {
                // 2. 调用DAO查询原始缓存列表
                List<CacheEntity> rawCaches = cacheDao.getChapterByParagraph(bookId, startParagraph);
                
                // 3. 合并缓存内容
                RenderedContent mergedContent = rawCaches.isEmpty()
                        ? null
                        : mergeCachedChapters(rawCaches, startParagraph, paragraphLimit);

                // 4. 切回主线程回调结果（避免直接操作UI）
                if (mergedContent != null) {
                    // mergedContent is effectively final here, so the lambda can capture it after
                    // the worker task returns.
                    mainHandler.post(() -> callback.onSuccess(mergedContent));
                } else {
                    mainHandler.post(() -> callback.onCacheMiss());
                }
            } catch (Exception e) {
                Log.e(TAG, "获取缓存章节失败", e);
                // 捕获异常后切回主线程回调错误
                mainHandler.post(() -> callback.onError(e));
            }
        });
    }

    /**
     * 合并拆分后的多个缓存章节为一个RenderedContent
     */
    private RenderedContent mergeCachedChapters(List<CacheEntity> rawCaches, int requestStart, int requestLimit) {
        // Repeats the caller's empty check so the method is correct when called on its own.
        if (rawCaches.isEmpty()) return null;
        
        StringBuilder mergedHtml = new StringBuilder();
        //先按照章节先后顺序进行排序
         Collections.sort(rawCaches, new Comparator<CacheEntity>() {  
            @Override  
            public int compare(CacheEntity p1, CacheEntity p2) {  
                // Sorts ascending by start paragraph so the HTML is appended in reading order.
                // This sorts the DAO's list in place.
                return Integer.compare(p1.startParagraph, p2.startParagraph); // 升序排序  
            }  
         });

        // Sentinel values that the first chunk always replaces, because the list is non-empty at
        // this point.
        int minParaStart = Integer.MAX_VALUE;
        int maxParaEnd = Integer.MIN_VALUE;
        boolean isLastChunk = false;

        // 遍历缓存，合并HTML并记录段落范围
        for (CacheEntity cache : rawCaches) {
            // HTML is joined exactly as stored, and only the outer start and end of the combined
            // range are checked below.
            mergedHtml.append(cache.contentHtml);
            minParaStart = Math.min(minParaStart, cache.startParagraph);
            maxParaEnd = Math.max(maxParaEnd, cache.endParagraph);
            // One chunk flagged as last is enough to mark the merged result as reaching the end of
            // the book.
            if (cache.isLastChunk) isLastChunk = true;

        }

        // 验证合并结果是否完整覆盖请求的段落
        boolean isPartial = minParaStart > requestStart;
        // The range must reach the last requested paragraph unless the book ends first. For
        // example, with requestStart 10 and limit 20 the chunks must end at 29 or later. A chunk
        // set ending at 25 with no last flag is rejected, but the same set flagged last is
        // accepted.
        boolean isIncomplete = !isLastChunk && maxParaEnd < requestStart + requestLimit - 1;

        // The earliest chunk must also start at or before requestStart. If it starts at 12 when 10
        // was requested, the result is treated as a miss.
        if (!isPartial && !isIncomplete) {
            RenderedContent content = new RenderedContent();
            content.contentHtml = mergedHtml.toString();
            // The returned range is the full merged range, which can start before and end after
            // the requested paragraphs.
            content.startParagraph = minParaStart;
            content.endParagraph = maxParaEnd;
            content.isLastChunk = isLastChunk;
            return content;
        }
        // A null result makes getCachedChapterAsync report onCacheMiss, not onError.
        return null;
    }

    // --------------------- 异步缓存单个章节 ---------------------
    /**
     * 异步缓存单个章节内容
     */
    public void cacheChapterAsync(int bookId, RenderedContent content, CacheOperationCallback callback) {
        executorService.execute(() -> {
            try {
                // 构建缓存实体
                CacheEntity cacheEntity = new CacheEntity(
                    bookId,
                    content.startParagraph,
                    content.endParagraph,
                    content.contentHtml,
                    content.isLastChunk
                );
                // 执行插入
                long insert_id = cacheDao.insert(cacheEntity);

                // 回调成功
                mainHandler.post(() -> {
                    // The callback is optional here, and null skips notification. Both the success
                    // and error paths check it.
                    if (callback != null) {
                        // An insert id of 0 or below is reported as false rather than as an error.
                        callback.onSuccess(insert_id>0);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "缓存章节失败", e);
                // 回调失败
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onError(e);
                    }
                });
            }
        });
    }

    // --------------------- 异步批量缓存章节 ---------------------
    /**
     * 异步批量缓存章节内容
     */
    public void cacheChaptersAsync(int bookId, List<RenderedContent> contentList, BatchCacheCallback callback) {
        executorService.execute(() -> {
            try {
                // 批量构建缓存实体
                List<CacheEntity> cacheEntities = new ArrayList<>();
                // A null contentList throws inside the try, so it reaches onError instead of
                // crashing the worker thread.
                for (RenderedContent content : contentList) {
                    CacheEntity entity = new CacheEntity(
                        bookId,
                        content.startParagraph,
                        content.endParagraph,
                        content.contentHtml,
                        content.isLastChunk
                    );
                    // Every entity is built before the one insertAll call, so a failure while
                    // building means nothing is inserted.
                    cacheEntities.add(entity);
                }
                // 批量插入
                cacheDao.insertAll(cacheEntities);

                // 回调成功
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "批量缓存章节失败", e);
                // 回调失败
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onError(e);
                    }
                });
            }
        });
    }

    // --------------------- 异步清理过期缓存 ---------------------
    /**
     * 异步清理过期缓存（7天前的缓存）
     */
    public void cleanExpiredCacheAsync(CleanCallback callback) {
        executorService.execute(() -> {
            try {
                long expireTime ;
                // The cutoff is the current time minus seven days. deleteExpired decides which
                // rows fall before it.
                expireTime = System.currentTimeMillis() - CACHE_EXPIRE_TIME; //清空过期缓存

                // 执行删除过期缓存
                cacheDao.deleteExpired(expireTime);

                // 回调成功
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "清理过期缓存失败", e);
                // 回调失败
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onError(e);
                    }
                });
            }
        });
    }

    /**
     * Converts every stored row for the book field by field into RenderedContent, with no merging
     * or range check.
     */
    public void getAllCachedChaptersAsync(int bookId, GetAllChaptersCallback callback) {
    executorService.execute(() -> {
        try {
            // 执行数据库查询
            List<CacheEntity>  chapters = cacheDao.getAllChaptersByBookId(bookId);
        
            // 将 CacheEntity 转换为 RenderedContent
            List<RenderedContent> contentList = new ArrayList();
            for (CacheEntity cache : chapters) {
                RenderedContent content = new RenderedContent();
                content.contentHtml = cache.contentHtml;
                content.startParagraph = cache.startParagraph;
                content.endParagraph = cache.endParagraph;
                content.isLastChunk = cache.isLastChunk;
                contentList.add(content);
            }

            // Writes the converted count to standard output for each call.
            System.out.println("==========================getAllCachedChaptersAsync："+contentList.size());
            
            // 回调成功
            mainHandler.post(() -> {
                    // The callback is not null-checked on this path.
                    callback.onSuccess(contentList);
            });
        } catch (Exception e) {
            Log.e(TAG, "获取所有缓存章节失败", e);
            mainHandler.post(() -> {
                callback.onError(e);
            });
        }
    });
}

/**
 * Removes every cached chunk for the book in one DAO call.
 */
public void deleteBookCacheAsync(int bookId, CacheOperationCallback callback) {
    executorService.execute(() -> {
        try {
            cacheDao.deleteByBookId(bookId);
            mainHandler.post(() -> {
            if (callback != null) {
                // Reports true whenever the call does not throw, including when the book had no
                // rows.
                callback.onSuccess(true);
            }
              });
        } catch (Exception e) {
            Log.e(TAG, "删除书籍缓存失败", e);
            mainHandler.post(() -> {
            if (callback != null) {
                callback.onError(e);
            }
              });
        }
    });
}


// --------------------- 资源释放 ---------------------
/**
 * 关闭线程池（建议在Activity/Service的onDestroy中调用）
 */
public void close() {
    // shutdown() lets queued tasks finish, and their callbacks are still posted afterwards.
    // Calling this twice does nothing the second time.
    if (executorService != null && !executorService.isShutdown()) {
        executorService.shutdown();
    }
}

}
