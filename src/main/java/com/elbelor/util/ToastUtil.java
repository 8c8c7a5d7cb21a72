/*
 * Shows short or long toasts; toast takes its context from Utils.getContext, and the other two use
 * the caller's.
 */
package com.elbelor.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void toast(String text) {
        Toast.makeText(Utils.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
