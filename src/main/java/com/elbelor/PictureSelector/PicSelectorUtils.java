/*
 * Holds the settings shared by every PictureSelector launch: style, sandbox directory, compress
 * engine and edit interceptor. The compress and edit classes both work on a background thread
 * through the private helpers. readBounds checks the size, decode scales and rotates, and save
 * writes a JPEG and frees the bitmap, with results posted back on the main thread. Both write into
 * the directory from getSandboxPath.
 */
package com.elbelor.PictureSelector;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;
import com.luck.picture.lib.config.Crop;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnMediaEditInterceptListener;
import com.luck.picture.lib.style.PictureSelectorStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 打开PictureSelector时共用的配置：界面样式、沙盒目录、压缩引擎和编辑拦截。
 * 压缩和编辑产生的文件都写在沙盒目录，调用方上传成功后自行删除。
 */
public class PicSelectorUtils {

    private static final String TAG = "PicSelectorUtils";

    /**
     * 选择器界面样式（库的默认样式）
     */
    public static PictureSelectorStyle getSelectorStyle() {
        // A new default style object on each call, so a caller can change it without affecting
        // others.
        return new PictureSelectorStyle();
    }

    /**
     * 压缩、编辑后图片的存放目录（应用私有目录下的Sandbox），不存在时创建；末尾带"/"。
     */
    public static String getSandboxPath() {
        // getExternalFilesDir returns null when external storage is not available, and the app's
        // internal files directory is used instead.
        File externalFilesDir = Utils.getContext().getExternalFilesDir("");
        if (externalFilesDir == null) {
            externalFilesDir = Utils.getContext().getFilesDir();
        }
        File customFile = new File(externalFilesDir.getAbsolutePath(), "Sandbox");
        if (!customFile.exists()) {
            customFile.mkdirs();
        }
        // The trailing separator lets callers append a file name directly, as in getSandboxPath()
        // + ImageUtils.getImageName().
        return customFile.getAbsolutePath() + File.separator;
    }

    /**
     * 编辑参数。uCrop不在依赖里，编辑只做旋转：每次编辑顺时针转90度。
     */
    public static EditOptions buildOptions() {
        return new EditOptions();
    }

    /**
     * 默认的编辑拦截：结果写到沙盒目录
     */
    public static OnMediaEditInterceptListener getCustomEditMediaEvent() {
        // getSandboxPath runs here, so the directory is created and fixed when the listener is
        // built.
        return new MeOnMediaEditInterceptListener(getSandboxPath(), buildOptions());
    }

    /**
     * Read by MeOnMediaEditInterceptListener. rotateDegrees is added to the EXIF rotation, quality
     * is the JPEG quality and maxSide caps the longer side during decoding. buildOptions returns a
     * fresh instance each time.
     */
    public static class EditOptions {
        public int rotateDegrees = 90;
        public int quality = 90;
        public int maxSide = 2560;
    }

    /**
     * 图片压缩：长边超过1920的按2的倍数缩小，统一存为JPEG（质量80），保留拍摄方向。
     * 小于100KB的图片和GIF不压缩，回调的压缩路径为null，选择器继续用原图。
     */
    public static class ImageFileCompressEngine implements CompressFileEngine {

        private static final int MAX_SIDE = 1920;
        private static final int QUALITY = 80;
        /**
         * 102400 bytes.
         */
        private static final long IGNORE_SIZE = 100 * 1024;

        @Override
        public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
            // The worker thread holds only the application context, not the caller's.
            Context appContext = context.getApplicationContext();
            Handler handler = new Handler(Looper.getMainLooper());
            // One thread per call handles the URIs in order, and their callbacks are posted to the
            // main thread in that same order.
            new Thread(() -> {
                for (Uri uri : source) {
                    // 选择器按getAvailablePath()对应结果：content路径是uri本身，文件是路径
                    String key = PictureMimeType.isContent(uri.toString()) ? uri.toString() : uri.getPath();
                    // compress returns null both when it skips an image and when it fails, and the
                    // selector treats null as keeping the original.
                    String compressPath = compress(appContext, uri);
                    handler.post(() -> call.onCallback(key, compressPath));
                }
            }).start();
        }

