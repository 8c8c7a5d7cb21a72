/*
 * Streams the head of each registered video through the local caching proxy on one background
 * thread, so the proxy stores it ahead of playback. The url-keyed map and the start flag are used
 * only from the calling thread. Each task's cancel and executing flags are volatile because the
 * worker thread reads and resets them.
 */
package com.elbelor.TikTok;

import android.content.Context;
import android.util.Log;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 短视频预加载：每个视频的前PRELOAD_LENGTH字节经本地缓存代理（ProxyTikTokCacheManager）
 * 读一遍，滑到时就能从缓存起播。任务按url登记（翻页器建页时加、销毁页时删），
 * 在一个后台线程里依次执行；滑动中暂停，停下后只预加载滑动方向上的后PRELOAD_COUNT个。
 * 只在主线程调用。
 */
public class PreloadManager {

    private static final String TAG = "PreloadManager";
    /** 每个视频预加载的字节数 */
    private static final int PRELOAD_LENGTH = 512 * 1024;
    /** 停止滑动后向前（或向后）预加载的个数 */
    private static final int PRELOAD_COUNT = 2;

    private static PreloadManager sPreloadManager;

    /**
     * A single thread runs queued tasks one after another in submit order, so at most one preload
     * reads at a time.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private final Map<String, PreloadTask> mPreloadTasks = new LinkedHashMap<>();
    private final HttpProxyCacheServer mHttpProxyCacheServer;
    /** 滑动中为false，此时新登记的任务先不执行 */
    private boolean mIsStartPreload = true;

    private PreloadManager(Context context) {
        mHttpProxyCacheServer = ProxyTikTokCacheManager.getProxy(context);
    }

    /**
     * Keeps the application context, so the shared instance does not hold the Activity or View
     * context a caller passes in.
     */
    public static PreloadManager getInstance(Context context) {
        if (sPreloadManager == null) {
            synchronized (PreloadManager.class) {
                if (sPreloadManager == null) {
                    sPreloadManager = new PreloadManager(context.getApplicationContext());
                }
            }
        }
        return sPreloadManager;
    }

    /**
     * 登记url的预加载任务，未在滑动时立即开始；已登记或已完整缓存的不重复登记
     *
     * @param position 该视频在列表中的位置
     */
    public void addPreloadTask(String url, int position) {
        // A skipped url gets no map entry, so removing it later does nothing. A url that becomes
        // cached after it is registered stays in the map, and its task exits early in run.
        if (url == null || url.isEmpty() || mPreloadTasks.containsKey(url)
                || mHttpProxyCacheServer.isCached(url)) {
            return;
        }
        PreloadTask task = new PreloadTask(url, position);
        mPreloadTasks.put(url, task);
        if (mIsStartPreload) {
            task.executeOn(mExecutorService);
        }
    }

    /**
     * 取消并删除url的预加载任务
     */
    public void removePreloadTask(String url) {
        // Cancel only sets a flag. A queued task returns at the start of run, and a running one
        // stops at its next read-loop check.
        PreloadTask task = mPreloadTasks.remove(url);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * 取消并删除全部预加载任务
     */
    public void removeAllPreloadTask() {
        for (PreloadTask task : mPreloadTasks.values()) {
            task.cancel();
        }
        mPreloadTasks.clear();
    }

    /**
     * 开始滑动：停止全部预加载，把带宽留给将要播放的视频
     */
    public void pausePreload(int position, boolean isReverseScroll) {
        mIsStartPreload = false;
        for (PreloadTask task : mPreloadTasks.values()) {
            task.cancel();
        }
    }

    /**
     * 停止滑动：预加载滑动方向上position之后（反向滑动时为之前）的PRELOAD_COUNT个视频
     */
    public void resumePreload(int position, boolean isReverseScroll) {
        mIsStartPreload = true;
        for (PreloadTask task : mPreloadTasks.values()) {
            // Forward stop at position 5: tasks at 6 and 7 give distance 1 and 2 and are
            // submitted, while 5 (distance 0) and 8 (distance 3) stay cancelled. A reverse stop at
            // 5 picks 4 and 3 instead.
            int distance = isReverseScroll ? position - task.mPosition : task.mPosition - position;
            if (distance >= 1 && distance <= PRELOAD_COUNT) {
                task.executeOn(mExecutorService);
            }
        }
    }

    /**
     * 播放用的地址：已完整缓存时为本地文件，否则为缓存代理的地址（边下边播并写入缓存）
     */
    public String getPlayUrl(String url) {
        return mHttpProxyCacheServer.getProxyUrl(url);
    }

    /**
     * 经代理读url的前PRELOAD_LENGTH字节，代理随之把视频写入缓存
     */
    private class PreloadTask implements Runnable {
        final String mUrl;
        final int mPosition;
        private volatile boolean mIsCanceled;
        /** 已提交且还没结束 */
        private volatile boolean mIsExecuting;

        PreloadTask(String url, int position) {
            mUrl = url;
            mPosition = position;
        }

        void executeOn(ExecutorService executorService) {
            // The cancel flag is cleared before the executing check, so a task still queued from
            // an earlier submit runs instead of being skipped, with no second submit.
            mIsCanceled = false;
            if (mIsExecuting) {
                return;
            }
            mIsExecuting = true;
            executorService.submit(this);
        }

        void cancel() {
            mIsCanceled = true;
        }

        @Override
        public void run() {
            try {
                // Rechecked on the worker, because the task may have been cancelled, or the video
                // fully cached, while it waited in the queue.
                if (!mIsCanceled && !mHttpProxyCacheServer.isCached(mUrl)) {
                    preload();
                }
            } finally {
                mIsExecuting = false;
            }
        }

        private void preload() {
            HttpURLConnection connection = null;
            try {
                // false asks the proxy for its http address even when the file is fully cached,
                // since only an http url can be cast to HttpURLConnection here.
                String proxyUrl = mHttpProxyCacheServer.getProxyUrl(mUrl, false);
                connection = (HttpURLConnection) new URL(proxyUrl).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8 * 1024];
                    int total = 0;
                    int n;
                    // The data read is dropped; only the proxy's copy matters. The loop can
                    // overshoot by less than one buffer: 64 full reads give exactly 524288 bytes
                    // and stop, but short reads may end up to 8191 bytes past it.
                    while (!mIsCanceled && total < PRELOAD_LENGTH && (n = in.read(buffer)) != -1) {
                        total += n;
                    }
                }
            } catch (IOException e) {
                Log.w(TAG, "preload failed: " + mUrl, e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
