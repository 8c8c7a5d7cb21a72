package com.elbelor.TikTok;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.ProxyCacheUtils;
import com.danikula.videocache.StorageUtils;
import com.danikula.videocache.file.FileNameGenerator;
import com.elbelor.util.ImageUtils;

import java.io.File;

public class ProxyTikTokCacheManager {

    //512M
    private static final long DEFAULT_MAX_SIZE = 512 * 1024 * 1024;
    private static HttpProxyCacheServer sharedProxy;

    private ProxyTikTokCacheManager() {
    }

    public static HttpProxyCacheServer getProxy(Context context) {
        HttpProxyCacheServer proxy = sharedProxy;
        // Built lazily on first use; later calls return that same proxy and ignore the Context
        // they pass.
        return proxy == null ? (sharedProxy = newProxy(context)) : sharedProxy;
    }

    private static HttpProxyCacheServer newProxy(Context context) {
        return new HttpProxyCacheServer.Builder(context)
                .maxCacheSize(DEFAULT_MAX_SIZE)
                .fileNameGenerator(new FileNameGenerator() {
                    @Override
                    public String generate(String url) {
                        // The cache file name is the MD5 of the whole URL followed by the last
                        // path segment, so two URLs ending in the same segment get separate cache
                        // files.
                        String[] strArray = url.split("/");
                        return ProxyCacheUtils.computeMD5(url) + "_" + strArray[strArray.length - 1];
                    }
                })
                .cacheDirectory(new File(ImageUtils.getCachePath() + "/tiktok/"))
                .build();
    }

    public static boolean clearAllCache(Context context) {
        // Only ensures sharedProxy exists before it is read.
        getProxy(context);

        File cacheRoot = sharedProxy.getCacheRoot();
        return StorageUtils.deleteFiles(cacheRoot);
    }

    public static boolean clearDefaultCache(Context context, String source) {
        getProxy(context);

        File tempFile = sharedProxy.getTempCacheFile(source);
        File cacheFile = sharedProxy.getCacheFile(source);

        // & does not short-circuit: the cache file is deleted even if deleting the temp file fails.
        return StorageUtils.deleteFile(tempFile.getAbsolutePath()) & StorageUtils.deleteFile(cacheFile.getAbsolutePath());
    }
}