        private String compress(Context context, Uri uri) {
            try {
                BitmapFactory.Options bounds = readBounds(context, uri);
                // outWidth stays -1 when the stream is not a decodable image. GIFs are skipped
                // because re-encoding them as JPEG would drop the animation.
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || "image/gif".equals(bounds.outMimeType)) {
                    return null;
                }
                long length = length(context, uri);
                // Example: an 80 KB file is 81920 bytes, below 102400, so it is skipped. An
                // unknown length of -1 is compressed anyway.
                if (length >= 0 && length < IGNORE_SIZE) {
                    return null;
                }
                // extraDegrees 0 means only the EXIF orientation is applied.
                Bitmap bitmap = decode(context, uri, bounds, MAX_SIDE, 0);
                if (bitmap == null) {
                    return null;
                }
                // save recycles the bitmap, so it is not used after this call.
                return save(bitmap, getSandboxPath() + ImageUtils.getImageName(), QUALITY);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "compress failed: " + uri, e);
                return null;
            }
        }
    }

    /**
     * 预览页点"编辑"时调用：把当前图片按options旋转后存到outputPath，
     * 再以uCrop的结果格式交回预览页（作为裁剪结果，isCut()为true）。视频不处理。
     */
    public static class MeOnMediaEditInterceptListener implements OnMediaEditInterceptListener {
        /**
         * A directory path ending with a separator; each edit appends a new file name to it.
         */
        private final String outputPath;
        private final EditOptions options;

        public MeOnMediaEditInterceptListener(String outputPath, EditOptions options) {
            this.outputPath = outputPath;
            this.options = options;
        }

        @Override
        public void onStartMediaEdit(Fragment fragment, LocalMedia currentLocalMedia, int requestCode) {
            // For a video nothing is posted, so the preview gets no result.
            if (!PictureMimeType.isHasImage(currentLocalMedia.getMimeType())) {
                return;
            }
            String path = currentLocalMedia.getAvailablePath();
            // Both path forms become a Uri, so open() reads them all through the ContentResolver.
            Uri uri = PictureMimeType.isContent(path) ? Uri.parse(path) : Uri.fromFile(new File(path));
            // requireContext throws IllegalStateException if the fragment is already detached when
            // editing starts.
            Context context = fragment.requireContext().getApplicationContext();
            Handler handler = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                String editPath = null;
                int width = 0;
                int height = 0;
                try {
                    BitmapFactory.Options bounds = readBounds(context, uri);
                    Bitmap bitmap = decode(context, uri, bounds, options.maxSide, options.rotateDegrees);
                    if (bitmap != null) {
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                        editPath = save(bitmap, outputPath + ImageUtils.getImageName(), options.quality);
                    }
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "edit failed: " + path, e);
                }
                // When decoding or saving fails, nothing is posted back to the preview.
                if (editPath == null) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(editPath)));
                data.putExtra(Crop.EXTRA_OUTPUT_IMAGE_WIDTH, width);
                data.putExtra(Crop.EXTRA_OUTPUT_IMAGE_HEIGHT, height);
                // width and height are nonzero here because a bitmap was decoded.
                data.putExtra(Crop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, (float) width / height);
                handler.post(() -> {
                    // The fragment may have been detached while the thread was working, so the
                    // result is delivered only if it is still added.
                    if (fragment.isAdded()) {
                        fragment.onActivityResult(requestCode, Activity.RESULT_OK, data);
                    }
                });
            }).start();
        }
    }

    /**
     * inJustDecodeBounds fills outWidth, outHeight and outMimeType without allocating pixels;
     * decodeStream itself returns null here.
     */
    private static BitmapFactory.Options readBounds(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(context, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return options;
    }

    /**
     * 解码并缩小到长边不超过maxSide（按2的倍数），按EXIF方向摆正后再转extraDegrees度。
     */
    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options bounds, int maxSide, int extraDegrees) throws IOException {
        int sampleSize = 1;
        // Example: 4032x3024 with maxSide 1920 gives 4032 > 1920, then 2016 > 1920, then 1008, so
        // sampleSize is 4 and the decoded size is about 1008x756. Bounds of -1 leave sampleSize at
        // 1.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        // Each stream is consumed by its reader, so the URI is opened three times: once for
        // bounds, once for pixels and once for EXIF.
        try (InputStream in = open(context, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            return null;
        }
        int degrees;
        try (InputStream in = open(context, uri)) {
            degrees = new ExifInterface(in).getRotationDegrees();
        }
        // Example: an edit of an image with EXIF 270 adds 90 for 360, and 360 % 360 is 0, so the
        // bitmap is returned unrotated.
        degrees = (degrees + extraDegrees) % 360;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // createBitmap can return the same instance, and the source is recycled only when a new
        // bitmap was made. filter true smooths the rotated pixels.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private static String save(Bitmap bitmap, String path, int quality) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            // Bitmap.compress writes straight to the output file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            // The finally block recycles the bitmap even when writing fails, so the caller must
            // never use it again.
            bitmap.recycle();
        }
        return path;
    }

    /**
     * 文件大小；content提供方不告知时为-1
     */
    private static long length(Context context, Uri uri) throws IOException {
        // file URIs are sized directly from the file system.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath()).length();
        }
        try (AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            // getLength returns AssetFileDescriptor.UNKNOWN_LENGTH, which is -1, when the provider
            // does not know the size.
            return fd == null ? -1 : fd.getLength();
        }
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // openInputStream can return null, and turning that into an IOException gives callers a
        // single failure path.
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }
}
