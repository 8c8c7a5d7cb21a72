/*
 * Configures Glide for the whole app. applyOptions places its disk cache in the app's internal
 * cache directory. registerComponents makes network images load through OkHttp, with a 30-second
 * limit to connect and a 30-second limit per read.
 */
package com.elbelor.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.elbelor.util.Utils;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BlAppGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 设置内部磁盘缓存
        builder.setDiskCache(new InternalCacheDiskCacheFactory(Utils.getContext(), System.currentTimeMillis()));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // 使用OkHttp加载网络图片，增加超时配置
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // replace rather than append, so this OkHttp loader takes over from Glide's default loader
        // for GlideUrl to InputStream instead of being tried alongside it.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }
}
