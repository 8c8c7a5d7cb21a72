package com.elbelor.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elbelor.R;
import com.hjq.toast.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * Local media paths and names, image preloading and saving. getCachePath has no trailing "/"
 * (callers add "/video/...", "/voice/..."); getDownloadPath ends with "/".
 */
public class ImageUtils {

    public static String getCachePath() {
        return Utils.getContext().getCacheDir().getAbsolutePath();
    }

    /** App folder for files the user saves; made if missing. */
    public static String getDownloadPath() {
        File dir = Utils.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /** A new unique base name with no extension. */
    public static String getTikTokName() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getImageName() {
        return getTikTokName() + ".jpg";
    }

    public static String getVideoName() {
        return getTikTokName() + ".mp4";
    }

    /** Loads the image into Glide's cache so it shows at once later. */
    public static void preloadImage(String url) {
        Glide.with(Utils.getContext()).load(url).preload();
    }

    /** Saves the image at url into the download folder and tells the user the outcome. */
    public static void downloadImg(String url) {
        Glide.with(Utils.getContext()).asFile().load(url).into(new CustomTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                String name = url.substring(url.lastIndexOf("/") + 1);
                if (FileUtil.copyFile("Image", resource.getAbsolutePath(), getDownloadPath() + name)) {
                    Toaster.show(R.string.pic_save_suss);
                } else {
                    Toaster.show(R.string.pic_save_fail);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                Toaster.show(R.string.pic_save_fail);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /** Deletes the picker's temporary copies (compressed or sandbox files). */
    public static void delSelectorCacheFiles(List<String> paths) {
        for (String path : paths) {
            if (path != null) {
                FileUtil.delFile(path);
            }
        }
        paths.clear();
    }

    /** The file path behind a content: uri; the uri itself when none is found. */
    public static String getRealPathFromURI(String uri) {
        String path = uri;
        Cursor cursor = Utils.getContext().getContentResolver().query(Uri.parse(uri),
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /** Writes the video's first frame to imgPath as a JPEG. */
    public static void getVideoFristImg(String videoPath, String imgPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame != null) {
                saveBitmap(frame, imgPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes the cache folders media is written to and copies the default avatar to
     * cache/avatar/default_avatar.png when it is not there yet.
     */
    public static void mkdFileAndCopyAvatar(Context context) throws IOException {
        String cache = getCachePath();
        for (String dir : new String[]{"/video", "/lecture", "/voice", "/tiktok", "/avatar"}) {
            new File(cache + dir).mkdirs();
        }
        File avatar = new File(cache + "/avatar/default_avatar.png");
        if (!avatar.exists()) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.default_avatar);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                    Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            saveBitmap(bitmap, avatar.getAbsolutePath());
        }
    }

    private static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
    }
}
