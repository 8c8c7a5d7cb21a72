// Stand-in for com.ixuea.android.downloader.callback.DownloadManager (AndroidDownloader, not
// served here). Obtain it with com.ixuea.android.downloader.DownloadService.getDownloadManager.
package com.ixuea.android.downloader.callback;

import com.ixuea.android.downloader.domain.DownloadInfo;

public interface DownloadManager {

    /** Registers the download under its id and starts it. */
    void download(DownloadInfo downloadInfo);

    /** Restarts a stopped or failed download, continuing from the bytes already on disk. */
    void resume(DownloadInfo downloadInfo);

    /** Stops the download and forgets it; an unfinished file is deleted. */
    void remove(DownloadInfo downloadInfo);

    /** The registered download with this id, or null. */
    DownloadInfo getDownloadById(String id);
}
