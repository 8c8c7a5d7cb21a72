// Stand-in for com.ixuea.android.downloader.domain.DownloadInfo (AndroidDownloader, not served
// here): one download (id, url, target path) with its live status, bytes done and total size.
package com.ixuea.android.downloader.domain;

import com.ixuea.android.downloader.callback.MyDownloadListener;

public class DownloadInfo {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_PREPARE_DOWNLOAD = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_WAIT = 3;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_COMPLETED = 5;
    public static final int STATUS_ERROR = 6;
    public static final int STATUS_REMOVED = 7;

    private String id;
    private String uri;
    private String path;
    private volatile int status = STATUS_NONE;
    private volatile long progress;
    private volatile long size;
    private volatile MyDownloadListener downloadListener;

    public String getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Bytes written so far. */
    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    /** Total bytes, 0 while unknown. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public MyDownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(MyDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public static class Builder {
        private String url;
        private String id;
        private String path;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /** Key for getDownloadById; defaults to the URL. */
        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        /** Local file the content is written to. */
        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public DownloadInfo build() {
            if (url == null || path == null) {
                throw new IllegalStateException("url and path are required");
            }
            DownloadInfo info = new DownloadInfo();
            info.uri = url;
            info.id = id != null ? id : url;
            info.path = path;
            return info;
        }
    }
}
