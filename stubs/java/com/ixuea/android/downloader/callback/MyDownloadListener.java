// Stand-in for com.ixuea.android.downloader.callback.MyDownloadListener (AndroidDownloader,
// not served here): the app overrides onRefresh(), called on the main thread at each change.
package com.ixuea.android.downloader.callback;

import java.lang.ref.SoftReference;

public abstract class MyDownloadListener {

    private final SoftReference<Object> userTag;

    public MyDownloadListener(SoftReference<Object> userTag) {
        this.userTag = userTag;
    }

    /** The object given to the constructor, or null once collected. */
    public Object getUserTag() {
        return userTag == null ? null : userTag.get();
    }

    /** Status, progress or size of the download changed; read them from the DownloadInfo. */
    public abstract void onRefresh();
}
