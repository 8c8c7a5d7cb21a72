// Stand-in for com.vincent.videocompressor.VideoCompress (VideoCompressor, not served here).
// It does NOT re-encode (no codec pipeline here): it copies the input to the output path on a
// background thread, reporting onStart/onProgress/onSuccess (or onFail) on the main thread.
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class VideoCompress {

    private static final String TAG = "VideoCompress";

    private VideoCompress() {
    }

    /** Told how a compression goes; every call arrives on the main thread. */
    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        /** percent runs from 0 to 100. */
        void onProgress(float percent);
    }

    /** "Low quality" compression: here a plain copy of srcPath to destPath. */
    public static void compressVideoLow(String srcPath, String destPath, CompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        Thread worker = new Thread(() -> {
            boolean ok = copy(srcPath, destPath, main, listener);
            main.post(ok ? listener::onSuccess : listener::onFail);
        }, "video-compress");
        worker.start();
    }

    private static boolean copy(String srcPath, String destPath, Handler main, CompressListener listener) {
        File src = srcPath == null ? null : new File(srcPath);
        if (src == null || !src.isFile() || !src.canRead() || destPath == null) {
            Log.w(TAG, "cannot read " + srcPath);
            return false;
        }
        File dest = new File(destPath);
        if (src.getAbsoluteFile().equals(dest.getAbsoluteFile())) {
            main.post(() -> listener.onProgress(100f));
            return true;
        }
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        long total = src.length();
        long done = 0;
        int lastReported = -1;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                int percent = total > 0 ? (int) (done * 100 / total) : 100;
                if (percent != lastReported) {
                    lastReported = percent;
                    final float p = percent;
                    main.post(() -> listener.onProgress(p));
                }
            }
            if (lastReported != 100) {
                main.post(() -> listener.onProgress(100f));
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "copy failed: " + srcPath + " -> " + destPath, e);
            dest.delete();
            return false;
        }
    }
}
