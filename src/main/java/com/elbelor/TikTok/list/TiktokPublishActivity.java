/*
 * Lets the user pick a video and upload it as a new short-video work, or edit the title, category
 * and visibility of an existing work passed in the intent. A new work is either copied, if under
 * 30 MB, or compressed to a cache .mp4. A first-frame thumbnail is extracted beside it, and both
 * files go to the server with form fields read from the screen. Compression and upload progress is
 * posted as EventBus events and drawn on a progress ring by onMessageEvent on the main thread.
 * Success or edit events close the activity, while a failed compression or upload resets it for
 * another try. The onCreate order matters: the intent extras are read before initViews, which
 * branches on work, and initViews runs before loadCategories, which fills the spinner it finds.
 */
package com.elbelor.TikTok.list;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hjq.language.MultiLanguages;
import com.hjq.toast.Toaster;
import com.elbelor.Const.ActivityManager;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.TikTok.TikTokManager;
import com.elbelor.TikTok.TiktokBean;
import com.elbelor.basic.dao.VideoTypeDAO;
import com.elbelor.basic.model.VideoType;
import com.elbelor.bljson.BlJSON;
import com.elbelor.main.BaseActivity;
import com.elbelor.main.LoadingDialogUtils;
import com.elbelor.upload.BlFileUploader;
import com.elbelor.util.Event;
import com.elbelor.util.FileUtil;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;
import com.timqi.sectorprogressview.ColorfulRingProgressView;
import com.vincent.videocompressor.VideoCompress;
import com.yalantis.ucrop.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TiktokPublishActivity extends BaseActivity {

    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult to tell the picker
     * result and the permission result apart.
     */
    private static final int REQUEST_PICK_MEDIA = 100;
    private static final int REQUEST_PERMISSIONS = 101;

    private Uri mediaUri;
    private boolean isVideo = true;
    private List<VideoType> videoTypes = new ArrayList<>();
    /**
     * Index into videoTypes, not a type value: it is the spinner position minus one, and -1 means
     * no category is chosen.
     */
    private int selectedVideoTypeId = -1;
    private int visibility = 0; // 0-公开, 1-私密, 2-好友可见
    private ImageButton back_btn; // 返回按钮
    private TextView titleView; // 标题视图

    private ColorfulRingProgressView circleProgress;
    private TextView tvPercent;
    private TextView tvInfo;

    // UI组件
    private VideoView videoView;
    private ImageView imagePreview;
    private FloatingActionButton fabSelectMedia;
    private EditText etTitle, etDescription;
    private Spinner videoTypeSpinner;
    private Button btnPublish;
    private RadioGroup rgVisibility;
    private RadioButton rb_public, rb_private, rb_friends_only;
    private TextView fab_select_hint; // 悬浮按钮提示文本
    private String username;
    /**
     * Non-null means edit mode, with no media picking. publishWork also sets it when a new upload
     * starts, and uploadFailed clears it.
     */
    private TiktokBean work;
    /**
     * Filesystem path of the picked video, the source for the copy or compression and for the
     * thumbnail.
     */
    private String video_path;
    private String img_path;
    /**
     * Cache path without extension, shared by the .jpg thumbnail and the .mp4 upload copy.
     */
    private String tiktok_file_name;
    /**
     * Spinner position of the edited work's category; it stays 0, the prompt entry, if no type
     * matches.
     */
    private int work_video_type;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; progress, upload and edit results all reach this
        // activity through onMessageEvent.
        EventBus.getDefault().register(this);

        username = getIntent().getStringExtra("username");
        work = getIntent().getParcelableExtra("work");

        initActionBar();

        initViews();



        // 初始化分类数据
        loadCategories();

        checkPermissions();
    }

    private void initActionBar(){
        // 设置 ActionBar 返回按钮及标题
        ActionBar mActionBar = getSupportActionBar();
        // The action bar's custom view must contain left_btn1 and title for these lookups to work.
        back_btn = (ImageButton) mActionBar.getCustomView().findViewById(R.id.left_btn1);
        titleView = (TextView) mActionBar.getCustomView().findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.tiktok_upload_video_title));
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().finishActivity();
            }
        });
    }

    private void initViews() {
        // Sets the content view here, so every findViewById below depends on this line coming
        // first.
        setContentView(R.layout.tiktok_publish_activity);

        // 初始化UI组件
        videoView = findViewById(R.id.videoView);
        imagePreview = findViewById(R.id.imagePreview);
        fabSelectMedia = findViewById(R.id.fab_select_media);
        etTitle = findViewById(R.id.et_title);
        etDescription = findViewById(R.id.et_description);
        videoTypeSpinner = findViewById(R.id.spinner_category);
        btnPublish = findViewById(R.id.btn_publish);
        rgVisibility = findViewById(R.id.rg_visibility);
        rb_public = findViewById(R.id.rb_public);
        rb_private = findViewById(R.id.rb_private);
        rb_friends_only = findViewById(R.id.rb_friends_only);
        fab_select_hint = findViewById(R.id.fab_select_hint);
        circleProgress = findViewById(R.id.circleProgress);
        tvPercent = findViewById(R.id.tvPercent);
        tvInfo = findViewById(R.id.tv_info);

        // The progress ring and its labels stay hidden until uploadMedia shows them.
        tvInfo.setVisibility(View.GONE);
        tvPercent.setVisibility(View.GONE);
        circleProgress.setVisibility(View.GONE);


        fabSelectMedia.setOnClickListener(v -> selectMedia());
        btnPublish.setOnClickListener(v -> publishWork());


        // Registered before the edit branch below calls rgVisibility.check. That call fires this
        // listener, so visibility follows the edited work's hide value.
        rgVisibility.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_public) {
                visibility = 0;
            } else if (checkedId == R.id.rb_private) {
                visibility = 1;
            } else if (checkedId == R.id.rb_friends_only) {
                visibility = 2;
            }
        });
        if(work == null){
            fabSelectMedia.setVisibility(View.VISIBLE);
            fab_select_hint.setVisibility(View.VISIBLE);
            btnPublish.setText(R.string.publish);
        } else {
            System.out.println("----------hide:"+work.hide);
            // Only hide values 0, 1 and 2 are mapped. For any other value no button is checked and
            // visibility stays at 0.
            if(work.hide == 0){ //公开
                rgVisibility.check(R.id.rb_public);
            }
            if(work.hide == 1){ //私密
                rgVisibility.check(R.id.rb_private);
            }
            if(work.hide == 2){ //好友可见
                rgVisibility.check(R.id.rb_friends_only);
            }
            fabSelectMedia.setVisibility(View.GONE);
            fab_select_hint.setVisibility(View.GONE);
            btnPublish.setText(R.string.save);
            etTitle.setText(work.title);
            // In edit mode the existing video plays from its stored path, and media selection is
            // hidden.
            Uri VideoUri = Uri.parse(work.getVideoPath());
            videoView.setVideoURI(VideoUri);
            videoView.start();
            videoView.setVisibility(View.VISIBLE);
        }
        fabSelectMedia.setOnClickListener(v -> selectMedia());
        btnPublish.setOnClickListener(v -> publishWork());

        videoTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt, so position p maps to videoTypes[p - 1]. For example,
                // position 3 gives index 2, and position 0 gives -1.
                if (position > 0 && position <= videoTypes.size()) { // 第一个是"请选择分类"
                    selectedVideoTypeId = position - 1;
                } else {
                    selectedVideoTypeId = -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedVideoTypeId = -1;
            }
        });

    }

    /**
     * Requests only the permissions not yet granted. The answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };

        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionsToRequest.toArray(new String[0]),
                    REQUEST_PERMISSIONS);
        }
    }

    private void selectMedia() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // 指定只显示视频类型
        String[] mimeTypes = {"video/*"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

        startActivityForResult(intent, REQUEST_PICK_MEDIA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks, other request codes and an empty result are ignored, and the earlier
        // selection stays.
        if (requestCode == REQUEST_PICK_MEDIA && resultCode == RESULT_OK && data != null) {
            mediaUri = data.getData();
            if (mediaUri != null) {
                // 检查文件类型
                String mimeType = getContentResolver().getType(mediaUri);
                // A null or non-video MIME type takes the else branch, which leaves the video
                // fields unset.
                if (mimeType != null && mimeType.startsWith("video")) {
                    isVideo = true;
                    videoView.setVideoURI(mediaUri);
                    videoView.start();
                    videoView.setVisibility(View.VISIBLE);
                    imagePreview.setVisibility(View.GONE);

                    // Turns the content URI into a path, because the copy, compression and
                    // thumbnail calls below all take file paths.
                    video_path = FileUtils.getPath(this, mediaUri);

                    tiktok_file_name = ImageUtils.getCachePath()+"/tiktok/"+ImageUtils.getTikTokName();
                    img_path = tiktok_file_name + ".jpg";

                    // Writes the video's first frame to img_path, which uploadMedia sends as the
                    // first file.
                    ImageUtils.getVideoFristImg(video_path, img_path);

                } else {
                    isVideo = false;
                    convertImageToVideo(mediaUri);
                }
            }
        }
    }

    private void convertImageToVideo(Uri imageUri) {
        Toaster.show(R.string.converting_image_to_video);
    }

    private void loadCategories() {

        String sysLanguage = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();

        // The DAO's list order defines the spinner positions and the index later read through
        // selectedVideoTypeId.
        videoTypes = VideoTypeDAO.getInstance().getAll();
        List<String> categoryNames = new ArrayList<>();
        categoryNames.add(getString(R.string.select_category));

        for(int i = 0; i < videoTypes.size(); i++){
            VideoType v = videoTypes.get(i);
            // "zh" adds the Chinese label and any other language the English one. Spinner position
            // i + 1 lines up with videoTypes[i] only while exactly one label is added per type.
            if("zh".equals(sysLanguage)){
                categoryNames.add(v.getTypeName_zh());
            } else {
                categoryNames.add(v.getTypeName_en());
            }

            // Finds the edited work's category by comparing type values. A match at i = 2 gives
            // position 3, because of the prompt entry.
            if(work != null) {
                if (v.getVideoType().equals(work.video_type)) {
                    work_video_type = i + 1;
                }
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, categoryNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        videoTypeSpinner.setAdapter(adapter);

        if(work != null){
            // setSelection also fires the listener set in initViews, which fills
            // selectedVideoTypeId for the edited work.
            videoTypeSpinner.setSelection(work_video_type);
        }
    }

    private void publishWork() {

        String title = etTitle.getText().toString().trim();
        String description = etDescription.getText().toString().trim();

        // Edit mode needs no new media; only a new work requires a picked file.
        if (work == null && mediaUri == null) {
            Toaster.show(R.string.please_select_media);
            return;
        }

        if (selectedVideoTypeId == -1 ) {
            Toaster.show(R.string.please_select_category);
            return;
        }

        // Disabled to stop double submits. Only uploadFailed enables it again, while success
        // events close the activity.
        btnPublish.setEnabled(false);

        if(work == null) {

            // Assigning work here sends any later publishWork call down the edit branch, until a
            // failed upload clears it again. The upload's files are counted anew.
            work = new TiktokBean();
            upload_count = 0;
            work.title = title;
            // selectedVideoTypeId was checked above, so the index is valid for videoTypes.
            work.video_type = videoTypes.get(selectedVideoTypeId).getVideoType();
            work.hide = visibility;
            uploadMedia();

        } else {

            // Sends the work id with the new title, type value and hide code. The activity closes
            // when a TIKTOK_EDIT_SUCCESS event reaches onMessageEvent.
            BlJSON bJSON = new BlJSON();
            bJSON.addAttrib("tiktok_id", work.id);
            bJSON.addAttrib("title", title);
            bJSON.addAttrib("video_type" ,videoTypes.get(selectedVideoTypeId).getVideoType());
            bJSON.addAttrib("hide" ,visibility);
            TikTokManager.getInstance().editTikTok(bJSON);
        }
    }

    /**
     * Builds the upload list as thumbnail first, then video, after hiding the picker and showing
     * the progress views.
     */
    private void uploadMedia() {

        videoView.pause();
        fab_select_hint.setVisibility(View.GONE);
        fabSelectMedia.setVisibility(View.GONE);
        tvInfo.setVisibility(View.VISIBLE);
        tvPercent.setVisibility(View.VISIBLE);
        circleProgress.setVisibility(View.VISIBLE);

        List<String> files = new ArrayList<>();
        files.add(img_path);

        // The upload always uses this cache copy, never the picked file, so deleting after upload
        // leaves the user's original alone.
        String output_path = tiktok_file_name + ".mp4";
        files.add(output_path);

        File originalFile = new File((video_path));
        // The limit is 31,457,280 bytes. A 20 MB video is copied unchanged, and a 40 MB one is
        // compressed into output_path first.
        if ( originalFile.length() < 30 * 1024 * 1024) { // 小于30MB
            // 直接拷贝
            FileUtil.copyFile("", video_path, output_path);

            uploadFile(files);
        } else {
            // 需要压缩，这里使用第三方库压缩(低质量)
            VideoCompress.compressVideoLow(video_path, output_path, new VideoCompress.CompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess() {
                    uploadFile(files);
                }

                @Override
                public void onFail() {
                    uploadFailed();
                }

                @Override
                public void onProgress(float percent) {
                    // Progress is posted as an event, so the view update happens on the main
                    // thread in onMessageEvent. The cast truncates, so 42.7 shows as 42.
                    BlJSON bJSON = new BlJSON();
                    bJSON.addAttrib("type", "compress");
                    bJSON.addAttrib("progress", (int)percent);
                    Event e = new Event();
                    e.action = Const.TIKTOK_REFRESH_UPLOAD_PROGRESS;
                    e.data = bJSON.toString();
                    EventBus.getDefault().post(e);
                }
            });
        }
    }

    /**
     * Counts onSuccess callbacks whose reply reports success. Final handling runs only when the
     * count reaches files.size(), which is 2 here.
     */
    private int upload_count = 0;
    /**
     * Form fields are read from the UI at upload time, not from the work bean, so they match what
     * is on screen when the upload starts.
     */
    private void uploadFile(List<String> files){
        String title = etTitle.getText().toString().trim();

        Map<String, String> formData = new HashMap<>();
        formData.put("username", Utils.getUsername());
        formData.put("type", "tiktok");
        formData.put("title", title);
        formData.put("hide", visibility+"");
        formData.put("video_type", videoTypes.get(selectedVideoTypeId).getVideoType());

        BlFileUploader uploader = new BlFileUploader(Utils.getContext());
        String url = Utils.getServerPluginUrl() + "fileupload";

        List<File> fileList = new ArrayList<>();
        for(String path : files){
            fileList.add(new File(path));
        }

        uploader.uploadFiles(url, fileList, formData, new BlFileUploader.UploadCallback() {
            @Override
            public void onProgress(int current, int total) {
                System.out.println("------上传进度---currentChunk:"+current+"---totalChunks:"+total);
                BlJSON bJSON = new BlJSON();
                bJSON.addAttrib("type", "upload");
                // Chunk progress becomes a percentage: current 3 of total 4 gives 75.
                bJSON.addAttrib("progress", (int)((float)current / total * 100));
                Event e = new Event();
                e.action = Const.TIKTOK_REFRESH_UPLOAD_PROGRESS;
                e.data = bJSON.toString();
                EventBus.getDefault().post(e);
            }
            @Override
            public void onSuccess(String response) {
                // A reply whose result flag is false is a failed upload, never counted as done.
                BlJSON responseJson = new BlJSON(response, true);
                if (!responseJson.getBoolean("result")) {
                    onError(response);
                    return;
                }
                upload_count ++;
                // Only after every file is acknowledged is the success event posted and the
                // thumbnail and .mp4 copy deleted. The last server reply is passed on as the event
                // data.
                if(upload_count == files.size()){

                    //通知刷新
                    Event e = new Event();
                    e.action = Const.TIKTOK_UPLOAD_SUCCESS;
                    e.data = response;
                    EventBus.getDefault().post(e);

                    for(String f : files){
                        FileUtil.delFile(f);
                    }
                }
                LoadingDialogUtils.dismiss();

            }
            @Override
            public void onError(String error) {
                System.out.println("-----------上传失败:"+error);
                uploadFailed();
            }
        });
    }

    /**
     * A failed compression or upload: the progress goes, the user is told, and the publish button
     * works again as for a new work. Upload callbacks come on worker threads, hence the main thread.
     */
    private void uploadFailed() {
        runOnUiThread(() -> {
            work = null;
            tvInfo.setVisibility(View.GONE);
            tvPercent.setVisibility(View.GONE);
            circleProgress.setVisibility(View.GONE);
            btnPublish.setEnabled(true);
            Toaster.show(R.string.upload_failed_retry);
        });
    }

    /**
     * Shows an uploading toast, then after 2000 ms shows a success toast and closes the activity.
     */
    private void uploadWork(TiktokBean item) {
        // 模拟上传过程
        Toaster.show(R.string.uploading_work);

        new Handler().postDelayed(() -> {
            Toaster.show(R.string.publish_success);
            finish();
        }, 2000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A refusal only shows a toast; nothing here blocks picking or uploading.
        if (requestCode == REQUEST_PERMISSIONS) {
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }

            if (!allGranted) {
                Toaster.show(R.string.permission_denied);
            }
        }
    }

    /**
     * MAIN thread mode lets this handler touch views even when the events are posted from
     * compressor or uploader threads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event messageEvent) {
        if (messageEvent.action.equals(Const.TIKTOK_REFRESH_UPLOAD_PROGRESS)){
            BlJSON bJSON = new BlJSON(messageEvent.data, true);
            String type = bJSON.getStr("type");
            int progress = bJSON.getInt("progress");

            // Compression and upload share one ring, so a compressed video shows 0 to 100 twice,
            // with the label telling the phases apart.
            if(type.equals("compress")){
                tvInfo.setText(R.string.video_compressing);
            }
            if(type.equals("upload")){
                tvInfo.setText(R.string.video_uploading);
            }

            tvPercent.setText(progress + "");
            circleProgress.setPercent(progress);
        }

        if (messageEvent.action.equals(Const.TIKTOK_UPLOAD_SUCCESS)){

            // A publish value of 1 means the work is live; any other value means it awaits review.
            // Either way the user's work list is reloaded and the screen closes.
            BlJSON bJSON = new BlJSON(messageEvent.data);
            int publish = bJSON.getInt("publish");
            if(publish == 1){
                Toaster.show(R.string.tiktok_publish_succ);
            } else {
                Toaster.show(R.string.tiktok_upload_succ_pending_review);
            }

            TikTokManager.getInstance().getUserTikToks(Utils.getUsername());
            ActivityManager.getInstance().finishActivity();
        }

        if (messageEvent.action.equals(Const.TIKTOK_EDIT_SUCCESS)) {
            Toaster.show(R.string.video_save_suss);
            ActivityManager.getInstance().finishActivity();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching the destroyed activity and keeps the bus
        // from holding a reference to it.
        EventBus.getDefault().unregister(this);
        ImageUtils.delSelectorCacheFiles(cacheMedias);
    }

    private List<String> cacheMedias = new ArrayList<>();
}
