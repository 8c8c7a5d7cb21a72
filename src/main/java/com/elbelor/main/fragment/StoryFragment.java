/*
 * Shows the signed-in user's profile page: avatar, score, a horizontal gallery of story items,
 * three free-text sections and a list of profile attributes. onCreateView registers with EventBus,
 * sets up the action bar, binds the views, fills them from the local DAOs through setUserInfo and
 * setGallery, and then asks StoryManager for the gallery from the server. Later updates arrive as
 * Event posts on the main thread: STORY_REFRESH_STORY rebuilds the gallery and
 * ACTION_UPDATE_USERINFO reloads the user data and the avatar. Tapping the avatar picks one image,
 * uploads it with FileUploader, stores the returned avatar name and posts ACTION_UPDATE_USERINFO,
 * so the same event handler redraws the page. The text sections are edited in a TextEditorDialog
 * and saved both to the local database and to the server.
 */
package com.elbelor.main.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.textfield.TextInputLayout;
import com.hjq.toast.Toaster;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.elbelor.Const.Const;
import com.elbelor.PictureSelector.GlideEngine;
import com.elbelor.PictureSelector.PicSelectorUtils;
import com.elbelor.R;
import com.elbelor.basic.dao.CarDAO;
import com.elbelor.basic.dao.CharacterDAO;
import com.elbelor.basic.dao.ConstellationDAO;
import com.elbelor.basic.dao.CountryDAO;
import com.elbelor.basic.dao.DrinkDAO;
import com.elbelor.basic.dao.EducationDAO;
import com.elbelor.basic.dao.HaveChildrenDAO;
import com.elbelor.basic.dao.HouseDAO;
import com.elbelor.basic.dao.HowMaritalDAO;
import com.elbelor.basic.dao.MaritalDAO;
import com.elbelor.basic.dao.MonthlyDAO;
import com.elbelor.basic.dao.NationDAO;
import com.elbelor.basic.dao.ProfessionDAO;
import com.elbelor.basic.dao.SexDAO;
import com.elbelor.basic.dao.ShapeDAO;
import com.elbelor.basic.dao.SmokeDAO;
import com.elbelor.basic.dao.SportDAO;
import com.elbelor.basic.dao.WantChildrenDAO;
import com.elbelor.bljson.BlJSON;
import com.elbelor.main.LoadingDialogUtils;
import com.elbelor.main.LoginActivity;
import com.elbelor.main.view.InfoItemView;
import com.elbelor.story.GalleryAdapter;
import com.elbelor.story.StoryDAO;
import com.elbelor.story.StoryItem;
import com.elbelor.story.StoryListActivity;
import com.elbelor.story.StoryManager;
import com.elbelor.user.EditUserInfoActivity;
import com.elbelor.user.User;
import com.elbelor.user.UserDAO;
import com.elbelor.user.UserInfo;
import com.elbelor.user.UserManager;
import com.elbelor.util.Event;
import com.elbelor.util.FileUploader;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;
import com.elbelor.util.dialog.TextEditorDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoryFragment extends BaseFragment {

    private final String TAG = "StoryFragment";

    private ImageView main_story_head;
    private TextView exit_tv;
    private TextView tv_score;
    private TextView tv_story_list;
    private RecyclerView mRvGallery;

    private TextView tv_intro_edit;
    private TextView tv_intro_content;
    private TextView tv_goal_edit;
    private TextView tv_goal_content;
    private TextView tv_support_mission_edit;
    private TextView tv_support_mission_content;

    private TextView tv_info_edit;
    private InfoItemView iiv_nickname;
    private InfoItemView iiv_level;
    private InfoItemView iiv_sex;
    private InfoItemView iiv_born;
    private InfoItemView iiv_marry;
    private InfoItemView iiv_shape;
    private InfoItemView iiv_disposition;
    private InfoItemView iiv_sport;
    private InfoItemView iiv_center;
    private InfoItemView iiv_country;
    private InfoItemView iiv_city;
    private InfoItemView iiv_nation;
    private InfoItemView iiv_born_address;
    private InfoItemView iiv_now_address;
    private InfoItemView iiv_height;
    private InfoItemView iiv_weight;
    private InfoItemView iiv_education;
    private InfoItemView iiv_profession;
    private InfoItemView iiv_salary;
    private InfoItemView iiv_constellation;
    private InfoItemView iiv_house;
    private InfoItemView iiv_car;
    private InfoItemView iiv_is_smoke;  //是否吸烟
    private InfoItemView iiv_is_drink;  //是否喝酒
    private InfoItemView iiv_how_marry; //结婚意向
    private InfoItemView iiv_is_children;  //有过孩子
    private InfoItemView iiv_want_children;  //想要孩子

    //相册
    private final int OPEN_ALBUM_REQUEST_CODE = 200;
    /**
     * Receives the path of every picked image, including paths later found to be missing, because
     * the path is added before the existence check. It is handed to
     * ImageUtils.delSelectorCacheFiles after a successful upload. This method only appends to it.
     */
    private List<String> cacheMedias = new ArrayList<>();

    /**
     * Reloaded from UserDAO by setUserInfo. It is null when no local record exists for the current
     * username, so the click handlers, onCreateView and onMessageEvent check it before use.
     */
    private User user;
    /**
     * The three text editors change this object in place and then save it, so it must be the
     * instance that setUserInfo loaded last.
     */
    private UserInfo userInfo;

    private GalleryAdapter mGalleryAdapter;
    /**
     * Replaced by the list that StoryDAO returns each time updateGallery runs.
     */
    private List<StoryItem> mDataGallery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here is matched by unregister in onDestroyView. EventBus throws if the same
        // subscriber is registered twice, so the two calls must stay paired across view
        // recreation.
        EventBus.getDefault().register(this);

        View root = inflater.inflate(R.layout.main_story_fragment, container, false);

        // Assumes the host is an AppCompatActivity whose action bar has a custom view that
        // contains the title and button ids. Otherwise the cast or the findViewById results fail.
        initActionBarView();

        // Must run before initData, because setUserInfo and setGallery write into the views that
        // are looked up here.
        initView(root);

        initData();

        // user is only set by setUserInfo inside initData, so the server request is made only when
        // a local user record was found.
        if (user != null){
            StoryManager.getInstance().getGalleryFromServer(user.username);
        }

        return root;
    }

    private void initData() {
        setUserInfo();
        setGallery();
    }

    private void initActionBarView() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.show();

        TextView textView = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        textView.setText(getResources().getString(R.string.main_frag_story));

        ImageButton btn_left = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_btn1);
        // Both side buttons are hidden. The right button still gets the exit icon and the logout
        // listener, so showing it is enough to enable logout.
        btn_left.setVisibility(View.GONE);
        ImageButton btn_right = (ImageButton) actionBar.getCustomView().findViewById(R.id.right_btn1);
        btn_right.setBackground(getResources().getDrawable(R.drawable.icon_exit));
        btn_right.setVisibility(View.GONE);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换登录
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
                Utils.setLogoutedData();
                getActivity().finish();

            }
        });
    }

    private void initView(View root) {

        main_story_head = root.findViewById(R.id.main_story_head);
        // Tapping the avatar starts the single-image pick and upload flow in openAlbum.
        main_story_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAlbum();
            }
        });
        tv_score = root.findViewById(R.id.tv_score);
        tv_story_list = root.findViewById(R.id.tv_story_list);
        tv_story_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full story list for the current username without a starting position.
                // A gallery tap passes a position instead.
                StoryListActivity.startActivity(getActivity(), Utils.getUsername());
            }
        });

        // Layout manager and adapter are attached later in setGallery.
        mRvGallery = root.findViewById(R.id.rv_gallery);

        //介绍
        tv_intro_edit = root.findViewById(R.id.tv_intro_edit);
        tv_intro_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null intro is handed to the editor as an empty string. The editor opens only
                // once userInfo has been loaded by setUserInfo.
                if (userInfo == null) return;
                String text = userInfo.intro != null ? userInfo.intro : "";
                
                TextEditorDialog dialog = TextEditorDialog.newInstance(
                        getString(R.string.main_story_who_am_i), text);
                
                dialog.setOnTextEditedListener(new TextEditorDialog.OnTextEditedListener() {
                    @Override
                    public void onTextSaved(String text) {
                        // Changes the shared userInfo first so the view, the local save and the
                        // server save all see the new text. The local save comes before the server
                        // call.
                        userInfo.intro = text;
                        tv_intro_content.setText(text);
                        
                        // 保存到本地数据库
                        UserDAO.getInstance().saveUserInfo(userInfo);
                        
                        // 保存到服务器
                        UserManager.getInstance().saveUserToWeb(null, userInfo);
                    }
                });
                
                // The tag tells the three editor dialogs apart in the fragment manager.
                dialog.show(getActivity().getSupportFragmentManager(), "intro");
            }
        });
        tv_intro_content = root.findViewById(R.id.tv_intro_content);
        //目标
        tv_goal_edit = root.findViewById(R.id.tv_goal_edit);
        tv_goal_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the intro editor, applied to my_goal. An empty editor is shown when
                // the field is null.
                if (userInfo == null) return;
                String text = userInfo.my_goal != null ? userInfo.my_goal : "";
                
                TextEditorDialog dialog = TextEditorDialog.newInstance(
                        getString(R.string.main_story_my_goal), text);
                
                dialog.setOnTextEditedListener(new TextEditorDialog.OnTextEditedListener() {
                    @Override
                    public void onTextSaved(String text) {
                        // The text is written to my_goal, the view is updated, then the whole
                        // userInfo is saved locally and sent to the server.
                        userInfo.my_goal = text;
                        tv_goal_content.setText(text);
                        
                        // 保存到本地数据库
                        UserDAO.getInstance().saveUserInfo(userInfo);
                        
                        // 保存到服务器
                        UserManager.getInstance().saveUserToWeb(null, userInfo);
                    }
                });
                
                dialog.show(getActivity().getSupportFragmentManager(), "goal");
            }
        });
        tv_goal_content = root.findViewById(R.id.tv_goal_content);
        //使命
        tv_support_mission_edit = root.findViewById(R.id.tv_support_mission_edit);
        tv_support_mission_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the intro editor, applied to support_mission.
                if (userInfo == null) return;
                String text = userInfo.support_mission != null ? userInfo.support_mission : "";
                
                TextEditorDialog dialog = TextEditorDialog.newInstance(
                        getString(R.string.main_story_title_earth), text);
                
                dialog.setOnTextEditedListener(new TextEditorDialog.OnTextEditedListener() {
                    @Override
                    public void onTextSaved(String text) {
                        // The text is written to support_mission, the view is updated, then the
                        // whole userInfo is saved locally and sent to the server.
                        userInfo.support_mission = text;
                        tv_support_mission_content.setText(text);
                        
                        // 保存到本地数据库
                        UserDAO.getInstance().saveUserInfo(userInfo);
                        
                        // 保存到服务器
                        UserManager.getInstance().saveUserToWeb(null, userInfo);
                    }
                });
                
                dialog.show(getActivity().getSupportFragmentManager(), "mission");
            }
        });
        tv_support_mission_content = root.findViewById(R.id.tv_support_mission_content);

        tv_info_edit = root.findViewById(R.id.tv_info_edit);
        tv_info_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The attribute list is not edited here. This page redraws it when an
                // ACTION_UPDATE_USERINFO event arrives and onMessageEvent calls setUserInfo.
                Intent intent = new Intent(getActivity(), EditUserInfoActivity.class);
                getActivity().startActivity(intent);
            }
        });
        iiv_nickname = root.findViewById(R.id.iiv_nickname);
        iiv_center = root.findViewById(R.id.iiv_center);
        // Hidden here and never given a value by setUserInfo.
        iiv_center.setVisibility(View.GONE);
        iiv_level = root.findViewById(R.id.iiv_level);
        iiv_sex = root.findViewById(R.id.iiv_sex);
        iiv_born = root.findViewById(R.id.iiv_born);
        iiv_shape = root.findViewById(R.id.iiv_shape);
        iiv_disposition = root.findViewById(R.id.iiv_disposition);
        iiv_sport = root.findViewById(R.id.iiv_sport);
        iiv_country = root.findViewById(R.id.iiv_country);
        iiv_marry = root.findViewById(R.id.iiv_marry);
        iiv_city = root.findViewById(R.id.iiv_city);
        iiv_nation = root.findViewById(R.id.iiv_nation);
        iiv_born_address = root.findViewById(R.id.iiv_born_address);
        iiv_now_address = root.findViewById(R.id.iiv_now_address);
        iiv_height = root.findViewById(R.id.iiv_height);
        iiv_weight = root.findViewById(R.id.iiv_weight);
        iiv_education = root.findViewById(R.id.iiv_education);
        iiv_profession = root.findViewById(R.id.iiv_profession);
        iiv_salary = root.findViewById(R.id.iiv_salary);
        iiv_constellation = root.findViewById(R.id.iiv_constellation);
        iiv_house = root.findViewById(R.id.iiv_house);
        iiv_car = root.findViewById(R.id.iiv_car);
        iiv_is_smoke = root.findViewById(R.id.iiv_is_smoke);
        iiv_is_drink = root.findViewById(R.id.iiv_is_drink);
        iiv_how_marry = root.findViewById(R.id.iiv_how_marry);
        iiv_is_children = root.findViewById(R.id.iiv_is_children);
        iiv_want_children = root.findViewById(R.id.iiv_want_children);
    }

    /**
     * 设置用户数据
     */
    private void setUserInfo() {
        
        // Both records are looked up by the username that Utils stores. Either one may be null on
        // its own, so each block below is guarded separately.
        user = UserDAO.getInstance().getUserByUsername(Utils.getUsername());
        userInfo = UserDAO.getInstance().getUserInfoByUsername(Utils.getUsername());
        
        // 设置 User 相关数据
        if(user == null){
            // When there is no user record only the default avatar is loaded. Score, nickname and
            // the other user fields keep whatever text they already had.
            Glide.with(mActivity)
                    .load(getResources().getDrawable(R.drawable.default_avatar))
                    .circleCrop()
                    .into(main_story_head);
        } else {
            // Concatenation with an empty string turns the value into text whatever its type,
            // because setText expects a CharSequence.
            tv_score.setText(""+user.score);
            // The URL is the server image base plus the stored avatar name. The placeholder shows
            // while loading and the error image on failure. RGB_565 uses 2 bytes per pixel instead
            // of ARGB_8888's 4. The thumbnail at 0.1 first shows a version at a tenth of the size.
            // DiskCacheStrategy.ALL caches both the source and the cropped result.
            Glide.with(mActivity)
                    .load(Utils.getServerImagesUrl()+user.avatar)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .circleCrop()
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(main_story_head);

            iiv_nickname.setValue(user.nickname);
            iiv_level.setValue(""+user.level);
            // Sex and marital status are stored as codes and turned into display text through
            // their DAOs.
            iiv_sex.setValue(SexDAO.getInstance().getSexStr(user.sex));
            iiv_born.setValue(""+user.born);
            iiv_marry.setValue(MaritalDAO.getInstance().getMaritalStr(user.marital));
        }

        // 设置 UserInfo 相关数据
        if(userInfo != null) {
            // 设置文本内容
            if(userInfo.intro == null) tv_intro_content.setText("");
            else tv_intro_content.setText(userInfo.intro);
            
            // The same null-to-empty mapping as the intro.
            if(userInfo.my_goal == null) tv_goal_content.setText("");
            else tv_goal_content.setText(userInfo.my_goal);
            
            // The same null-to-empty mapping as the intro.
            if(userInfo.support_mission == null) tv_support_mission_content.setText("");
            else tv_support_mission_content.setText(userInfo.support_mission);

            // Coded fields are turned into display text through their DAOs, the city through the
            // area table. Addresses, height and weight are shown as their plain text form.
            iiv_country.setValue(CountryDAO.getInstance().getCountryStr(userInfo.country));
            iiv_shape.setValue(ShapeDAO.getInstance().getShapeStr(userInfo.shape));
            iiv_disposition.setValue(CharacterDAO.getInstance().getCharacterStr(userInfo.disposition));
            iiv_sport.setValue(SportDAO.getInstance().getSportStr(userInfo.sport));
            iiv_city.setValue(com.elbelor.basic.dao.AreaCodeDAO.getInstance().getAreaString(userInfo.city));
            iiv_nation.setValue(NationDAO.getInstance().getNationStr(userInfo.nation));
            iiv_born_address.setValue(""+userInfo.born_address);
            iiv_now_address.setValue(""+userInfo.now_address);
            iiv_height.setValue(""+userInfo.height);
            iiv_weight.setValue(""+userInfo.weight);
            iiv_education.setValue(EducationDAO.getInstance().getEducationStr(userInfo.education));
            iiv_profession.setValue(ProfessionDAO.getInstance().getProfessionStr(userInfo.profession));
            iiv_salary.setValue(MonthlyDAO.getInstance().getMonthlyStr(userInfo.salary));
            iiv_constellation.setValue(ConstellationDAO.getInstance().getConstellationStr(userInfo.constellation));
            iiv_house.setValue(HouseDAO.getInstance().getHouseStr(userInfo.house));
            iiv_car.setValue(CarDAO.getInstance().getCarStr(userInfo.car));
            iiv_is_smoke.setValue(SmokeDAO.getInstance().getSmokeStr(userInfo.isSmoke));
            iiv_is_drink.setValue(DrinkDAO.getInstance().getDrinkStr(userInfo.isDrink));
            iiv_how_marry.setValue(HowMaritalDAO.getInstance().getHowMaritalStr(userInfo.howMarital));
            iiv_is_children.setValue(HaveChildrenDAO.getInstance().getHaveChildrenStr(userInfo.isChildren));
            iiv_want_children.setValue(WantChildrenDAO.getInstance().getWantChildrenStr(userInfo.wantChildren));
        }
    }

    /**
     * gallery 列表
     */
    private void setGallery() {
        // 使用特定大小优化
        mRvGallery.setHasFixedSize(true);
        // A horizontal LinearLayoutManager makes the gallery a single scrolling row.
        // setHasFixedSize above tells RecyclerView that adapter changes do not resize the view.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvGallery.setLayoutManager(layoutManager);

        // On the first call mDataGallery is still null here. The real data is supplied by
        // updateData in updateGallery. Each call to setGallery builds a new adapter and listener.
        mGalleryAdapter = new GalleryAdapter(mActivity, mDataGallery);
        mGalleryAdapter.setOnItemClickListenner(new GalleryAdapter.OnItemClickListenner() {
            @Override
            public void onItemClick(View view, int position) {
                // Adapter positions start at 0 and the value passed on is one higher. For example,
                // tapping the third gallery item (position 2) opens the story list at 3.
                StoryListActivity.startActivity(getActivity(), position+1, Utils.getUsername());
            }
        });

        updateGallery();
    }

    //更新适配器
    private void updateGallery() {

        if (mDataGallery == null) {
            mDataGallery = new ArrayList<>();
        }

        // mDataGallery ends up holding exactly the list the DAO returns for the current username,
        // and the same list goes to the adapter.
        List<StoryItem> dataGallery = mDataGallery = StoryDAO.getInstance().getAllStory(Utils.getUsername());

        // The data is pushed into the adapter before it is bound, so the first layout already
        // shows the stored stories.
        mGalleryAdapter.updateData(dataGallery);
        //绑定适配器
        mRvGallery.setAdapter(mGalleryAdapter);
    }

    /**
     * 打开相册
     */
    private void openAlbum() {

        // Setting both minimum and maximum to one makes the picker return exactly one image. It
        // shows three images per row, compresses through the custom engine, and sends edits
        // through the interceptor that writes into the sandbox path.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setSelectorUIStyle(PicSelectorUtils.getSelectorStyle())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMinSelectNum(1)
                .setMaxSelectNum(1)
                .setImageSpanCount(3) //每行显示个数 int
                .isSelectZoomAnim(true)  // 图片列表点击 缩放效果
                .setCompressEngine(new PicSelectorUtils.ImageFileCompressEngine())
                .setEditMediaInterceptListener(new PicSelectorUtils.MeOnMediaEditInterceptListener(PicSelectorUtils.getSandboxPath(), PicSelectorUtils.buildOptions()))
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {

                        // images holds only the paths that will be uploaded. Missing files are
                        // taken out again below.
                        List<String> images = new ArrayList<>();
                        for (int i =0 ; i< result.size(); i++ ){
                            LocalMedia media = result.get(i);
                            String path = media.getAvailablePath();
                            // Content-scheme paths are turned into file-system paths so that the
                            // File existence check and the upload can use them.
                            if(path.contains("content:")){
                                //content 路径需要转换为文件路径
                                path =  ImageUtils.getRealPathFromURI(path);
                            }
                            images.add(path);
                            cacheMedias.add(path);

                            File file = new  File(path);
                            // A missing file is dropped from both images and result, and the user
                            // sees a toast that ends with the media path.
                            if(file.exists()){
                                System.out.println("----文件存在--");
                            }else {
                                result.remove(media);
                                images.remove(path);
                                System.out.println("----文件不存在--");
                                Toaster.show(getString(R.string.pic_image_not_exist) + media.getPath());
                            }
                        }

                        // When no readable image is left, the method stops before the loading
                        // dialog appears, so no dismiss is needed.
                        if(images.size() == 0) return;

                        // The loading dialog is dismissed in both onSuccess and onFailure, so
                        // every upload that starts closes it.
                        LoadingDialogUtils.show(getActivity(),true);
                        // The request sends the username and the type "head" along with the image
                        // list.
                        Map<String,String> params = new HashMap<>();
                        params.put("username", Utils.getUsername());
                        params.put("type","head");
                        // 使用封装的工具类上传
                        FileUploader uploader = new FileUploader();
                        uploader.uploadFile(params,images, new FileUploader.Callback() {
                            @Override
                            public void onSuccess(String response) {
                                Log.i(TAG, "=========上传成功===response:" + response);
                                LoadingDialogUtils.dismiss();
                                //更新UI
                                BlJSON bljson = new BlJSON(response);
                                boolean result = bljson.getBoolean("result");
                                String avatar = bljson.getStr("avatar");
                                if(result) {
                                    // The new avatar name must be stored before the event is
                                    // posted, because onMessageEvent reloads the user from UserDAO
                                    // and builds the avatar URL from that record.
                                    UserDAO.getInstance().updateAvatar(avatar);
                                    //清除压缩的图片缓存
                                    PictureFileUtils.deleteCacheDirFile(mActivity, SelectMimeType.ofImage());
                                    //更新userinfo
                                    Event eitem = new Event();
                                    // Posting ACTION_UPDATE_USERINFO makes onMessageEvent in this
                                    // fragment reload the profile and the avatar.
                                    eitem.action = Const.ACTION_UPDATE_USERINFO;
                                    EventBus.getDefault().post(eitem);

                                    ImageUtils.delSelectorCacheFiles(cacheMedias);
                                }
                                else
                                    new Thread(() -> {
                                        Looper.prepare();
                                        new Handler().post(() -> { Toaster.show(R.string.upload_failed_retry); Looper.myLooper().quit(); });
                                        Looper.loop();
                                    }).start();                            }

                            @Override
                            public void onFailure(String error) {
                                Log.i(TAG, "=========上传失败==error:" + error);
                                LoadingDialogUtils.dismiss();
                                // Same Looper-thread toast as in the failed-result branch, used
                                // when the upload itself fails.
                                new Thread(() -> {
                                    Looper.prepare();
                                    new Handler().post(() -> { Toaster.show(R.string.upload_failed_retry); Looper.myLooper().quit(); });
                                    Looper.loop();
                                }).start();                            }
                        });
                    }
                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 打开编辑用户资料弹框
     */
    private void showEditDialog(String plate, String content) {
        // The title is chosen from the section key: intro, goal or mission. Any other key leaves
        // the title empty.
        String title = "";
        if(plate.equals("intro")) title = getString(R.string.main_story_who_am_i);
        else if(plate.equals("goal")) title = getString(R.string.main_story_my_goal);
        else if(plate.equals("mission")) title = getString(R.string.main_story_title_earth);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_text_editor, null);
        View layoutView = inflater.inflate(R.layout.dialog_text_editor, null);

        TextInputLayout tll = layoutView.findViewById(R.id.textInputLayout);

        EditText et_content = layoutView.findViewById(R.id.editText);
// 创建边框的Drawable对象
        GradientDrawable borderDrawable = new GradientDrawable();
        borderDrawable.setShape(GradientDrawable.RECTANGLE);
// 设置背景颜色为白色
        borderDrawable.setColor(Color.WHITE);
// 设置边框宽度为2px，颜色为黑色
        borderDrawable.setStroke(2, Color.BLACK);
// 设置边框的圆角半径为5px
        borderDrawable.setCornerRadius(5);

// 设置边框
        et_content.setBackground(borderDrawable);
// 设置内部边距
        et_content.setPadding(4, 2, 4, 2); // 设置自定义padding的值，单位为像素
        // The editor is pre-filled with the current section text passed in by the caller.
        et_content.setText(content);

        //构建一个AlertDialog的构造器
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        //设置对话框的布局
        builder.setView(view)
                .setTitle(title)
                //设置对话框的按钮
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The edited text is read only when the positive button is pressed. Cancel
                        // leaves everything unchanged.
                        String text_content = et_content.getText().toString();
                        if (plate.equals("intro")) {
                        }
                        if (plate.equals("goal")) {
                        }
                        if (plate.equals("mission")) {
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //什么也不做
                    }
                });
        //创建AlertDialog对象
        AlertDialog alertDialog1 = builder.create();
        //显示对话框
        alertDialog1.show();
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so the handler can update views
     * directly. Events posted from background threads are queued to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event){
        // Builds a new adapter and reloads the stories from StoryDAO for the current username.
        if(event.action.equals(Const.STORY_REFRESH_STORY)) {
            setGallery();
        }
        if(event.action.equals(Const.ACTION_UPDATE_USERINFO)) {
            // Reloads user and userInfo from the DAOs and refreshes the text and attribute views.
            // The score and avatar steps below need a user record, so the handler returns when
            // there is none.
            setUserInfo();
            if(user == null) return;
            tv_score.setText(""+user.score);
            // Loads the avatar with the same URL, placeholder, error image, decode format and
            // cache settings as setUserInfo, using the avatar name just reloaded from UserDAO.
            Glide.with(mActivity)
                    .load(Utils.getServerImagesUrl()+user.avatar)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .thumbnail(0.1f)
                    .circleCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(main_story_head);
        }
    }

    private void getGalleryFromServer(String username) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in onCreateView, so a recreated view can register again and no
        // events reach views that have been destroyed.
        EventBus.getDefault().unregister(this);
    }
}
