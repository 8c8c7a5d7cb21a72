/*
 * Lets the user pick one video, shows its first frame as a thumbnail, and uploads that thumbnail
 * plus a copy of the video to the server's fileupload endpoint with the entered text as the title.
 * A tap on save runs uploadMedia, which copies or compresses the video and then calls uploadFile.
 * The compression and upload callbacks post Event objects on the EventBus, and onMessageEvent
 * receives them on the main thread to drive the progress ring and show the finished state. The
 * selection sets video_path and img_path; the save button's enabled flag marks an upload in
 * progress; upload_count counts successful replies.
 */
package com.elbelor.TikTok;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.hjq.toast.Toaster;
import com.luck.picture.lib.basic.IBridgePictureBehavior;
import com.luck.picture.lib.basic.PictureCommonFragment;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.VideoPlayerEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.utils.MediaUtils;
import com.elbelor.Const.ActivityManager;
import com.elbelor.Const.Const;
import com.elbelor.PictureSelector.GlideEngine;
import com.elbelor.PictureSelector.PicSelectorUtils;
import com.elbelor.R;
import com.elbelor.bljson.BlJSON;
import com.elbelor.main.BaseActivity;
import com.elbelor.main.LoadingDialogUtils;
import com.elbelor.story.StoryItem;
import com.elbelor.upload.BlFileUploader;
import com.elbelor.util.Event;
import com.elbelor.util.FileUtil;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;
import com.timqi.sectorprogressview.ColorfulRingProgressView;
import com.vincent.videocompressor.VideoCompress;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UploadTikTokActivity extends BaseActivity implements IBridgePictureBehavior {
    /**
     * Intent extra key under which the second startActivity overload stores the StoryItem list.
     */
    private static final String ARG_LIST = "list";

    private EditText etContent;
    private TextView tvInfo, tvPercent;
    private ImageButton save_btn, back_btn;
    private TextView titleView;
    private RecyclerView mRecyclerView;
    private final String TAG = UploadTikTokActivity.class.getSimpleName();
    private ImageView video_img, video_play_icon;
    private TextView tvDuration;
    private ColorfulRingProgressView circleProgress;
    private final int OPEN_ALBUM_REQUEST_CODE = 200;
    private ArrayList<String> mImageList = new ArrayList<>();
    private ArrayList<LocalMedia> mExistList = new ArrayList<LocalMedia>();
    private ArrayList<LocalMedia> mSelectList = new ArrayList<LocalMedia>();
    private List<String> cacheMedias = new ArrayList<>();
    private String img_path = "", video_path = "";
    private List<LocalMedia> selectList;
    private ImageEngine imageEngine;
    private PictureSelectorStyle selectorStyle;
    private VideoPlayerEngine videoPlayerEngine;
    private ActivityResultLauncher<Intent> launcherResult;
    private final ArrayList<LocalMedia> mData = new ArrayList<>();
    /**
     * Number of successful upload replies in the current attempt; the save handler resets it to 0,
     * and reaching 2 (thumbnail and video) marks the upload finished, which the thumbnail click
     * checks.
     */
    private int upload_count = 0;

    public UploadTikTokActivity() {
        // Required empty public constructor
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, UploadTikTokActivity.class);

        context.startActivity(intent);
    }

    /**
     * The list is cast to Serializable for putExtra, so its runtime class must implement
     * Serializable (ArrayList does), or the cast throws ClassCastException.
     */
    public static void startActivity(Context context, List<StoryItem> mList) {
        Intent intent = new Intent(context, UploadTikTokActivity.class);
        intent.putExtra(ARG_LIST, (Serializable) mList);

        context.startActivity(intent);
    }

    /**
     * Registration must come first so that progress events posted during this activity's lifetime
     * reach onMessageEvent; onDestroy undoes it. The action bar is set up before the content view,
     * which works because its listeners read etContent only when tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initActionBar();
        initView();
    }

    /**
     * Finds the back, title and save controls inside the action bar's custom view rather than the
     * layout, then wires the save button to start an upload.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        back_btn = actionBar.getCustomView().findViewById(R.id.left_btn1);   //获得自定义的按钮
        titleView = actionBar.getCustomView().findViewById(R.id.title);     //获得自定义的title
        titleView.setText("上传TikTok视频");     //title设置为自定义的内容
        save_btn = actionBar.getCustomView().findViewById(R.id.right_btn1);
        save_btn.setBackground(getResources().getDrawable(R.drawable.icon_save));
        save_btn.setVisibility(View.VISIBLE);
        save_btn.setOnClickListener(new View.OnClickListener() {   //完成按钮，上传视频
            @Override
            public void onClick(View view) {
                // Both checks run before anything is disabled, so an empty title or no chosen
                // video only shows a toast and leaves the button usable.
                String story_content = etContent.getText().toString();
                if (story_content.isEmpty()) {
                    Toaster.show(R.string.story_content_not_empty);
                    return;
                }
                // video_path starts as "" and is set only by an album selection, so this check
                // means no video has been picked yet.
                if (video_path.isEmpty()) {
                    Toaster.show(R.string.please_select_media);
                    return;
                }
                // Disabled before the upload begins so that a second tap cannot start another
                // upload with the same files. A retry after a failure counts its files anew.
                save_btn.setEnabled(false);
                upload_count = 0;
                uploadMedia();
            }
        });
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through the shared ActivityManager rather than a direct finish()
                // call.
                ActivityManager.getInstance().finishActivity();
            }
        });
    }


    /**
     * Inflates the layout and wires the thumbnail as the entry point to the video picker; the play
     * icon stays hidden until the upload succeeds.
     */
    private void initView() {
        setContentView(R.layout.upload_tiktok_activity);
        etContent = findViewById(R.id.et_content);
        // Puts the cursor after any text already in the field.
        etContent.setSelection(etContent.getText().length());
        video_img = findViewById(R.id.video_img);
        video_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once both files are uploaded the thumbnail no longer reopens the picker and only
                // repeats the success message.
                if (upload_count == 2) {
                    System.out.println("----上传完成----");
                    Toaster.show(R.string.upload_success);
                    return;
                }
                // While an upload runs the save button is disabled, so this blocks picking a new
                // video that would change video_path and img_path under the running upload.
                if (!save_btn.isEnabled()) return;
                openAlbum();
            }
        });
        video_play_icon = findViewById(R.id.video_play_icon);
        video_play_icon.setVisibility(View.GONE);
        tvDuration = findViewById(R.id.video_duration);
        circleProgress = findViewById(R.id.circleProgress);
        tvPercent = findViewById(R.id.tvPercent);
        tvInfo = findViewById(R.id.tv_info);
    }

    /**
     * Opens the gallery restricted to videos, with exactly one item allowed (min and max are both
     * 1), using Glide for thumbnails and the app's compress and edit hooks.
     */
    private void openAlbum() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofVideo())
                .setSelectorUIStyle(PicSelectorUtils.getSelectorStyle())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMinSelectNum(1)
                .setMaxSelectNum(1)
                .setImageSpanCount(3)
                .isSelectZoomAnim(true)
                .setCompressEngine(new PicSelectorUtils.ImageFileCompressEngine())
                .setEditMediaInterceptListener(new PicSelectorUtils.MeOnMediaEditInterceptListener(PicSelectorUtils.getSandboxPath(), PicSelectorUtils.buildOptions()))
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // With a maximum of one selection the loop runs once; with more items each
                        // pass would overwrite the paths and the last would win.
                        for (int i = 0; i < result.size(); i++) {
                            LocalMedia media = result.get(i);
                            video_path = media.getAvailablePath();
                            // A content: URI is turned into a file path, because File and the copy
                            // and compression steps later work on plain paths.
                            if (video_path.contains("content:")) {
                                video_path = ImageUtils.getRealPathFromURI(video_path);
                            }
                            // The thumbnail gets a generated name under the cache's tiktok folder,
                            // and its first frame is extracted there before Glide loads it into
                            // the preview.
                            img_path = ImageUtils.getCachePath() + "/tiktok/" + ImageUtils.getTikTokName() + ".jpg";
                            ImageUtils.getVideoFristImg(video_path, img_path);
                            Glide.with(UploadTikTokActivity.this).load(img_path).into(video_img);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Builds the fixed two-entry upload list, thumbnail first and video second, then gets the
     * video to compressPath by copying or compressing before uploading.
     */
    private void uploadMedia() {
        List<String> files = new ArrayList<>();
        files.add(img_path);
        // The video is always uploaded from this cache path, never from the user's original file,
        // so the cleanup after success deletes only copies.
        String compressPath = ImageUtils.getCachePath() + "/tiktok/" + ImageUtils.getTikTokName() + ".mp4";
        files.add(compressPath);
        // File.length() returns 0 for a missing file, which falls into the copy branch.
        long filesize = new File(video_path).length();

        // files under 30 MB are uploaded as they are, larger ones get compressed first
        if (filesize < 30 * 1024 * 1024) {
            FileUtil.copyFile("", video_path, compressPath);
            uploadFile(files);
        } else {
            // The upload starts only from onSuccess; when compression fails, nothing is uploaded
            // and the user is told so that a retry is possible.
            VideoCompress.compressVideoLow(video_path, compressPath, new VideoCompress.CompressListener() {
                @Override
                public void onStart() {
                    Log.i(TAG, "===========onStart============");
                }

                @Override
                public void onSuccess() {
                    Log.i(TAG, "===========onSuccess============");
                    uploadFile(files);
                }

                @Override
                public void onFail() {
                    Log.i(TAG, "===========onFail============");
                    uploadFailed();
                }

                @Override
                public void onProgress(float percent) {
                    // percent is cast to int for the event, so 42.7 is shown as 42.
                    Log.i(TAG, "===========onProgress:" + percent);
                    BlJSON bl = new BlJSON();
                    bl.addAttrib("type", "compress");
                    bl.addAttrib("progress", (int) percent);
                    Event event = new Event<>();
                    event.action = Const.TIKTOK_REFRESH_UPLOAD_PROGRESS;
                    event.data = bl.toString();
                    EventBus.getDefault().post(event);
                }
            });
        }

    }

    /**
     * Sends both files in one uploader call to the server's fileupload address, with the username,
     * the fixed type "tiktok" and the title as headers; progress and the final result come back
     * through the callback.
     */
    private void uploadFile(List<String> files) {
        // The title is read again at upload time, so edits made after the save tap but before
        // compression finished are included.
        String title = etContent.getText().toString();

        Map<String, String> headers = new HashMap<>();
        headers.put("username", Utils.getUsername());
        headers.put("type", "tiktok");
        headers.put("title", title);
        BlFileUploader uploader = new BlFileUploader(Utils.getContext());
        String serverUrl = Utils.getServerPluginUrl() + "fileupload";

        List<File> fileList = new ArrayList<>();
        for (String filename : files) {
            fileList.add(new File(filename));
        }

        uploader.uploadFiles(serverUrl, fileList, headers, new BlFileUploader.UploadCallback() {
            @Override
            public void onProgress(int currentChunk, int totalChunks) {
                // Reports chunk progress as a whole percent through the same event type as
                // compression, with type "upload" telling the two apart.
                System.out.println("------上传进度---currentChunk:" + currentChunk + "---totalChunks:" + totalChunks);
                BlJSON bl = new BlJSON();
                bl.addAttrib("type", "upload");
                // The float cast avoids integer division: 3 of 8 chunks gives 0.375 * 100 = 37.5,
                // shown as 37, where int division would give 0 until the last chunk.
                bl.addAttrib("progress", (int) ((float) currentChunk / totalChunks * 100));
                Event event = new Event<>();
                event.action = Const.TIKTOK_REFRESH_UPLOAD_PROGRESS;
                event.data = bl.toString();
                EventBus.getDefault().post(event);
            }

            @Override
            public void onSuccess(String result) {
                // A reply whose result flag is false is a failed upload, never counted as done.
                BlJSON bl = new BlJSON(result, true);
                // The reply is parsed as JSON, and a false result flag is routed through onError
                // so it reaches uploadFailed and re-enables the save button.
                if (!bl.getBoolean("result")) {
                    onError(result);
                    return;
                }
                upload_count++;
                // Each successful reply is counted; the success event and the deletion of the local
                // copies happen only once the count reaches files.size(), which is 2 here, never
                // on an earlier call.
                if (upload_count == files.size()) {
                    Event event = new Event<>();
                    event.action = Const.TIKTOK_UPLOAD_SUCCESS;
                    event.data = result;
                    EventBus.getDefault().post(event);
                    // Both cached files, the thumbnail and the video copy, are deleted only after
                    // success; after a failure they stay in the cache.
                    for (String filename : files) {
                        FileUtil.delFile(filename);
                    }
                }
                // The loading dialog is dismissed after every successful reply, not only the final
                // one.
                LoadingDialogUtils.dismiss();
            }

            @Override
            public void onError(String error) {
                System.out.println("-----------上传失败:" + error);
                uploadFailed();
            }
        });
    }

    /**
     * A failed compression or upload: the user is told and the save button, and with it the
     * album, works again. Upload callbacks come on worker threads, hence the main thread here.
     */
    private void uploadFailed() {
        // Both steps touch views, so they run through runOnUiThread.
        runOnUiThread(() -> {
            save_btn.setEnabled(true);
            Toaster.show(R.string.upload_failed_retry);
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 使用的范例
     */
    private ActivityResultLauncher<Intent> createActivityResultLauncher() {
        // Registers a launcher that handles the picker's result like onActivityResult: on OK it
        // reads the chosen media and fills in missing sizes, and on cancel it only logs.
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                int resultCode = result.getResultCode();
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        ArrayList<LocalMedia> selectList = PictureSelector.obtainSelectorList(result.getData());
                        analyticalSelectResults(selectList);
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "onActivityResult PictureSelector Cancel");
                        break;
                }
            }
        });
    }

    /**
     * Called by the picker through IBridgePictureBehavior when it runs as a fragment; a null
     * result is ignored and only RESULT_OK leads to size analysis.
     */
    @Override
    public void onSelectFinish(PictureCommonFragment.SelectorResult result) {
        if (null == result) {
            return;
        }
        if (result.mResultCode == RESULT_OK) {
            analyticalSelectResults(PictureSelector.obtainSelectorList(result.mResultData));
        } else if (result.mResultCode == RESULT_CANCELED) {
            Log.i(TAG, "onSelectFinish PictureSelector Cancel");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                case PictureConfig.REQUEST_CAMERA:
                    analyticalSelectResults(PictureSelector.obtainSelectorList(data));
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            Log.i(TAG, "onActivityResult PictureSelector Cancel");
        }
    }

    /**
     * 解析返回的数据
     */
    private void analyticalSelectResults(ArrayList<LocalMedia> result) {
        for (LocalMedia media : result) {
            if (media.getWidth() == 0 || media.getHeight() == 0) {
                if (PictureMimeType.isHasImage(media.getMimeType())) {
                    MediaExtraInfo imageExtraInfo = MediaUtils.getImageSize(this, media.getAvailablePath());
                    media.setWidth(imageExtraInfo.getWidth());
                    media.setHeight(imageExtraInfo.getHeight());
                } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                    MediaExtraInfo videoExtraInfo = MediaUtils.getVideoSize(this, media.getAvailablePath());
                    media.setWidth(videoExtraInfo.getWidth());
                    media.setHeight(videoExtraInfo.getHeight());
                }
            }
        }
    }

    /**
     * Runs on the main thread whatever thread posted the event, which lets the compression and
     * upload callbacks post from their own threads while this method updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event e) {
        if (e.action.equals(Const.TIKTOK_REFRESH_UPLOAD_PROGRESS)) {
            // Event data is the JSON text built by the callbacks, with "type" set to compress or
            // upload and "progress" from 0 to 100.
            BlJSON s = new BlJSON(e.data, true);
            String type = s.getStr("type");
            int progress = s.getInt("progress");
            tvInfo.setVisibility(View.VISIBLE);
            // Compression and upload share one ring and percent label; only the caption tells
            // which phase is running, and each phase starts again from its own percent.
            if (type.equals("compress"))
                tvInfo.setText(R.string.video_compressing);
            if (type.equals("upload"))
                tvInfo.setText(R.string.video_uploading);
            tvPercent.setText("" + progress);
            circleProgress.setPercent(progress);
        }
        // The success event arrives only after both files were uploaded, so it hides all progress
        // views and shows the play icon over the thumbnail.
        if (e.action.equals(Const.TIKTOK_UPLOAD_SUCCESS)) {
            tvInfo.setVisibility(View.GONE);
            tvPercent.setVisibility(View.GONE);
            circleProgress.setVisibility(View.GONE);
            video_play_icon.setVisibility(View.VISIBLE);
            Toaster.show(R.string.upload_success);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events posted after destruction from reaching this activity's views.
        EventBus.getDefault().unregister(this);
        // Deletes the picker cache files listed in cacheMedias once the screen closes.
        ImageUtils.delSelectorCacheFiles(cacheMedias);
    }
}
