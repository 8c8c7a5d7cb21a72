package com.elbelor.main;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One spinning loading dialog at a time. show replaces any dialog still open; dismiss closes it.
 */
public class LoadingDialogUtils {

    private static ProgressDialog dialog;

    public static void show(Context context, boolean cancelable) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
