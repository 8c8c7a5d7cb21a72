/*
 * Decides whether a load request tied to a Context may go ahead: it refuses when the Context is an
 * Activity, or wraps one directly, and that Activity is finishing or destroyed.
 */
package com.elbelor.PictureSelector;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ImageLoaderUtils {

    /**
     * 需要加载的Activity不能处于结束中或已经结束的状态
     *
     * @return true可以加载
     */
    public static boolean assertValidRequest(Context context) {
        if (context instanceof Activity) {
            return !isDestroy((Activity) context);
        } else if (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() instanceof Activity) {
            return !isDestroy((Activity) ((ContextWrapper) context).getBaseContext());
        }
        return true;
    }

    /**
     * 判断Activity是否destroy
     *
     * @param activity 目标Activity
     * @return true为已经destroy
     */
    private static boolean isDestroy(Activity activity) {
        // A null Activity counts as destroyed, so the request is refused.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
