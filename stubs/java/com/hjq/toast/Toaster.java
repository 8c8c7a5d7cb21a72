// Stand-in for com.hjq.toast.Toaster (the Toaster library, not served here): shows plain
// android.widget.Toast messages on the main thread. Only the members the app calls.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public final class Toaster {

    private static Application sApplication;
    private static Handler sHandler;
    private static Toast sLastToast;
    private static boolean sHasGravity;
    private static int sGravity;
    private static int sXOffset;
    private static int sYOffset;

    private Toaster() {
    }

    /** Keeps the Application, used to build toasts and to resolve string resource ids. */
    public static void init(Application application) {
        sApplication = application;
        sHandler = new Handler(Looper.getMainLooper());
    }

    /** Position applied to every later toast. */
    public static void setGravity(int gravity, int xOffset, int yOffset) {
        sHasGravity = true;
        sGravity = gravity;
        sXOffset = xOffset;
        sYOffset = yOffset;
    }

    /** Shows the text of a string resource id. */
    public static void show(int id) {
        if (sApplication == null) {
            Log.w("Toaster", "show(" + id + ") before init");
            return;
        }
        CharSequence text;
        try {
            text = sApplication.getResources().getText(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            // Not a resource: show the number itself.
            text = String.valueOf(id);
        }
        show(text);
    }

    /** Shows any object by its string form. */
    public static void show(Object object) {
        show(object != null ? (CharSequence) object.toString() : "null");
    }

    /** Shows the text; an empty text shows nothing. */
    public static void show(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (sApplication == null) {
            Log.w("Toaster", "show before init: " + text);
            return;
        }
        final CharSequence message = text;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // A new message replaces the one still on screen.
                if (sLastToast != null) {
                    sLastToast.cancel();
                }
                int duration = message.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(sApplication, message, duration);
                if (sHasGravity) {
                    toast.setGravity(sGravity, sXOffset, sYOffset);
                }
                toast.show();
                sLastToast = toast;
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            sHandler.post(task);
        }
    }
}
