/*
 * Screen for creating, editing or inserting a photo story. The user writes text, picks a story
 * time and up to nine photos, then saves by uploading everything through FileUploader. onCreate
 * reads the mode from the intent and loads the existing story when editing, then builds the action
 * bar and views in that order. The grid's list mixes server photos (paths containing the server
 * host) with local picks. openAlbum and the result callbacks pass new lists to
 * analyticalSelectResults, which refreshes the grid, while the preview's delete removes items from
 * the adapter directly. Compressed or cropped copies are tracked in cacheMedias so they can be
 * deleted later.
 */
package com.elbelor.story;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.hjq.toast.Toaster;
import com.luck.picture.lib.PictureSelectorPreviewFragment;
import com.luck.picture.lib.basic.IBridgePictureBehavior;
import com.luck.picture.lib.basic.IBridgeViewLifecycle;
import com.luck.picture.lib.basic.PictureCommonFragment;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.VideoPlayerEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.interfaces.OnExternalPreviewEventListener;
import com.luck.picture.lib.interfaces.OnInjectActivityPreviewListener;
import com.luck.picture.lib.interfaces.OnInjectLayoutResourceListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.utils.DensityUtil;
import com.luck.picture.lib.utils.MediaUtils;
import com.elbelor.Const.ActivityManager;
import com.elbelor.Const.Const;
import com.elbelor.PictureSelector.FullyGridLayoutManager;
import com.elbelor.PictureSelector.GlideEngine;
import com.elbelor.PictureSelector.PicSelectorUtils;
import com.elbelor.R;
import com.elbelor.bljson.BlJSON;
import com.elbelor.main.BaseActivity;
import com.elbelor.user.User;
import com.elbelor.user.UserDAO;
import com.elbelor.util.DateUtil;
import com.elbelor.util.Event;
import com.elbelor.util.FileUploader;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditStoryActivity extends BaseActivity implements IBridgePictureBehavior {
    /**
     * Extra key under which the list-taking starter puts its stories.
     */
    private static final String ARG_LIST = "list";
    private final String TAG = "EditStoryActivity";
    private final int OPEN_ALBUM_REQUEST_CODE = 200;
    private User user;
    private TextView titleView;
    private ImageButton back_btn;
    private EditText etContent;
    private TextView tvStoryTime;
    private RecyclerView mRecyclerView;
    /**
     * Built over mData in initView. Its getData() list is what the save handler uploads, what
     * openAlbum splits and what onSaveInstanceState stores.
     */
    private GridImageAdapter mAdapter;
    private PictureSelectorStyle selectorStyle;
    private VideoPlayerEngine videoPlayerEngine;
    private ImageEngine imageEngine;
    private ActivityResultLauncher<Intent> launcherResult;

    /**
     * Paths sent to FileUploader, rebuilt from the adapter on every save tap. Each entry is a
     * server photo's bare name (its realPath) or a local file path.
     */
    private ArrayList<String> mImageList = new ArrayList<>();
    /**
     * Server photos, meaning those whose path contains the server host. Filled from the story in
     * mode 2 and rebuilt by openAlbum.
     */
    private ArrayList<LocalMedia> mExistList = new ArrayList<>();
    /**
     * Locally picked photos. They go back to the gallery as its preselection and are replaced as a
     * whole by each gallery result.
     */
    private ArrayList<LocalMedia> mSelectList = new ArrayList<>();
    /**
     * 1 is the default when the extra is missing; 2 loads storyItem by story_id; 3 takes
     * story_time from the caller.
     */
    private int state = 1;//状态：新增、编辑、插入
    private int story_id = 0;
    /**
     * Only set in modes 2 and 3 to seed tvStoryTime. The time that is uploaded is read back from
     * tvStoryTime by getStoryTime, not from this field.
     */
    private String story_time = "";
    /**
     * Non-null only in mode 2. Its story_id, create_time and edit_time go into the edit upload.
     */
    private StoryItem storyItem;

    private List<LocalMedia> selectList;
    /**
     * Paths of compressed or cropped copies to delete later. Carried across restores through
     * onSaveInstanceState.
     */
    private List<String> cacheMedias = new ArrayList<>();

    /**
     * Opens the screen for an existing story. With state 2, the id must match a stored story,
     * because onCreate reads that story's fields at once.
     */
    public static void startActivity(Context context, int story_id, int state) {
        Intent intent = new Intent(context, EditStoryActivity.class);
        intent.putExtra("story_id", story_id);
        intent.putExtra("state", state);
        context.startActivity(intent);
    }

    /**
     * Opens the screen with a time string, which mode 3 passes through DateUtil.insertStoryTime
     * before it is shown.
     */
    public static void startActivity(Context context, String story_time, int state) {
        Intent intent = new Intent(context, EditStoryActivity.class);
        intent.putExtra("story_time", story_time);
        intent.putExtra("state", state);
        context.startActivity(intent);
    }

    /**
     * Sends the stories without a state extra, so the screen opens in mode 1. The cast needs the
     * runtime list to implement Serializable, as ArrayList does; otherwise it throws
     * ClassCastException.
     */
    public static void startActivity(Context context, List<StoryItem> list) {
        Intent intent = new Intent(context, EditStoryActivity.class);
        intent.putExtra(ARG_LIST, (Serializable) list);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach onMessageEvent only while
        // the screen exists.
        EventBus.getDefault().register(this);
        state = getIntent().getIntExtra("state", 1);
        if (state == 2) {
            story_id = getIntent().getIntExtra("story_id", 0);
            // The lookup must return a story, since its story_time is read on the next line.
            storyItem = StoryDAO.getInstance().getStoryByStoryID(story_id);
            story_time = storyItem.story_time;
        }
        if (state == 3) {
            story_time = DateUtil.insertStoryTime(getIntent().getStringExtra("story_time"));
        }

        // The mode and storyItem must be set before these calls, because the title, the initial
        // text, the time and the photos all depend on them.
        initActionBar();
        initView(savedInstanceState);
        initData();
    }

    private void initActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        // The buttons and title come from the action bar's custom view rather than from the
        // content layout, which initView sets only afterwards.
        back_btn = mActionBar.getCustomView().findViewById(R.id.left_btn1);
        titleView = mActionBar.getCustomView().findViewById(R.id.title);
        if (state == 1) {
            titleView.setText(getResources().getString(R.string.story_new_story));
        }
        if (state == 2) {
            titleView.setText(getResources().getString(R.string.story_edit_story));
        }
        if (state == 3) {
            titleView.setText(getResources().getString(R.string.story_insert_story));
        }

        ImageButton save_btn = mActionBar.getCustomView().findViewById(R.id.right_btn1);
        save_btn.setBackground(getResources().getDrawable(R.drawable.icon_save));
        save_btn.setVisibility(View.VISIBLE);
        // mAdapter is assigned later, in initView; this listener reads it only when tapped.
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageList.clear();
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    LocalMedia media = mAdapter.getData().get(i);
                    String path = media.getAvailablePath();
                    // A server photo is sent as the bare name kept in realPath rather than its
                    // full URL.
                    if (path.contains(Utils.getServerHost())) {
                        mImageList.add(media.getRealPath());
                        continue;
                    }
                    // A content: URI is resolved to a file path; any other local path is sent as
                    // it is.
                    if (path.contains("content:")) {
                        path = ImageUtils.getRealPathFromURI(path);
                    }
                    mImageList.add(path);
                }
                String content = etContent.getText().toString();
                // Both checks run after mImageList is built but before the button is disabled, so
                // a refused save leaves the button usable.
                if (content.isEmpty()) {
                    Toaster.show(R.string.story_content_not_empty);
                    return;
                }

                if (mImageList.size() == 0) {
                    Toaster.show(R.string.story_photo_not_empty);
                    return;
                }

                // Disabled to block a second submit while uploading; a refused or failed upload
                // re-enables it.
                save_btn.setEnabled(false);
                showLoading(true);

                // Form fields for the upload. story_time is the digits-only form from
                // getStoryTime.
                Map<String, String> map = new HashMap<>();
                map.put("username", Utils.getUsername());
                map.put("type", "photo");
                map.put("content", content);
                map.put("story_time", getStoryTime());
                // Edit mode adds the story's id and its stored create_time and edit_time to the
                // same fields.
                if (state == 2) {
                    map.put("story_id", "" + storyItem.story_id);
                    map.put("create_time", storyItem.create_time);
                    map.put("edit_time", storyItem.edit_time);
                }

                // Sends the form fields together with every path in mImageList. The callback
                // decides between saving and a retry message.
                new FileUploader().uploadFile(map, mImageList, new FileUploader.Callback() {
                    @Override
                    public void onSuccess(String responseData) {
                        Log.i(TAG, "=========上传成功===response:" + responseData);
                        showLoading(false);
                        BlJSON json = new BlJSON(responseData);
                        // The response's result flag separates an accepted save from a refused
                        // one; both arrive through onSuccess.
                        boolean result = json.getBoolean("result");
                        if (result) {
                            // The story is rebuilt from the response and stored through StoryDAO.
                            // A STORY_REFRESH_STORY event then tells subscribers to reload before
                            // finishActivity is called.
                            StoryItem item = new StoryItem();
                            item.story_id = json.getInt("story_id");
                            item.username = json.getStr("username");
                            item.content = json.getStr("content");
                            item.story_time = json.getStr("story_time");
                            item.photos = json.getStr("photos");
                            item.create_time = json.getStr("create_time");
                            item.edit_time = json.getStr("edit_time");

                            StoryDAO.getInstance().saveStory(item);

                            Event event = new Event();
                            event.action = Const.STORY_REFRESH_STORY;
                            EventBus.getDefault().post(event);

                            ActivityManager.getInstance().finishActivity();

                            //清空cacheMedias数据
                            ImageUtils.delSelectorCacheFiles(cacheMedias);

                        } else {
                            // The upload was answered but refused, so the user can tap save again.
                            save_btn.setEnabled(true);
                            Toast.makeText(EditStoryActivity.this, getResources().getString(R.string.upload_failed_retry), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        Log.i(TAG, "=========上传失败==error:" + error);
                        showLoading(false);
                        save_btn.setEnabled(true);
                        Toaster.show(R.string.upload_failed_retry);
                    }
                });

            }
        });

        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without saving and without asking for confirmation.
                ActivityManager.getInstance().finishActivity();
            }
        });
    }

    /**
     * Sets the content layout, then wires the time picker and the photo grid, fills them according
     * to the mode, and finally lets a saved instance state override the photos.
     */
    private void initView(Bundle savedInstanceState) {
        setContentView(R.layout.story_edit_activity);

        etContent = findViewById(R.id.etStoryContent);
        // Puts the cursor after any text already in the field.
        etContent.setSelection(etContent.getText().length());

        tvStoryTime = findViewById(R.id.tvStoryTime);
        // Keeps a picked time across a rotation or a process restore, like etContent's text.
        tvStoryTime.setFreezesText(true);
        tvStoryTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker starts from the current digits-only time and writes the chosen time
                // back into the label, which getStoryTime reads again on save.
                TimePickerCustom pickerView = new TimePickerCustom(context, getStoryTime(), (time -> tvStoryTime.setText(time)));
                pickerView.show();
            }
        });
        mRecyclerView = findViewById(R.id.recycler);
        // A vertical grid of three columns, not reversed.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,
                3, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        // Turning off change animations stops changed cells from cross-fading when they rebind.
        if (itemAnimator != null) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // Adds 8dp gaps between the three columns, converted to pixels for this screen's density.
        // The false argument leaves the outer edges without spacing.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3,
                DensityUtil.dip2px(this, 8), false));
        mAdapter = new GridImageAdapter(this, mData);
        // Nine slots, matching the 9 used in openAlbum and the limit compared against in
        // analyticalSelectResults.
        mAdapter.setSelectMax(9);
        mRecyclerView.setAdapter(mAdapter);

        selectorStyle = new PictureSelectorStyle();
        // Glide-backed engine reused for every preview; openAlbum creates its own.
        imageEngine = GlideEngine.createGlideEngine();

        mAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                System.out.println("----------onItemClick------position:" + position);
                // Previews the adapter's current list, starting at the tapped position. A delete
                // there goes to MyExternalPreviewEventListener, which removes the item from the
                // grid.
                PictureSelector.create(EditStoryActivity.this)
                        .openPreview()
                        .setImageEngine(imageEngine)
                        .setVideoPlayerEngine(videoPlayerEngine)
                        .setSelectorUIStyle(selectorStyle)
                        .isAutoVideoPlay(true)
                        .isLoopAutoVideoPlay(true)
                        .isPreviewFullScreenMode(true)
                        .isVideoPauseResumePlay(true)
                        .isUseSystemVideoPlayer(false)
                        .isPreviewZoomEffect(true, mRecyclerView)
                        .setAttachViewLifecycle(new IBridgeViewLifecycle() {
                            @Override
                            public void onViewCreated(Fragment fragment, View view, Bundle savedInstanceState) {
                            }

                            @Override
                            public void onDestroy(Fragment fragment) {
                            }
                        })
                        .setInjectLayoutResourceListener(new OnInjectLayoutResourceListener() {
                            @Override
                            public int getLayoutResourceId(Context context, int resourceSource) {
                                return 0;
                            }
                        })
                        .setExternalPreviewEventListener(new MyExternalPreviewEventListener())
                        .setInjectActivityPreviewFragment(new OnInjectActivityPreviewListener() {
                            @Override
                            public PictureSelectorPreviewFragment onInjectPreviewFragment() {
                                return null;// 可以创建您自定义样式的预览界面
                            }
                        })
                        .startActivityPreview(position, true, mAdapter.getData());
            }

            @Override
            public void openPicture() {
                System.out.println("----------openPicture------");
                openAlbum();
            }
        });

        if (state == 1) {
            // A new story starts at the current time.
            tvStoryTime.setText(DateUtil.now_yyyy_MM_dd_HH_mm_ss());
        }
        if (state == 2) {
            etContent.setText(storyItem.content);
            tvStoryTime.setText(DateUtil.changeStoryTime(storyItem.story_time));

            // Each stored photo name becomes a LocalMedia. realPath keeps the bare name, and path
            // prefixes it with getServerImagesUrl(). The save handler and openAlbum check that
            // path for the server host.
            List<String> photoList = storyItem.getPhotoList();

            for (String s1 : photoList) {
                LocalMedia media = new LocalMedia();
                media.setRealPath(s1);
                media.setPath(Utils.getServerImagesUrl() + s1);
                mExistList.add(media);
            }
            // mData now holds only the server photos, in stored order.
            mData.clear();
            mData.addAll(mExistList);

            analyticalSelectResults(mData);
        }

        if (state == 3) {
            // Shows the time that onCreate already converted with insertStoryTime.
            tvStoryTime.setText(DateUtil.changeStoryTime("" + story_time));
        }

        // After a rotation or a process restore, the photos saved by onSaveInstanceState replace
        // what the state blocks above loaded, and their cache files stay listed for deletion.
        if (savedInstanceState != null) {
            // The cache list is always saved, so it is read without a null check. The photo list
            // is saved only when it is non-empty, so it needs one.
            cacheMedias.addAll(savedInstanceState.getStringArrayList("cacheMedias"));
            if (savedInstanceState.getParcelableArrayList("selectorList") != null) {
                analyticalSelectResults(savedInstanceState.getParcelableArrayList("selectorList"));
            }
        }
    }

    private void initData() {
        // Looks up the record of the current user by the stored username.
        user = UserDAO.getInstance().getUserByUsername(Utils.getUsername());
    }

    /**
     * Working photo list handed to the adapter. openAlbum rebuilds it as the server photos
     * followed by the new picks.
     */
    private final ArrayList<LocalMedia> mData = new ArrayList<>();

    /**
     * Splits the grid into server photos and local picks, so only the picks go back to the
     * gallery. The gallery may then hold up to 9 minus the number of server photos.
     */
    private void openAlbum() {
        mExistList.clear();
        mSelectList.clear();

        for (LocalMedia media : mAdapter.getData()) {
            if (media.getAvailablePath().contains(Utils.getServerHost())) {
                mExistList.add(media);
            } else {
                mSelectList.add(media);
            }
        }
        // Example: 4 server photos leave num = 5, so server photos and local picks together stay
        // at most 9.
        int num = 9 - mExistList.size();

        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setSelectorUIStyle(PicSelectorUtils.getSelectorStyle())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectedData(mSelectList)
                .setMinSelectNum(1)
                .setMaxSelectNum(num)
                .setImageSpanCount(3)
                .isSelectZoomAnim(true) // 选择列表动画效果
                .setEditMediaInterceptListener(PicSelectorUtils.getCustomEditMediaEvent())
                .setCompressEngine(new PicSelectorUtils.ImageFileCompressEngine()) // 压缩引擎
                .setEditMediaInterceptListener(new PicSelectorUtils.MeOnMediaEditInterceptListener(PicSelectorUtils.getSandboxPath(), PicSelectorUtils.buildOptions()))
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // The result replaces mSelectList as a whole instead of being added to it,
                        // so earlier picks are not duplicated.
                        mSelectList.clear();
                        mSelectList.addAll(result);

                        for (int i = 0; i < result.size(); i++) {
                            LocalMedia media = result.get(i);
                            // Compressed or cropped copies that differ from the original file are
                            // temporary. They are deleted after a successful save or in onDestroy
                            // once the screen closes.
                            if (media.isCompressed()) {
                                if (!media.getAvailablePath().equals(media.getRealPath())) {
                                    cacheMedias.add(media.getCompressPath());//记录缓存图片，稍后删除
                                }
                            }

                            if (media.isCut()) {
                                if (!media.getAvailablePath().equals(media.getRealPath())) {
                                    cacheMedias.add(media.getSandboxPath());//记录缓存图片，稍后删除
                                }
                            }
                        }

                        // Server photos stay first, then the new picks. For example, 2 server
                        // photos and 3 picks give a grid of 5 in that order.
                        mData.clear();
                        mData.addAll(mExistList);
                        mData.addAll(mSelectList);

                        analyticalSelectResults(mData);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling leaves the grid and cacheMedias as they were.
                        System.out.println("----onCancel----cacheMedias:" + cacheMedias.size());
                    }
                });

    }

    /**
     * Receives events from the preview screen opened by a grid tap.
     */
    private class MyExternalPreviewEventListener implements OnExternalPreviewEventListener {

        @Override
        public void onPreviewDelete(int position) {
            // Removes the item from the adapter's list and animates only that cell. mExistList and
            // mSelectList are rebuilt from the adapter on the next openAlbum.
            mAdapter.remove(position);
            mAdapter.notifyItemRemoved(position);
        }

        @Override
        public boolean onLongPressDownload(Context context, LocalMedia media) {
            return false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAdapter != null) {
            if (mAdapter.getData() != null && mAdapter.getData().size() > 0) {
                outState.putParcelableArrayList("selectorList", mAdapter.getData());
            }
        }
        outState.putStringArrayList("cacheMedias", new ArrayList<>(cacheMedias));
    }

    /**
     * 注册回调
     *
     * @return ActivityResultLauncher<Intent>
     */
    private ActivityResultLauncher<Intent> createActivityResultLauncher() {
        // registerForActivityResult must be called before the activity is started. An OK result
        // replaces the grid with the returned selection; a cancel is only logged.
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        int resultCode = result.getResultCode();
                        if (resultCode == RESULT_OK) {
                            ArrayList<LocalMedia> selectList = PictureSelector.obtainSelectorList(result.getData());
                            analyticalSelectResults(selectList);
                        } else if (resultCode == RESULT_CANCELED) {
                            Log.i(TAG, "onActivityResult PictureSelector Cancel");
                        }
                    }
                });
    }

    /**
     * 针对startActivityForResult()可以用它代替onActivityResult()，底层是 startActivityFroResult
     *
     * @param result SelectorResult
     */
    @Override
    public void onSelectFinish(PictureCommonFragment.SelectorResult result) {
        // A null result is ignored. An OK result refreshes the grid, as the other result paths do.
        if (result == null) {
            return;
        }
        if (result.mResultCode == RESULT_OK) {
            ArrayList<LocalMedia> selectList = PictureSelector.obtainSelectorList(result.mResultData);
            analyticalSelectResults(selectList);
        } else if (result.mResultCode == RESULT_CANCELED) {
            Log.i(TAG, "onSelectFinish PictureSelector Cancel");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 选择器请求码
            if (requestCode == 188 || requestCode == 909) {
                ArrayList<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                analyticalSelectResults(selectList);
            }
        } else if (resultCode == RESULT_CANCELED) {
            Log.i(TAG, "onActivityResult PictureSelector Cancel");
        }
    }

    /**
     * 处理选择的结果
     *
     * @param result
     */
    private void analyticalSelectResults(ArrayList<LocalMedia> result) {
        // Fills in a missing width or height by reading the file at the available path. Media that
        // is neither image nor video keeps its zero size.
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
        // The size lookups above run on the calling thread. The adapter swap is posted to the UI
        // thread, or runs at once when already on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the new list fills all 9 slots, one more position than the old count is
                // reported removed. For example, 8 old and 9 new remove 9 positions and insert 9,
                // while 3 old and 5 new remove 3 and insert 5.
                boolean isAdded = result.size() == mAdapter.getSelectMax();
                int oldSize = mAdapter.getData().size();
                mAdapter.notifyItemRangeRemoved(0, isAdded ? oldSize + 1 : oldSize);
                mAdapter.getData().clear();
                mAdapter.getData().addAll(result);
                mAdapter.notifyItemRangeInserted(0, result.size());
            }
        });
    }

    /**
     * eventbus注册接收信息
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event.action.equals(Const.MESSAGE_REFRESH_MESSAGE)) {
        }
    }

    /**
     * 注销eventbus接收信息
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);

        //清空cacheMedias数据
        // Only when the screen closes: a rotation's new screen still shows these files.
        if (isFinishing()) {
            ImageUtils.delSelectorCacheFiles(cacheMedias);
        }
    }

    /**
     * Removes every '-', ':' and space to leave digits only. A leading '-' is stripped too, so it
     * is put back: "-1-2 3:4" gives "-1234", while "1-2 3:4" gives "1234".
     */
    private String getStoryTime() {
        if (tvStoryTime.getText().toString().substring(0, 1).equals("-")) {
            return "-" + tvStoryTime.getText().toString().replace("-", "").replace(":", "").replace(" ", "");
        }

        return tvStoryTime.getText().toString().replace("-", "").replace(":", "").replace(" ", "");
    }
}
