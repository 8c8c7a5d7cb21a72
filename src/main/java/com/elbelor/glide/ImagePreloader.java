/*
 * Warms the image cache in the background. A single instance, created lazily by getInstance,
 * submits Glide preload requests onto a pool of five threads. preload and batchPreload use fixed
 * defaults (high priority, cache all data) and remove a URL from CalawaService.preloadStoryImgList
 * once its image loads. preloadWithOptions uses only the caller's options and leaves that list
 * alone. shutdown stops the pool.
 */
package com.elbelor.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.elbelor.service.CalawaService;
import com.elbelor.util.Utils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImagePreloader {

    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance written by
     * another thread.
     */
    public static volatile ImagePreloader mInstance = null;

    private final Context context;
    private final ExecutorService executorService;
    private final RequestOptions defaultOptions;

    public ImagePreloader() {
        // Uses the application context, so this long-lived object does not keep an activity alive.
        this.context = Utils.getContext().getApplicationContext();
        this.executorService = Executors.newFixedThreadPool(5); // 限制并发数量

        // 默认选项：高优先级，缓存所有数据
        this.defaultOptions = new RequestOptions()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    // 单例模式
    public static ImagePreloader getInstance() {
        // Double-checked locking: the outer check skips the lock once an instance exists, and the
        // inner check stops two threads that both passed the outer one from each creating an
        // instance.
        if (mInstance == null) {
            synchronized (Object.class) {
                if (mInstance == null) {
                    mInstance = new ImagePreloader();
                }
            }
        }

        return mInstance;
    }

    /**
     * 预加载图片，成功后从待预加载列表中移除
     */
    public void preload(final String url) {
        // 使用线程池避免阻塞
        executorService.execute(() -> Glide.with(context)
                .load(url)
                .apply(defaultOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide carry on with its normal failure handling;
                        // the URL stays in the list.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Only a successful load removes the URL, so the list ends up holding just
                        // the URLs not yet cached.
                        CalawaService.preloadStoryImgList.remove(url);
                        return false;
                    }
                })
                .preload());
    }

    /**
     * 批量预加载图片
     */
    public void batchPreload(List<String> urls) {
        for (String url : urls) {
            preload(url);
        }
    }

    /**
     * 关闭线程池
     */
    public void shutdown() {
        // Interrupts running tasks and drops queued ones. getInstance keeps returning this same
        // instance, so any preload submitted afterwards is rejected by the pool.
        executorService.shutdownNow();
    }

    /**
     * 使用自定义选项预加载图片
     */
    public void preloadWithOptions(final String url, RequestOptions options) {
        // The caller's options are used alone, without defaultOptions.
        executorService.execute(() -> Glide.with(context)
                .load(url)
                .apply(options)
                .preload());
    }

}
