// Stand-in for com.ixuea.android.downloader.DownloadService (AndroidDownloader, not served here):
// the entry point giving the app-wide DownloadManager, which downloads with HttpURLConnection on
// background threads and reports to each DownloadInfo's listener on the main thread.
package com.ixuea.android.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.ixuea.android.downloader.callback.DownloadManager;
import com.ixuea.android.downloader.callback.MyDownloadListener;
import com.ixuea.android.downloader.domain.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands out one lazily built Manager, created under a double-checked lock on the volatile field;
 * the context argument is not used. Manager keeps each download by id plus a fresh job token per
 * start, and runs work on three daemon threads. The worker re-checks its token after every read,
 * so remove or a restart makes an older thread stop writing. It resumes from the file's current
 * length with a Range header: 206 appends, 416 counts the file as complete, and 200 rewrites from
 * zero. Resuming after an error waits three seconds first. Listener calls are posted to the main
 * thread and dropped if the status has changed by the time they run.
 */
public final class DownloadService {

    private static volatile DownloadManager sManager;

    private DownloadService() {
    }

    /** The single DownloadManager of the process. */
    public static DownloadManager getDownloadManager(Context context) {
        if (sManager == null) {
            synchronized (DownloadService.class) {
                if (sManager == null) {
                    sManager = new Manager();
                }
            }
        }
        return sManager;
    }

    private static final class Manager implements DownloadManager {
        private static final String TAG = "DownloadManager";
        private static final long REFRESH_INTERVAL_MS = 300;
        private static final long RETRY_DELAY_MS = 3000;

        private final Map<String, DownloadInfo> downloads = new ConcurrentHashMap<>();
        /** The running job of each download; a job stops as soon as it is no longer the current one. */
        private final Map<DownloadInfo, Object> jobs = new ConcurrentHashMap<>();
        private final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
            Thread thread = new Thread(runnable, "downloader");
            thread.setDaemon(true);
            return thread;
        });
        private final Handler main = new Handler(Looper.getMainLooper());

        @Override
        public void download(DownloadInfo info) {
            DownloadInfo previous = downloads.put(info.getId(), info);
            if (previous != null && previous != info) {
                jobs.remove(previous);
            }
            start(info);
        }

        @Override
        public void resume(DownloadInfo info) {
            int status = info.getStatus();
            if (status == DownloadInfo.STATUS_WAIT || status == DownloadInfo.STATUS_PREPARE_DOWNLOAD
                    || status == DownloadInfo.STATUS_DOWNLOADING) {
                return; // already running
            }
            if (status == DownloadInfo.STATUS_COMPLETED) {
                notifyListener(info);
                return;
            }
            downloads.put(info.getId(), info);
            if (status == DownloadInfo.STATUS_ERROR) {
                // Callers resume from their error callback: wait a little so a dead server is not
                // hammered in a tight loop.
                info.setStatus(DownloadInfo.STATUS_WAIT);
                main.postDelayed(() -> {
                    if (downloads.get(info.getId()) == info) {
                        start(info);
                    }
                }, RETRY_DELAY_MS);
                return;
            }
            start(info);
        }

        @Override
        public void remove(DownloadInfo info) {
            jobs.remove(info);
            downloads.remove(info.getId(), info);
            if (info.getStatus() != DownloadInfo.STATUS_COMPLETED) {
                new File(info.getPath()).delete();
            }
            info.setStatus(DownloadInfo.STATUS_REMOVED);
            notifyListener(info);
        }

        @Override
        public DownloadInfo getDownloadById(String id) {
            return id == null ? null : downloads.get(id);
        }

        private void start(DownloadInfo info) {
            final Object job = new Object();
            jobs.put(info, job);
            info.setStatus(DownloadInfo.STATUS_WAIT);
            notifyListener(info);
            executor.execute(() -> run(info, job));
        }

        private boolean current(DownloadInfo info, Object job) {
            return jobs.get(info) == job;
        }

        private void run(DownloadInfo info, Object job) {
            if (!current(info, job)) {
                return;
            }
            info.setStatus(DownloadInfo.STATUS_PREPARE_DOWNLOAD);
            notifyListener(info);
            File file = new File(info.getPath());
            HttpURLConnection connection = null;
            try {
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                long offset = file.isFile() ? file.length() : 0;
                connection = (HttpURLConnection) new URL(info.getUri()).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (offset > 0) {
                    connection.setRequestProperty("Range", "bytes=" + offset + "-");
                }
                int code = connection.getResponseCode();
                boolean append;
                if (code == HttpURLConnection.HTTP_PARTIAL && offset > 0) {
                    append = true;
                } else if (code == 416 && offset > 0) {
                    // Nothing left past what is on disk: the file was already complete.
                    finish(info, job, offset);
                    return;
                } else if (code == HttpURLConnection.HTTP_OK) {
                    append = false;
                    offset = 0;
                } else {
                    throw new IOException("HTTP " + code + " for " + info.getUri());
                }
                long length = connection.getContentLengthLong();
                info.setSize(length >= 0 ? offset + length : 0);
                info.setProgress(offset);
                info.setStatus(DownloadInfo.STATUS_DOWNLOADING);
                notifyListener(info);

                long done = offset;
                long lastRefresh = SystemClock.uptimeMillis();
                try (InputStream in = connection.getInputStream();
                     FileOutputStream out = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[32 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (!current(info, job)) {
                            return; // removed or restarted: stop quietly
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        info.setProgress(done);
                        long now = SystemClock.uptimeMillis();
                        if (now - lastRefresh >= REFRESH_INTERVAL_MS) {
                            lastRefresh = now;
                            notifyListener(info);
                        }
                    }
                }
                if (length >= 0 && done != offset + length) {
                    throw new IOException("incomplete: " + done + " of " + (offset + length));
                }
                finish(info, job, done);
            } catch (IOException e) {
                Log.w(TAG, "download failed: " + info.getUri(), e);
                if (current(info, job)) {
                    info.setStatus(DownloadInfo.STATUS_ERROR);
                    notifyListener(info);
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void finish(DownloadInfo info, Object job, long bytes) {
            if (!current(info, job)) {
                return;
            }
            jobs.remove(info, job);
            info.setProgress(bytes);
            info.setSize(bytes);
            info.setStatus(DownloadInfo.STATUS_COMPLETED);
            notifyListener(info);
        }

        /**
         * Calls onRefresh on the main thread. A call whose status is already stale when it runs is
         * dropped (a newer one is queued), so callers never see, say, "completed" twice.
         */
        private void notifyListener(DownloadInfo info) {
            final int status = info.getStatus();
            main.post(() -> {
                if (info.getStatus() != status) {
                    return;
                }
                MyDownloadListener listener = info.getDownloadListener();
                if (listener != null) {
                    listener.onRefresh();
                }
            });
        }
    }
}
