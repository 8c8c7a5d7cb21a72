/*
 * Shows and edits one chat room's settings: its avatar, nickname, whether chatting is closed and
 * whether the member grid is shown. onCreate looks up the Room in RoomDAO by the "chatName" extra
 * and the current username. It then calls initView to bind views and handlers, initData to fill
 * them from the room, and initActionBar to set the title; both later steps read views and fields
 * set up before them. The four editable items each check CheckPermission.checkCanSet first, then
 * change fields on the shared room object and send it with saveRoomToWeb, except the avatar, which
 * is uploaded and saved locally. A MESSAGE_REFRESH_ROOM_INFO event reloads the room and redraws
 * everything, and the activity stays subscribed from onCreate until onDestroy.
 */
package com.elbelor.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hjq.toast.Toaster;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.DensityUtil;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.elbelor.Const.ActivityManager;
import com.elbelor.Const.Const;
import com.elbelor.PictureSelector.FullyGridLayoutManager;
import com.elbelor.PictureSelector.GlideEngine;
import com.elbelor.PictureSelector.PicSelectorUtils;
import com.elbelor.R;
import com.elbelor.bljson.BlJSON;
import com.elbelor.chat.adapter.RoomMemAdapter;
import com.elbelor.chat.dao.RoomDAO;
import com.elbelor.chat.model.Room;
import com.elbelor.main.BaseActivity;
import com.elbelor.main.LoadingDialogUtils;
import com.elbelor.main.view.InfoItemView;
import com.elbelor.user.CheckPermission;
import com.elbelor.user.User;
import com.elbelor.user.UserInfoActivity;
import com.elbelor.user.UserListItemAdapter;
import com.elbelor.util.Event;
import com.elbelor.util.FileUploader;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomInfoActivity extends BaseActivity {

    private final String TAG = "RoomInfoActivity";

    /**
     * The member grid; it is bound to the same R.id.member_list view as memberList, and
     * setupMemberList configures this reference.
     */
    private RecyclerView mRecyclerView;
    private String chatName;
    /**
     * The single Room instance that the dialogs mutate in place and that onMessageEvent replaces
     * with a fresh copy from RoomDAO.
     */
    private Room room;
    private TextView titleView;
    private Button groupSettings;
    private ImageView groupAvatar;
    private View member_gray_line;
    private InfoItemView groupName;
    private InfoItemView closeChat;
    private InfoItemView hideMember;
    private RecyclerView memberList;
    private RoomMemAdapter adapter;

    private List<User> members;
    /**
     * Indexed directly by room.close_chat, so 0 shows the first label and 1 the second; any other
     * value makes get throw IndexOutOfBoundsException.
     */
    private List<String> closeChatList;
    /**
     * Indexed by room.hide_member in the same way: 0 is the show-members label and 1 is the
     * hide-members label.
     */
    private List<String> hideMemberList;

    /**
     * Gathers every path the picker returns, whether or not the file exists, so those files can be
     * handed to ImageUtils.delSelectorCacheFiles after an upload succeeds.
     */
    private List<String> cacheMedias = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before any view setup so that refresh events posted while this screen is alive
        // reach onMessageEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        chatName = getIntent().getStringExtra("chatName");
        // The room is looked up by chat name together with the logged-in username, so every later
        // read of room depends on this lookup returning non-null.
        room = RoomDAO.mInstance.getRoom(chatName, Utils.getUsername());

        // Both label lists must exist before initData runs, because loadGroupInfo indexes them.
        closeChatList = new ArrayList<>();
        closeChatList.add(getString(R.string.room_can_chat));
        closeChatList.add(getString(R.string.room_close_chat));

        hideMemberList = new ArrayList<>();
        hideMemberList.add(getString(R.string.room_show_member));
        hideMemberList.add(getString(R.string.room_hide_member));

        // initView has to run first: it calls setContentView and binds every view that initData
        // and initActionBar write into.
        initView();
        initData();
        initActionBar();

        groupSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Reads the title and back button from the support action bar's custom view, so it relies on
     * the theme providing an action bar whose custom view contains R.id.title and R.id.left_btn1.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        titleView = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        titleView.setText(room.nickname);
        ImageButton left_btn1 = actionBar.getCustomView().findViewById(R.id.left_btn1);
        left_btn1.setVisibility(View.VISIBLE);
        left_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through ActivityManager rather than a direct finish call on this
                // activity.
                ActivityManager.getInstance().finishActivity();
            }
        });
    }

    /**
     * Inflates the layout and wires the avatar, name, close-chat and hide-member items, and each
     * handler shows a restricted-permission toast and stops when checkCanSet fails for this chat.
     */
    private void initView() {
        setContentView(R.layout.room_info_activity);
        groupAvatar = (ImageView) findViewById(R.id.group_avatar);
        groupAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without set permission the picker never opens and nothing is uploaded.
                if(!CheckPermission.checkCanSet(chatName)){
                    Toaster.show(R.string.chat_restricted_permissions);
                    return;
                }
                openAlbum();
            }
        });

        groupName = (InfoItemView) findViewById(R.id.iiv_room_name);
        groupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CheckPermission.checkCanSet(chatName)){
                    Toaster.show(R.string.chat_restricted_permissions);
                    return;
                }
                setRoomName();
            }
        });

        closeChat = (InfoItemView) findViewById(R.id.iiv_close_chat);
        closeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CheckPermission.checkCanSet(chatName)){
                    Toaster.show(R.string.chat_restricted_permissions);
                    return;
                }
                setCloseChat();
            }
        });

        member_gray_line = (View) findViewById(R.id.member_gray_line);
        hideMember = (InfoItemView) findViewById(R.id.iiv_hide_member);
        hideMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CheckPermission.checkCanSet(chatName)){
                    Toaster.show(R.string.chat_restricted_permissions);
                    return;
                }
                setHideMember();
            }
        });

        // memberList and mRecyclerView end up pointing at the same RecyclerView.
        memberList = findViewById(R.id.member_list);

        groupSettings = findViewById(R.id.group_settings);
        mRecyclerView = findViewById(R.id.member_list);
    }

    /**
     * Room fields go to the info items first, then the member grid is built from the same room.
     */
    private void initData() {
        loadGroupInfo();
        setupMemberList();
    }

    /**
     * Copies the room's nickname, close-chat and hide-member labels into the info items and loads
     * the avatar from the server image base URL plus room.avatar. The "center" test comes before
     * "group", so a name containing both gets the center placeholder. A name with neither starts
     * no Glide load, and the view keeps its previous image.
     */
    private void loadGroupInfo() {
        groupName.setValue(room.nickname);
        // For example close_chat 1 shows closeChatList.get(1), the close-chat label.
        closeChat.setValue(closeChatList.get(room.close_chat));
        if(chatName.contains("center")){
            // RGB_565 decoding and a one-tenth thumbnail keep memory use low, and the full disk
            // cache reuses the image on later visits.
            Glide.with(this)
                    .load(Utils.getServerImagesUrl() + room.avatar)
                    .placeholder(com.stfalcon.chatkit.R.drawable.avatar_center)
                    .error(R.drawable.avatar_center)
                    .format(DecodeFormat.PREFER_RGB_565)/*设置格式*/
                    .thumbnail(0.1f)/*设置缩略图*/
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(groupAvatar);
        } else if(chatName.contains("group")){
            Glide.with(this)
                    .load(Utils.getServerImagesUrl() + room.avatar)
                    .placeholder(com.stfalcon.chatkit.R.drawable.avatar_group)
                    .error(R.drawable.avatar_group)
                    .format(DecodeFormat.PREFER_RGB_565)/*设置格式*/
                    .thumbnail(0.1f)/*设置缩略图*/
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(groupAvatar);
        }
        // hide_member 0 picks the show-members label and 1 the hide-members label.
        hideMember.setValue(hideMemberList.get(room.hide_member));
    }

    /**
     * Rebuilds the member grid from the current room. On a refresh it first empties the previous
     * list and notifies the old adapter, so the old grid is cleared even when the new setting
     * hides members.
     */
    private void setupMemberList() {
        if(members != null){
            members.clear();
            adapter.notifyDataSetChanged();
        }
        // Only hide_member 0 builds a grid. Any other value hides the gray line and leaves the
        // RecyclerView with whatever adapter it had, which the block above has just emptied.
        if(room.hide_member == 0) {
            member_gray_line.setVisibility(View.VISIBLE);
            members = room.getMembersUser();
            adapter = new RoomMemAdapter(members);

            // Five columns per row, with matching 5dp spacing set on the decoration below.
            FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(manager);
            // Turning off change animations stops items from cross-fading when the adapter reports
            // an item change.
            RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
            if (itemAnimator != null) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
            // setupMemberList runs again on every refresh event, so this guard keeps the spacing
            // decoration from being added a second time and doubling the gaps.
            if (mRecyclerView.getItemDecorationCount() == 0) {
                mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(5, DensityUtil.dip2px(this, 5), false));
            }
            mRecyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(new RoomMemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The position indexes members, which is the same list the adapter was built
                    // with.
                    String selectUsername = members.get(position).username;
                    // Tapping your own avatar does nothing.
                    if(selectUsername.equals(Utils.getUsername())) return;

                    // 检查是否有权限查看该用户
                    boolean verified = CheckPermission.checkCanSee(chatName, selectUsername, "info") ||
                            CheckPermission.checkCanSee(chatName, selectUsername, "happy") ||
                            CheckPermission.checkCanSee(chatName, selectUsername, "story") ||
                            CheckPermission.checkCanSee(chatName, selectUsername, "goal") ||
                            CheckPermission.checkCanSee(chatName, selectUsername, "strategy") ||
                            CheckPermission.checkCanSee(chatName, selectUsername, "abo12") ||
                            CheckPermission.checkCanSee(chatName, selectUsername, "result") ||
                            CheckPermission.checkCanSee(chatName, selectUsername, "todo") ||
                            CheckPermission.checkCanSee(chatName, selectUsername, "wisdom") ||
                            CheckPermission.checkCanChat(selectUsername);
                    // Any one visible profile section, or being allowed to chat with the user, is
                    // enough. For example, a member whose only visible section is "goal" still
                    // opens the profile.
                    if(!verified){
                        Toaster.show(R.string.chat_restricted_permissions);
                        return;
                    }

                    // UserInfoActivity receives both the chat name and the member's username, so
                    // it can check permissions in the context of this room.
                    Intent intent = new Intent(RoomInfoActivity.this, UserInfoActivity.class);
                    intent.putExtra("chatName", chatName);
                    intent.putExtra("username", selectUsername);
                    RoomInfoActivity.this.startActivity(intent);
                }
            });
        } else {
            member_gray_line.setVisibility(View.GONE);
        }
    }

    private void addMember(List<User> users) {
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(context, R.style.CustomDialogTheme);
        exitDialog.setTitle("添加成员");
        // 用于存储复选框状态
        boolean[] checkedItems = new boolean[users.size()];

        UserListItemAdapter adapter = new UserListItemAdapter(this, users);
        // 创建 ListView
        ListView listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);

        exitDialog.setView(listView);

        exitDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
                List<User> selectedItems = new ArrayList<>();

                for (int j = 0; j < users.size(); j++) {
                    if (checkedItemPositions.get(j)) {
                        selectedItems.add(users.get(j));
                    }
                }
            }
        });

        exitDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        exitDialog.create().show();
    }


    /**
     * Takes a new nickname, with the current one shown as the hint. Empty input only shows a toast
     * and leaves the room unchanged. Otherwise the nickname is set on the in-memory room and the
     * whole room is sent with saveRoomToWeb.
     */
    private void setRoomName() {
        AlertDialog.Builder nameDialog = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        nameDialog.setTitle(R.string.room_set_room_name);
        final EditText input = new EditText(this);
        input.setHint(room.nickname);
        nameDialog.setView(input);
        nameDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = input.getText().toString();
                if (name.isEmpty()) {
                    Toaster.show(R.string.abo_toast_not_empty);
                } else {
                    room.nickname = name;
                    ChatManager.getInstance().saveRoomToWeb(room);
                }
            }
        });
        nameDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        nameDialog.create().show();
    }

    /**
     * Lets the user choose between the two close-chat labels. The spinner index is the value
     * stored in room.close_chat, so the list order must match the meaning of 0 and 1.
     */
    private void setCloseChat() {
        AlertDialog.Builder blockDialog = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        blockDialog.setTitle(R.string.room_set_close_chat);
        final Spinner spinner = new Spinner(this);
        spinner.setBackground(getResources().getDrawable(R.drawable.selector_for_custom_spinner,null));
        spinner.setPopupBackgroundDrawable(getResources().getDrawable(R.drawable.shape_for_custom_spinner,null));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, closeChatList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Preselecting the current value keeps the spinner index and room.close_chat in step when
        // the dialog opens.
        spinner.setSelection(room.close_chat);
        // Captured before the listener is attached, so Cancel can roll back whatever the spinner
        // wrote into the room.
        final int oldCloseChat = room.close_chat;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner writes straight into the in-memory room on every selection, before
                // Sure is pressed; Cancel restores the earlier value before dismissing the dialog.
                room.close_chat = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        blockDialog.setView(spinner);
        blockDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the whole room, including the close_chat value the spinner last wrote.
                ChatManager.getInstance().saveRoomToWeb(room);
            }
        });
        blockDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                room.close_chat = oldCloseChat;
                dialog.dismiss();
            }
        });
        blockDialog.create().show();
    }

    /**
     * Works the same way as setCloseChat but for hide_member, with indexes matching
     * hideMemberList.
     */
    private void setHideMember() {
        AlertDialog.Builder blockDialog = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        blockDialog.setTitle(R.string.room_set_hide_member);
        final Spinner spinner = new Spinner(this);
        spinner.setBackground(getResources().getDrawable(R.drawable.selector_for_custom_spinner,null));
        spinner.setPopupBackgroundDrawable(getResources().getDrawable(R.drawable.shape_for_custom_spinner,null));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, hideMemberList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(room.hide_member);
        // The value Cancel puts back into room.hide_member.
        final int oldHideMember = room.hide_member;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same as the close-chat dialog: room.hide_member changes on selection, only
                // Sure sends it with saveRoomToWeb, and Cancel restores the earlier value.
                room.hide_member = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        blockDialog.setView(spinner);
        blockDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the whole room, including the hide_member value the spinner last wrote.
                ChatManager.getInstance().saveRoomToWeb(room);
            }
        });
        blockDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                room.hide_member = oldHideMember;
                dialog.dismiss();
            }
        });
        blockDialog.create().show();
    }

    /**
     * Opens the image picker for exactly one image, with custom compression and an edit step. The
     * result callback checks each path, uploads the existing ones as the room's head image and, on
     * success, saves the new avatar and posts a refresh.
     */
    private void openAlbum() {
        // 进入相册
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setSelectorUIStyle(PicSelectorUtils.getSelectorStyle())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMinSelectNum(1)//最小选择数量
                .setMaxSelectNum(1)//最大选择数量
                .setImageSpanCount(3)// 每行显示个数
                .isSelectZoomAnim(true)// 图片列表点击 缩放效果
                .setCompressEngine(new PicSelectorUtils.ImageFileCompressEngine())//自定义压缩
                .setEditMediaInterceptListener(new PicSelectorUtils.MeOnMediaEditInterceptListener(PicSelectorUtils.getSandboxPath(), PicSelectorUtils.buildOptions()))// 自定义编辑
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        List<String> mediaList = new ArrayList<>();
                        for (int i = 0; i < result.size(); i++) {
                            LocalMedia media = result.get(i);
                            // The picker may return a content: URI. Converting it to a file path
                            // is needed before File.exists and the uploader can work with it.
                            String path = media.getAvailablePath();
                            if(path.contains("content:")){
                                path = ImageUtils.getRealPathFromURI(path);
                            }
                            // Recorded before the existence check, so files that turn out to be
                            // missing are also passed to the cache cleanup after a successful
                            // upload.
                            cacheMedias.add(path);
                            // 检查文件是否存在
                            File file = new File(path);
                            // Only files present on disk go into mediaList, which is what gets
                            // uploaded.
                            if (file.exists()) {
                                mediaList.add(path);
                                System.out.println("----文件存在--");
                            } else {
                                result.remove(media);
                                System.out.println("----文件不存在--");
                                Toaster.show(R.string.pic_image_not_exist);
                            }
                        }
                        // If no picked file exists, no loading dialog is shown and nothing is
                        // uploaded.
                        if(mediaList.size() == 0) return;

                        // The loading dialog is dismissed in both onSuccess and onFailure, so
                        // every upload outcome closes it.
                        LoadingDialogUtils.show(RoomInfoActivity.this, true);
                        Map<String, String> params = new HashMap<>();
                        // The room's roomName is sent under the "username" key with type "head",
                        // so the upload is filed as this room's head image.
                        params.put("username", room.roomName);
                        params.put("type", "head");
                        FileUploader uploader = new FileUploader();
                        uploader.uploadFile(params, mediaList, new FileUploader.Callback() {
                            @Override
                            public void onSuccess(String response) {
                                Log.i(TAG, "=========上传成功===response:"+response);
                                LoadingDialogUtils.dismiss();
                                // The response is read as JSON with a boolean "result" and the new
                                // "avatar" path, which is relative to the server image base URL
                                // used in loadGroupInfo.
                                BlJSON json = new BlJSON(response);
                                boolean resultCode = json.getBoolean("result");
                                String avatar = json.getStr("avatar");
                                // The order matters here. The avatar is saved into RoomDAO before
                                // the refresh event is posted, because onMessageEvent reloads the
                                // room from RoomDAO; posting first would redraw the old avatar.
                                if(resultCode){
                                    room.avatar = avatar;
                                    RoomDAO.getInstance().saveRoom(room);
                                    PictureFileUtils.deleteCacheDirFile(RoomInfoActivity.this, SelectMimeType.ofImage());
                                    Event message = new Event();
                                    message.action = Const.MESSAGE_REFRESH_ROOM_INFO;
                                    EventBus.getDefault().post(message);
                                    ImageUtils.delSelectorCacheFiles(cacheMedias);
                                } else {
                                    // A response whose result is false is treated like a transport
                                    // failure: the room is left unchanged and a retry toast is
                                    // shown.
                                    Toaster.show(R.string.upload_failed_retry);
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                Log.i(TAG, "=========上传失败==error:"+error);
                                LoadingDialogUtils.dismiss();
                                Toaster.show(R.string.upload_failed_retry);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // 取消
                    }
                });
    }

    /**
     * Runs on the main thread because it writes to views. It replaces room with a fresh copy from
     * RoomDAO, then refreshes the title, the info items and the member grid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event message) {
        if(message.action.equals(Const.MESSAGE_REFRESH_ROOM_INFO)) {
            room = RoomDAO.mInstance.getRoom(chatName, Utils.getUsername());
            titleView.setText(room.nickname);
            loadGroupInfo();
            setupMemberList();
        }
    }

    /**
     * Unregisters from EventBus so that refresh events posted after the screen is destroyed no
     * longer reach this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
