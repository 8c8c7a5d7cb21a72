/*
 * Runs the chat screen for one conversation: a ChatKit message list, an input bar with emoji and
 * widget panels, and voice, image, video, lecture and share-card sending. onCreateView works out
 * the conversation from the chatName argument, or takes the first center room when there are no
 * arguments, then builds the action bar, input bar and adapter and registers on EventBus. Every
 * outgoing message ends in XmppConnection.sendMsg. Voice, image and video files are first uploaded
 * with FileUploader, and images and videos are also saved locally and echoed through a
 * MESSAGE_REFRESH_MESSAGE event, so they appear before the upload ends. Incoming changes arrive in
 * onMessageEvent, which reads ChatMsgDAO and edits the adapter, while older history pages in
 * through onLoadMore. message_type, tmpVideo and imgList are shared by dialogs, upload callbacks
 * and click handlers, so the order in which they are set matters.
 */
package com.elbelor.chat;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.util.MimeTypes;
import com.hjq.toast.Toaster;
import com.ixuea.android.downloader.callback.MyDownloadListener;
import com.ixuea.android.downloader.domain.DownloadInfo;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.elbelor.Const.ActivityManager;
import com.elbelor.Const.Const;
import com.elbelor.PictureSelector.GlideEngine;
import com.elbelor.PictureSelector.PicSelectorUtils;
import com.elbelor.R;
import com.elbelor.bljson.BlJSON;
import com.elbelor.bljson.BlModel;
import com.elbelor.chat.dao.ChatMsgDAO;
import com.elbelor.chat.dao.RoomDAO;
import com.elbelor.chat.holders.BolaawIncomingHappyMessageHolder;
import com.elbelor.chat.holders.BolaawIncomingImageMessageHolder;
import com.elbelor.chat.holders.BolaawIncomingLectureMessageHolder;
import com.elbelor.chat.holders.BolaawIncomingShareMessageHolder;
import com.elbelor.chat.holders.BolaawIncomingStoryMessageHolder;
import com.elbelor.chat.holders.BolaawIncomingTextMessageHolder;
import com.elbelor.chat.holders.BolaawIncomingVideoMessageHolder;
import com.elbelor.chat.holders.BolaawIncomingVoiceMessageHolder;
import com.elbelor.chat.holders.BolaawOutcomingHappyMessageHolder;
import com.elbelor.chat.holders.BolaawOutcomingImageMessageHolder;
import com.elbelor.chat.holders.BolaawOutcomingLectureMessageHolder;
import com.elbelor.chat.holders.BolaawOutcomingShareMessageHolder;
import com.elbelor.chat.holders.BolaawOutcomingStoryMessageHolder;
import com.elbelor.chat.holders.BolaawOutcomingTextMessageHolder;
import com.elbelor.chat.holders.BolaawOutcomingVideoMessageHolder;
import com.elbelor.chat.holders.BolaawOutcomingVoiceMessageHolder;
import com.elbelor.chat.model.ChatItem;
import com.elbelor.chat.model.Dialog;
import com.elbelor.chat.model.Room;
import com.elbelor.dkplayer.DKPlayerActivity;
import com.elbelor.dkplayer.VideoAdapter;
import com.elbelor.dkplayer.VideoDAO;
import com.elbelor.dkplayer.VideoInfo;
import com.elbelor.happy.HappyDAO;
import com.elbelor.happy.HappyValueItem;
import com.elbelor.happy.LoopView;
import com.elbelor.main.LoadingDialogUtils;
import com.elbelor.service.CalawaService;
import com.elbelor.story.PhotoViewerActivity;
import com.elbelor.story.StoryItem;
import com.elbelor.user.CheckPermission;
import com.elbelor.user.User;
import com.elbelor.user.UserDAO;
import com.elbelor.user.UserInfoActivity;
import com.elbelor.util.DateUtil;
import com.elbelor.util.Event;
import com.elbelor.util.FileUploader;
import com.elbelor.util.FileUtil;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.dialog.NiftyDialogBuilder;
import com.elbelor.util.PreferenceUtils;
import com.elbelor.util.Utils;
import com.elbelor.util.dialog.Effectstype;
import com.elbelor.xmpp.XmppConnection;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.messages.expression.ExpressionUtil;
import com.stfalcon.chatkit.messages.expression.ExpressionView;
import com.stfalcon.chatkit.messages.widget.GridItemClickListener;
import com.stfalcon.chatkit.messages.widget.GridItemLongClickListener;
import com.stfalcon.chatkit.messages.widget.GridViewPager;
import com.stfalcon.chatkit.messages.widget.Model;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the three input-bar buttons, for clicks and long clicks on
 * message views, and as the content checker passed to every custom message type. messagesAdapter
 * and imageLoader are inherited from BaseMessagesFragment, and initAdapter assigns
 * messagesAdapter.
 */
public class ChatFragment extends BaseMessagesFragment implements View.OnClickListener,
        MessagesListAdapter.OnMessageViewClickListener<ChatItem>,
        MessagesListAdapter.OnMessageLongClickListener<ChatItem>, MessageHolders.ContentChecker {

    private final String TAG = ChatFragment.class.getSimpleName();

    private User meUser;
    /**
     * Set only for one-to-one chats, from UserDAO by chatName. It is null for rooms, and also null
     * when no user row matches, a case initActionBar handles by showing the raw chatName.
     */
    private User chatUser;
    /**
     * 0 for a one-to-one chat, 1 for a group and 2 for a center room, as onCreateView derives it
     * from chatName. The value is copied onto image and video messages saved locally before
     * upload.
     */
    private int chatType;
    /**
     * Filled by initData from ChatManager. Its id replaces chatName, and its last message seeds
     * the list and both paging cursors.
     */
    private Dialog mDialog;
    /**
     * Room row for group and center chats. It stays null for one-to-one chats, and also when no
     * arguments are given and no center room exists.
     */
    private Room chatRoom;
    /**
     * Conversation id used for DAO queries, permission checks, preference keys and outgoing
     * messages. The substrings "center" and "group" in it decide the kind of chat, and initData
     * may replace it with the dialog's id.
     */
    private String chatName = "";
    private ImageButton back_btn;
    private TextView titleView;
    private LinearLayout input_box;
    private EditText input_msg_text;
    /**
     * Hold-to-record control shown in place of input_msg_text in voice mode. Its finished-record
     * callback uploads the clip and sends a type 8 message.
     */
    private RecordButton input_msg_voice;
    private ImageView input_exp_btn;
    private ImageView input_more_btn;
    private ImageView input_send_btn;
    /**
     * Holds the emoji panel at child 0 and the widget panel at child 1. Hiding it hides both
     * panels.
     */
    private ViewSwitcher mSwitcher;
    private LinearLayout expLayout,moreLayout;
    private ExpressionView expView;
    private GridViewPager mGridViewPager;
    /**
     * Order is fixed: index 0 is expLayout and index 1 is moreLayout. changeLayout compares by
     * identity against these two slots.
     */
    private ArrayList<LinearLayout> switcherList;

    private MessagesList messagesListView;
    private Activity mActivity;
    /**
     * Request codes passed with permission requests. onRequestPermissionsResult matches them to
     * reopen the album or the recorder.
     */
    private final int OPEN_ALBUM_REQUEST_CODE = 200;
    private final int PERMISSIONS_REQUEST_RECORD_CONTACTS = 301;
    private final int PERMISSIONS_REQUEST_STORAGE_CONTACTS = 302;
    /** The pause in ms before a failed upload is tried again, times the attempts made so far. */
    static final long UPLOAD_RETRY_DELAY = 5000;
    /**
     * Paging cursor for older history. It is passed to getMoreMessages and then moved to the
     * create time of the last row returned. It starts at the creation time so the first page
     * reaches back from now, unless initData moves it to the dialog's last message.
     */
    private Long lastLoadedDate = Const.getNowTime();
    /**
     * Cursor for newer messages: the create time of the newest message added at the start of the
     * list. loadNewsMessages queries from it and onMessageEvent advances it.
     */
    private Long firstLoadedDate = 0l;
    /**
     * True after focus made input_msg_text force the soft keyboard open. hideSoftInputView asks
     * the system to hide the keyboard only while this is true, then clears it.
     */
    private boolean isOpenInput = false;
    /**
     * Parallel arrays built by initWidget from the two lists, so index i of each describes the
     * same widget cell.
     */
    private String[] widget_titles;
    private String[] widget_icons;
    private List<String> widget_title_list;
    private List<String> widget_icon_list;
    /**
     * Preference key for the unsent draft. onCreateView appends chatName, so a chat named
     * "group12" stores its draft under "TEMP_MSG_group12" and drafts of different chats never mix.
     */
    private String TEMP_MSG = "TEMP_MSG_";
    /**
     * Toggle flags for the emoji and widget buttons. A second tap while a flag is true hides the
     * panels, and hideSwitcher clears both flags.
     */
    private boolean expClicked = false;
    private boolean moreClicked = false;
    /**
     * Voice playback state shared by voicePlayer and its MediaPlayer callbacks. playing_path holds
     * the relative path of the clip that last reached onPrepared, and anim is the play-button
     * animation being driven.
     */
    private MediaPlayer mPlayer = null;
    private boolean isPause = false;
    private boolean isPlaying = false;
    private String playing_path = "";
    private AnimationDrawable anim = null;

    /**
     * Last share dialog built by showDialog. shareSucc and the cancel button dismiss it.
     */
    private NiftyDialogBuilder dialogBuilder;
    /**
     * Not assigned here: download progress in the lecture list is drawn through each
     * VideoAdapter.ViewHolder's own views.
     */
    private ColorfulRingProgressView circleProgress;
    private TextView tvPercent;
    private VideoAdapter videoAdapter;
    /**
     * Latest stored happy values, loaded by initDialogView when the happy dialog opens. It is null
     * when the user has none, and the share button then shows a toast.
     */
    private HappyValueItem happyItem;

    /**
     * msg of each type 7 message in the order it was loaded: first the dialog's last message, then
     * older pages and newer arrivals. The image click handler copies and reverses it to feed the
     * photo viewer.
     */
    private List<String> imgList = new ArrayList<>();
    /**
     * Type of media currently being picked or sent: 7 image, 24 video, 25 lecture. The widget
     * grid, the lecture dialog and uploadMedia set it, and openAlbum, sendVideoMsg and upLoadFile
     * read it, so it must be set before the album opens.
     */
    private int message_type = 1;

    /**
     * Lectures from VideoDAO shown in the lecture dialog's list. Its indices match
     * videoAdapter.states when the send button scans for a checked row.
     */
    private List<VideoInfo> lecture_list = new ArrayList<>();
    /**
     * Video being prepared for sending. uploadMedia fills paths and duration after a video is
     * picked, and the lecture dialog either replaces it with a checked list row or adds a title
     * and limit time.
     */
    private VideoInfo tmpVideo;
    /**
     * Spinner position in the lecture dialog: 0 picks from the lecture list, 1 uploads a local
     * video.
     */
    private int lecture_selected = 0;
    /**
     * Effective-time spinner values. Each spinner's position equals its number, so position 5 on
     * sp_hour means 5 hours.
     */
    private int day = 0;
    private int hour = 0;
    private int minute = 0;
    /**
     * Views of the most recently opened lecture dialog. uploadMedia draws the chosen video's first
     * frame into iv_lecture_img when message_type is 25.
     */
    private ImageView iv_lecture_img,iv_lecture_play;
    private AlertDialog.Builder builder;

    /**
     * Temporary compressed or cropped files made by the picture selector. After a successful
     * upload in upLoadFile they are handed to ImageUtils.delSelectorCacheFiles.
     */
    private List<String> cacheMedias = new ArrayList<>();

    /**
     * Widget lists are created here because initWidget appends to them and initWidgetData then
     * reads them as arrays.
     */
    public ChatFragment() {
        widget_title_list = new ArrayList<>();
        widget_icon_list = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Pairs with unregister in onDestroyView. onMessageEvent starts receiving refresh, update
        // and delete events from here on.
        EventBus.getDefault().register(this);

        mActivity = getActivity();
        meUser = UserDAO.getInstance().getUserByUsername(Utils.getUsername());
        View view = inflater.inflate(R.layout.chat_fragment, container, false);
        Bundle args = getArguments();
        // 获取聊天名称
        if (getArguments() == null) {
            // When no center room exists, chatName stays "" and chatRoom stays null. initView then
            // hides the input bar and initData skips the dialog lookup.
            List<Room> roomList = RoomDAO.getInstance().getAllCenterRooms(Utils.getUsername());
            if (roomList.size()>0) {
                chatRoom = roomList.get(0);
                chatName = chatRoom.roomName;
                chatType = chatRoom.chatType;
            }
        } else {
            chatName = args.getString("chatName", "");
            // "center" is tested before "group", so a name that contains both is treated as a
            // center room with chatType 2.
            if (chatName.contains("center")) {
                chatRoom = RoomDAO.getInstance().getRoom(chatName,Utils.getUsername());
                chatType = 2;
                // Opening a center room marks its stored messages read straight away. Group and
                // one-to-one chats are marked read as messages arrive, in onMessageEvent.
                ChatMsgDAO.getInstance().setRead(chatName);
            } else if (chatName.contains("group")) {
                chatRoom = RoomDAO.getInstance().getRoom(chatName,Utils.getUsername());
                chatType = 1;
            } else {
                chatUser = UserDAO.getInstance().getUserByUsername(chatName);
                chatType = 0;
            }
        }

        // Must run before initView, which reads the saved draft under this key, and before the
        // TextWatcher starts writing to it.
        TEMP_MSG += chatName;
        initActionBar();

        // initView must come before initData: initView calls initAdapter, which creates
        // messagesAdapter, and initData adds the first message to it.
        initView(view);
        initData();

        return view;
    }

    /**
     * Wires the custom view of the host activity's support action bar: back finishes the activity,
     * the title shows the room nickname or the peer's nickname, and the right button opens room
     * info or the peer's profile. The host must be an AppCompatActivity whose bar has a custom
     * view with left_btn1, title and right_btn1.
     */
    private void initActionBar(){
        ActionBar mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        back_btn = mActionBar.getCustomView().findViewById(R.id.left_btn1);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        titleView = mActionBar.getCustomView().findViewById(R.id.title);
        ImageButton right_btn = mActionBar.getCustomView().findViewById(R.id.right_btn1);
        // Group and center chats show the room nickname from chatRoom, so chatRoom must have been
        // found for these names.
        if (chatName.contains("group") || chatName.contains("center")) {
            titleView.setText(chatRoom.nickname);
            back_btn.setVisibility(View.VISIBLE);
            right_btn.setBackgroundResource(R.drawable.icon_group);
            right_btn.setVisibility(View.VISIBLE);

            right_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(),RoomInfoActivity.class);
                    intent.putExtra("chatName",chatName);
                    startActivity(intent);
                }
            });
        } else {
            titleView.setText(chatUser == null ? chatName : chatUser.nickname);
            back_btn.setVisibility(View.VISIBLE);
            // Without a user row the right button keeps its layout defaults and gets no click
            // handler.
            if (chatUser == null) return;

            // The icon is colored when any of nine profile sections may be seen, or chatting is
            // allowed. The same test is run again inside the click handler, so opening the profile
            // follows the permissions at click time, not at creation time.
            if (CheckPermission.checkCanSee(chatName,chatUser.username,"info")
                    || CheckPermission.checkCanSee(chatName,chatUser.username,"story")
                    || CheckPermission.checkCanSee(chatName,chatUser.username,"happy")
                    || CheckPermission.checkCanSee(chatName,chatUser.username,"goal")
                    || CheckPermission.checkCanSee(chatName,chatUser.username,"strategy")
                    || CheckPermission.checkCanSee(chatName,chatUser.username,"abo12")
                    || CheckPermission.checkCanSee(chatName,chatUser.username,"result")
                    || CheckPermission.checkCanSee(chatName,chatUser.username,"todo")
                    || CheckPermission.checkCanSee(chatName,chatUser.username,"wisdom")
                    || CheckPermission.checkCanChat(chatUser.username)) {
                right_btn.setBackgroundResource(R.drawable.icon_singer);
            } else {
                right_btn.setBackgroundResource(R.drawable.icon_singer_grey);
            }
            right_btn.setVisibility(View.VISIBLE);
            right_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CheckPermission.checkCanSee(chatName,chatUser.username,"info")
                            || CheckPermission.checkCanSee(chatName,chatUser.username,"story")
                            || CheckPermission.checkCanSee(chatName,chatUser.username,"happy")
                            || CheckPermission.checkCanSee(chatName,chatUser.username,"goal")
                            || CheckPermission.checkCanSee(chatName,chatUser.username,"strategy")
                            || CheckPermission.checkCanSee(chatName,chatUser.username,"abo12")
                            || CheckPermission.checkCanSee(chatName,chatUser.username,"result")
                            || CheckPermission.checkCanSee(chatName,chatUser.username,"todo")
                            || CheckPermission.checkCanSee(chatName,chatUser.username,"wisdom")
                            || CheckPermission.checkCanChat(chatUser.username)) {
                        Intent intent = new Intent(getContext(),UserInfoActivity.class);
                        intent.putExtra("chatName",chatName);
                        intent.putExtra("username",chatUser.username);
                        startActivity(intent);
                    } else {
                        Toaster.show(R.string.chat_restricted_permissions);
                    }
                }
            });
        }
    }

    /**
     * Builds the input bar and panels around the message list. Call order inside matters:
     * initWidget must fill the widget arrays before mGridViewPager.init reads them through
     * initWidgetData, and initAdapter must run before initData adds messages.
     */
    private void initView(View view) {

        // 聊天信息内容
        messagesListView = (MessagesList) view.findViewById(R.id.messagesList);
        initWidget();
        initAdapter();
        switcherList = new ArrayList<>();

        // 底部输入框
        input_box = (LinearLayout) view.findViewById(R.id.input_box);
        // 底部输入框隐藏显示判断
        if (chatName.isEmpty() || chatName.contains("center")) {
            input_box.setVisibility(View.GONE);
        } else {
            input_box.setVisibility(View.VISIBLE);
        }

        // 表情按钮
        input_exp_btn = (ImageView) view.findViewById(R.id.input_exp_btn);
        input_exp_btn.setOnClickListener(this);

        // 更多按钮
        input_more_btn = (ImageView) view.findViewById(R.id.input_more_btn);
        input_more_btn.setOnClickListener(this);

        // 发送按钮
        input_send_btn = (ImageView) view.findViewById(R.id.input_send_btn);
        input_send_btn.setOnClickListener(this);

        // Icons turn grey when chatting is not allowed. The buttons still receive clicks, and
        // onClick answers them with a toast.
        if (CheckPermission.checkCanChat(chatName)) {
            input_exp_btn.setImageResource(R.drawable.ic_input_smile);
            input_more_btn.setImageResource(R.drawable.ic_input_more);
            input_send_btn.setImageResource(R.drawable.ic_input_voice);
        } else {
            input_exp_btn.setImageResource(R.drawable.ic_input_smile_grey);
            input_more_btn.setImageResource(R.drawable.ic_input_more_grey);
            input_send_btn.setImageResource(R.drawable.ic_input_voice_grey);
        }

        input_msg_text = (EditText) view.findViewById(R.id.input_msg_text);
        // Restores the unsent draft for this chat. ExpressionUtil.getText turns the stored text
        // into a spannable, so expression codes in the draft show as images again.
        String tmp_msg = PreferenceUtils.getInstance(mActivity).getPrefString(TEMP_MSG,"");
        if (!tmp_msg.isEmpty()) {
            SpannableString str = ExpressionUtil.getText(mActivity,tmp_msg);
            input_msg_text.setText(str);
        }

        input_msg_voice = (RecordButton) view.findViewById(R.id.input_msg_voice);

        mGridViewPager = (GridViewPager) view.findViewById(R.id.mGridViewPager);
        expView = (ExpressionView) view.findViewById(R.id.expView);
        expView.setEditText(input_msg_text);
        expView.setNoGif();
        mSwitcher = (ViewSwitcher) view.findViewById(R.id.viewswitch);
        expLayout = (LinearLayout) view.findViewById(R.id.expLayout);
        moreLayout = (LinearLayout) view.findViewById(R.id.moreLayout);
        switcherList.add(expLayout);
        switcherList.add(moreLayout);

        // Widget cell clicks are dispatched by comparing widget_icon_list at the clicked position
        // with fixed icon names. The names must stay in step with those added in initWidget.
        mGridViewPager.setPageSize(10)
                .setGridItemClickListener(new GridItemClickListener() {
                    @Override
                    public void click(int pos, int position, String s) {

                        if (widget_icon_list.get(position).equals("img48")) {
                            // With storage permission already granted the album opens at once for
                            // images (type 7). Otherwise the user gets either a rationale toast or
                            // a permission request, whose result onRequestPermissionsResult turns
                            // into openAlbum.
                            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) { // 判断是否允许过SD卡访问权限
                                // 如果没有获取权限 判断本次操作系统调用时拒绝过权限申请
                                if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    // 给出特定提示，引导用户授权
                                    Toast.makeText(mActivity,getResources().getString(R.string.app_storage_permission),Toast.LENGTH_SHORT).show();
                                } else {
                                    // 直接申请权限
                                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_STORAGE_CONTACTS);
                                }
                            } else {
                                message_type = 7;
                                openAlbum();
                            }
                        }

                        if (widget_icon_list.get(position).equals("happy48")) {
                            shareHappy();
                        }

                        // Each share widget passes its message code to chatShare. initAdapter
                        // registers the same codes (15, 18, 19, 20, 21, 22, 26, 27) with the share
                        // holders, so a new card needs both places changed.
                        if (widget_icon_list.get(position).equals("sport48")) {
                            chatShare((short) 15);
                        }

                        if (widget_icon_list.get(position).equals("family48")) {
                            chatShare((short) 18);
                        }

                        if (widget_icon_list.get(position).equals("water48")) {
                            chatShare((short) 19);
                        }

                        if (widget_icon_list.get(position).equals("earth48")) {
                            chatShare((short) 20);
                        }

                        if (widget_icon_list.get(position).equals("space48")) {
                            chatShare((short) 21);
                        }
                        if (widget_icon_list.get(position).equals("learn48")) {
                            chatShare((short) 22);
                        }
                        if (widget_icon_list.get(position).equals("quiet48")) {
                            chatShare((short) 26);
                        }
                        if (widget_icon_list.get(position).equals("meditation48")) {
                            chatShare((short) 27);
                        }
                        if (widget_icon_list.get(position).equals("voice48")) {
                        }
                        if (widget_icon_list.get(position).equals("goal48")) {
                        }
                        if (widget_icon_list.get(position).equals("todo48")) {
                        }
                        if (widget_icon_list.get(position).equals("sendfile48")) {
                        }
                        if (widget_icon_list.get(position).equals("story48")) {
                        }
                        if (widget_icon_list.get(position).equals("lecture48")) {
                            // Tests the same permission as initWidget, which adds the lecture cell
                            // only when it holds.
                            if (CheckPermission.checkCanSend(25)) {
                                showLectureDialog(25);
                            } else {
                                Toaster.show(R.string.chat_restricted_permissions);
                            }
                        }
                    }
                })
                .setGridItemLongClickListener(new GridItemLongClickListener() {
                    @Override
                    public void click(int pos, int position, String s) {

                    }
                })
                .init(initWidgetData());
        // Gaining focus closes both panels and forces the keyboard open, setting isOpenInput so
        // hideSoftInputView knows to close it. Losing focus closes the keyboard.
        input_msg_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    moreLayout.setVisibility(View.GONE);
                    hideSwitcher();

                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(input_msg_text,InputMethodManager.SHOW_FORCED);
                    isOpenInput = true;
                }else{
                    hideSoftInputView();
                }
            }
        });
        input_msg_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                // An empty box shows the voice icon, because the send button then switches to
                // voice mode in onClick. Any text shows the send icon.
                if(TextUtils.isEmpty(text)){
                    if (CheckPermission.checkCanChat(chatName)) {
                        input_send_btn.setImageResource(R.drawable.ic_input_voice);
                    } else {
                        input_send_btn.setImageResource(R.drawable.ic_input_voice_grey);
                    }
                }else{
                    // Without chat permission any typed text is wiped. The wipe fires this watcher
                    // again with empty text, which sets the grey voice icon, and the return keeps
                    // the send icon from showing.
                    if (!CheckPermission.checkCanChat(chatName)) {
                        input_msg_text.setText("");
                        return;
                    }
                    input_send_btn.setImageResource(R.drawable.ic_input_send);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Saves the draft on every change. Clearing the box after sending also stores an
                // empty draft under TEMP_MSG.
                PreferenceUtils.getInstance(mActivity).setPrefString(TEMP_MSG,editable.toString());
            }
        });

        input_msg_voice.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(final String audioPath, final String duration) {

                // Uploads the recorded clip with type "voice" and its duration. On success the
                // server's content path and duration are joined with BlJSON.MARK into the body of
                // a type 8 message, which voicePlayer later splits back apart. A failed upload is
                // only logged.
                List<String> files = new ArrayList<>();
                files.add(audioPath);
                Map<String,String> map = new HashMap<>();
                map.put("username",Utils.getUsername());
                map.put("type","voice");
                map.put("duration",duration);
                new FileUploader().uploadFile(map, files, new FileUploader.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.i(TAG,"=========上传成功===response:" + response);
                        BlJSON js = new BlJSON(response);
                        boolean ok = js.getBoolean("result");
                        String content = js.getStr("content") + BlJSON.MARK + js.getStr("duration");
                        if (ok) {
                            ChatItem item = new ChatItem();
                            item.chatName = chatName;
                            item.msg = content;
                            item.msgType = 8;
                            XmppConnection.getInstance().sendMsg(mActivity, item);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        Log.i(TAG,"=========上传失败==error:" + error);
                    }
                });

            }
        });

    }

    @Override
    public void onClick(View view) {
        if (!CheckPermission.checkCanChat(chatName)) {
            Toaster.show(R.string.chat_restricted_permissions_or_system_close_speak);
            return;
        }
        int id = view.getId();
        if (id == R.id.input_send_btn) {//聊天
            // With an empty box the send button toggles voice mode. If the text box is hidden,
            // voice mode is on and the tap goes back to text. Otherwise recording needs
            // RECORD_AUDIO: a granted permission opens the recorder at once, and a missing one
            // either shows a rationale toast or requests it, with openRecordBtn called from
            // onRequestPermissionsResult.
            if (input_msg_text.getText().toString().isEmpty()) {

                // 判断是否获取录音权限
                if (input_msg_text.getVisibility() != View.VISIBLE) {
                    input_msg_text.setVisibility(View.VISIBLE);
                    input_msg_voice.setVisibility(View.GONE);
                    input_send_btn.setImageResource(R.drawable.ic_input_voice);
                } else {
                    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) { // 判断是否允许过录音权限
                        // 如果没有获取权限 判断本次操作系统调用时拒绝过权限申请
                        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.RECORD_AUDIO)) {
                            // 给出特定提示，引导用户授权
                            Toast.makeText(mActivity,getResources().getString(R.string.app_record_permission),Toast.LENGTH_SHORT).show();
                        } else {
                            // 直接申请权限
                            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_RECORD_CONTACTS);
                        }
                    } else {
                        openRecordBtn();
                    }
                }

            } else {
                // Text is sent as type 1. The box and the stored draft are both cleared so the
                // draft is not restored the next time the chat opens.
                ChatItem item = new ChatItem();
                item.chatName = chatName;
                item.msg = input_msg_text.getText().toString();
                item.msgType = 1;
                XmppConnection.getInstance().sendMsg(mActivity, item);
                input_msg_text.setText("");
                PreferenceUtils.getInstance(mActivity).setPrefString(TEMP_MSG,"");
                hideSwitcher();
            }
        } else if (id == R.id.input_exp_btn) {//表情
            // A second tap on an open panel closes it. Opening one first leaves voice mode and
            // closes the keyboard, so the panel and keyboard never share the screen, and it flips
            // both flags so the other button's next tap opens rather than closes.
            if (expClicked) {
                hideSwitcher();
            } else {
                input_msg_text.setVisibility(View.VISIBLE);
                input_msg_voice.setVisibility(View.GONE);
                input_send_btn.setImageResource(R.drawable.ic_input_voice);
                hideSoftInputView();
                showExpLayout();
                expClicked = true;
                moreClicked = false;
            }
        } else if (id == R.id.input_more_btn) {//更多
            if (moreClicked) {
                hideSwitcher();
            } else {
                input_msg_text.setVisibility(View.VISIBLE);
                input_msg_voice.setVisibility(View.GONE);
                input_send_btn.setImageResource(R.drawable.ic_input_voice);
                hideSoftInputView();
                showMoreLayout();
                moreClicked = true;
                expClicked = false;
            }
        }
    }

    //打开录音
    private void openRecordBtn() {
        input_msg_text.setVisibility(View.GONE);
        input_msg_voice.setVisibility(View.VISIBLE);
        input_send_btn.setImageResource(R.drawable.ic_input_key);
        hideSwitcher();
    }

    //打开相册
    private void openAlbum() {
        int type = SelectMimeType.ofImage();
        if (CheckPermission.checkCanSend(24))
            type = SelectMimeType.ofAll();
        if (message_type == 25)
            type = SelectMimeType.ofVideo();
        // 进入相册
        PictureSelector.create(this)
            .openGallery(type)
            .setSelectorUIStyle(PicSelectorUtils.getSelectorStyle())
            .setImageEngine(GlideEngine.createGlideEngine())// 图片加载引擎
            .setMinSelectNum(1)// 最小选择数量
            .setMaxSelectNum(1)// 最大图片选择数量
            .setImageSpanCount(3)// 每行显示个数
            .isSelectZoomAnim(true)// 图片列表点击 缩放效果
            .setCompressEngine(new PicSelectorUtils.ImageFileCompressEngine())
            /** 裁剪功能需要配置以下功能 **/
            .setEditMediaInterceptListener(new PicSelectorUtils.MeOnMediaEditInterceptListener(PicSelectorUtils.getSandboxPath(),
                PicSelectorUtils.buildOptions()))
            .forResult(new OnResultCallbackListener<LocalMedia>() {
                @Override
                public void onResult(ArrayList<LocalMedia> result) {
                    for (int i = 0; i < result.size(); i++) {
                        // 上传到服务器
                        uploadMedia(result);
                    }
                }
                @Override
                public void onCancel() {
                }
            });
    }

    /**
     * Handles media returned by the picker. Each item's path is resolved (content: URIs through
     * ImageUtils.getRealPathFromURI) and its temporary compressed or cropped copies are remembered
     * for deletion. An image is saved and shown locally, then uploaded. A video gets a first-frame
     * thumbnail and is either previewed in the lecture dialog or sent at once.
     */
    private void uploadMedia(List<LocalMedia> result) {
        hideSwitcher();
        Map<String,String> map = new HashMap<>();
        List<String> files = new ArrayList<>();
        for (int i=0;i<result.size();i++) {
            LocalMedia ml = result.get(i);
            boolean isImg = MimeTypes.isImage(ml.getMimeType());
            String tmp_img_path = ml.getAvailablePath();
            if (tmp_img_path.contains("content:")) {
                tmp_img_path = ImageUtils.getRealPathFromURI(tmp_img_path);
            }
            // 通过media.isCut() 或 media.isCompressed() 都能判断是否执行了 裁剪/压缩 功能
            if (ml.isCompressed() && !ml.getAvailablePath().equals(ml.getRealPath())) { // 压缩后要删除的缓存
                cacheMedias.add(ml.getCompressPath());
            }
            if (ml.isCut() && !ml.getAvailablePath().equals(ml.getRealPath())) { // 裁剪后要删除的缓存
                cacheMedias.add(ml.getSandboxPath());
            }
            // The image is shown at once with the local file path as msg and the current time in
            // ms as message_id. The same id goes to the server as offline_id, and upLoadFile
            // reuses it on the confirmed message, so the local row is matched rather than
            // duplicated.
            if (isImg) {
                map.put("type","img");
                message_type = 7;
                files.add(tmp_img_path);

                // 显示到聊天窗口
                ChatItem item = new ChatItem();
                long now = Const.getNowTime();
                item.message_id = now + "";
                item.chatName = chatName;
                item.sender = Utils.getUsername();
                item.msg = tmp_img_path;
                item.msgType = message_type;
                item.whos = Utils.getUsername();
                item.state = 2;
                item.chatType = chatType;
                item.create_time = now;
                item.edit_time = now;

                // 保存聊天信息到本地库
                ChatMsgDAO.getInstance().saveChatMsg(item);

                // 显示聊天信息到聊天窗口
                Event eventMsg = new Event();
                eventMsg.action = Const.MESSAGE_REFRESH_MESSAGE;
                eventMsg.data = com.alibaba.fastjson.JSON.toJSONString(item);
                EventBus.getDefault().post(eventMsg);

                // 更新到服务器
                map.put("offline_id",item.message_id);
                upLoadFile(files,map);
            }

            // For a video, the first frame is written to a new file under the lecture or video
            // cache folder, chosen by message_type. Both paths and the DateUtil.secondToMinute
            // duration go into a fresh tmpVideo.
            if (MimeTypes.isVideo(ml.getMimeType())) {
                tmpVideo = new VideoInfo();
                String runtime = DateUtil.secondToMinute(ml.getDuration());

                // 截图
                String img_tmp_path;
                if (message_type == 25) {
                    img_tmp_path = ImageUtils.getCachePath() + "/lecture/" + ImageUtils.getImageName();
                } else {
                    img_tmp_path = ImageUtils.getCachePath() + "/video/" + ImageUtils.getImageName();
                }

                // 取第一帧图片
                ImageUtils.getVideoFristImg(tmp_img_path, img_tmp_path);
                tmpVideo.img_path = img_tmp_path;
                tmpVideo.video_path = tmp_img_path;
                tmpVideo.duration = runtime;

                // 显示到聊天窗口
                if ((message_type == 25)) {
                    Glide.with(mActivity).load(img_tmp_path).into(iv_lecture_img);
                    iv_lecture_play.setVisibility(View.VISIBLE);
                } else {
                    message_type = 24;
                    sendVideoMsg();
                }
            }
        }
    }

    /**
     * Opens a dialog of the user's latest happy values and, on share, sends them as a type 3
     * message. initDialogView runs first because it loads happyItem, which the share button reads.
     */
    private void shareHappy() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_chat_share_happy,null);
        initDialogView(view);
        showDialog(getResources().getString(R.string.abo_happy_happy_ratio), view, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the nine values with "-" in a fixed order: meaning, efficiency, value,
                // person, family, friend, help, money, hobby. Values 5,6,7,8,4,3,2,1,9 give
                // "5-6-7-8-4-3-2-1-9". With no stored item the builder stays empty and a toast is
                // shown instead.
                StringBuilder sb = new StringBuilder();
                if (happyItem!=null) {
                    sb.append(happyItem.meaning + "-");
                    sb.append(happyItem.efficiency + "-");
                    sb.append(happyItem.value + "-");
                    sb.append(happyItem.person + "-");
                    sb.append(happyItem.family + "-");
                    sb.append(happyItem.friend + "-");
                    sb.append(happyItem.help + "-");
                    sb.append(happyItem.money + "-");
                    sb.append(happyItem.hobby);
                }

                if (Utils.isEmpty(sb)) {
                    Toaster.show(R.string.abo_happy_have_no_happy);
                } else {
                    ChatItem item = new ChatItem();
                    item.chatName = chatName;
                    item.msg = sb.toString();
                    item.msgType = 3;
                    XmppConnection.getInstance().sendMsg(mActivity, item);
                    shareSucc();
                }
            }
        });
    }

    /**
     * Builds a share card for one message code. The code picks the dialog title, a fixed text and
     * an image, and the share button sends that text as the message body with the code as msgType.
     * A code outside the eight cases gets an empty title and body.
     */
    private void chatShare(final short msg_type) {
        String title = "";
        String content = "";
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_chat_share,null);
        ImageView img = view.findViewById(R.id.iv_share_img);
        TextView tv_content = view.findViewById(R.id.tv_share_content);
        switch (msg_type) {
            case 15:
                title = getResources().getString(R.string.chat_dialog_sport);
                content = getResources().getString(R.string.chat_share_finish_sport);
                tv_content.setText(content);
                img.setImageResource(R.mipmap.share_sport);
                break;
            case 18:
                title = getResources().getString(R.string.chat_dialog_family);
                content = getResources().getString(R.string.chat_share_love_family);
                tv_content.setText(content);
                img.setImageResource(R.mipmap.share_family);
                break;
            case 19:
                title = getResources().getString(R.string.chat_dialog_water);
                content = getResources().getString(R.string.chat_share_love_water);
                tv_content.setText(content);
                img.setImageResource(R.mipmap.share_water);
                break;
            case 20:
                title = getResources().getString(R.string.chat_dialog_earth);
                content = getResources().getString(R.string.chat_share_care_earth);
                tv_content.setText(content);
                img.setImageResource(R.mipmap.share_earth);
                break;
            case 21:
                title = getResources().getString(R.string.chat_dialog_space);
                content = getResources().getString(R.string.chat_share_develo_space);
                tv_content.setText(content);
                img.setImageResource(R.mipmap.share_space);
                break;
            case 22:
                title = getResources().getString(R.string.chat_dialog_learn);
                content = getResources().getString(R.string.chat_share_learn_60minutes);
                tv_content.setText(content);
                img.setImageResource(R.mipmap.share_learn);
                break;
            case 26:
                title = getResources().getString(R.string.chat_dialog_quiet);
                content = getResources().getString(R.string.chat_share_quiet_time);
                tv_content.setText(content);
                img.setImageResource(R.mipmap.share_quiet);
                break;
            case 27:
                title = getResources().getString(R.string.chat_dialog_meditation);
                content = getResources().getString(R.string.chat_share_meditation);
                tv_content.setText(content);
                img.setImageResource(R.mipmap.share_meditation);
                break;
            default:
                tv_content.setText(content);
                break;
        }

        // Copied to a final local so the share listener below can capture it.
        final String finalContent = content;

        showDialog(title, view, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatItem item = new ChatItem();
                item.chatName = chatName;
                item.msg = finalContent;
                item.msgType = msg_type;
                XmppConnection.getInstance().sendMsg(mActivity, item);
                shareSucc();
            }
        });
    }

    /**
     * Shows a slide-in dialog holding the given view and keeps the builder in dialogBuilder so
     * shareSucc can close it later. With showBtn the first button dismisses and the second runs
     * positiveListener. Without showBtn no buttons are set.
     */
    public void showDialog(String title, View view, boolean showBtn, View.OnClickListener positiveListener) {

        dialogBuilder = NiftyDialogBuilder.getInstance(mActivity);
        dialogBuilder
                .withTitle(title)
                .withTitleColor("#FFFFFF")
                .withDividerColor("#11000000")
                .withMessageColor("#FFFFFF")
                .withEffect(Effectstype.SlideBottom)
                .withDuration(300)
                .setCustomView(view,mActivity);

        if (showBtn) {

            dialogBuilder.withButton1Text(getResources().getString(R.string.cancel))
                    .withButton2Text(getResources().getString(R.string.chat_share_share_btn))
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                        }
                    })
                    .setButton2Click(positiveListener);

        }

        dialogBuilder.show();
    }

    /**
     * Called after a share is sent: closes the share dialog, hides the panel area and confirms
     * with a toast.
     */
    protected void shareSucc() {
        dialogBuilder.dismiss();
        mSwitcher.setVisibility(View.GONE);

        Toaster.show(R.string.chat_share_share_successful);
    }

    /**
     * Loads the latest happy values into happyItem and fills nine ring views with them, each with
     * its label and color. With no stored values it returns early, leaving the rings unset and
     * happyItem null for the share button to detect.
     */
    private void initDialogView(View view) {

        LoopView loopView_test_meaning = (LoopView) view.findViewById(R.id.loop_test_meaning);
        LoopView loopView_test_efficiency = (LoopView) view.findViewById(R.id.loop_test_efficiency);
        LoopView loopView_test_happy = (LoopView) view.findViewById(R.id.loop_test_happy);
        LoopView loopView_test_family = (LoopView) view.findViewById(R.id.loop_test_family);
        LoopView loopView_test_friend = (LoopView) view.findViewById(R.id.loop_test_friend);
        LoopView loopView_test_help = (LoopView) view.findViewById(R.id.loop_test_help);
        LoopView loopView_test_person = (LoopView) view.findViewById(R.id.loop_test_person);
        LoopView loopView_test_money = (LoopView) view.findViewById(R.id.loop_test_money);
        LoopView loopView_test_hobby = (LoopView) view.findViewById(R.id.loop_test_hobby);

        happyItem = HappyDAO.getInstance().getLastHappyItem(Utils.getUsername());
        if (happyItem == null) return;

        loopView_test_meaning.setText(happyItem.meaning);
        loopView_test_efficiency.setText(happyItem.efficiency);
        loopView_test_happy.setText(happyItem.value);
        loopView_test_person.setText(happyItem.person);
        loopView_test_family.setText(happyItem.family);
        loopView_test_friend.setText(happyItem.friend);
        loopView_test_help.setText(happyItem.help);
        loopView_test_money.setText(happyItem.money);
        loopView_test_hobby.setText(happyItem.hobby);

        loopView_test_meaning.setcolor(Color.RED);
        loopView_test_meaning.setstring(getResources().getString(R.string.abo_happy_meaning_ratio));
        loopView_test_meaning.invalidate();
        loopView_test_efficiency.setcolor(Color.YELLOW);
        loopView_test_efficiency.setstring(getResources().getString(R.string.abo_happy_efficiency_ratio));
        loopView_test_efficiency.invalidate();
        loopView_test_happy.setcolor(Color.parseColor("#ff00ff00"));
        loopView_test_happy.setstring(getResources().getString(R.string.abo_happy_happy_ratio));
        loopView_test_happy.invalidate();
        loopView_test_person.setcolor(Color.BLUE);
        loopView_test_person.setstring(getResources().getString(R.string.abo_happy_person_ratio));
        loopView_test_person.invalidate();
        loopView_test_family.setcolor(Color.BLUE);
        loopView_test_family.setstring(getResources().getString(R.string.abo_happy_family_ratio));
        loopView_test_family.invalidate();
        loopView_test_friend.setcolor(Color.BLUE);
        loopView_test_friend.setstring(getResources().getString(R.string.abo_happy_friend_ratio));
        loopView_test_friend.invalidate();
        loopView_test_help.setcolor(Color.BLUE);
        loopView_test_help.setstring(getResources().getString(R.string.abo_happy_help_ratio));
        loopView_test_help.invalidate();
        loopView_test_money.setcolor(Color.BLUE);
        loopView_test_money.setstring(getResources().getString(R.string.abo_happy_money_ratio));
        loopView_test_money.invalidate();
        loopView_test_hobby.setcolor(Color.BLUE);
        loopView_test_hobby.setstring(getResources().getString(R.string.abo_happy_hobby_ratio));
        loopView_test_hobby.invalidate();
    }

    /**
     * 底部菜单转换
     * @param ll
     */
    private void changeLayout(LinearLayout ll) {
        input_msg_text.clearFocus();
        if(mSwitcher.getVisibility() == View.VISIBLE){
            if(ll.getVisibility() == View.VISIBLE){
                mSwitcher.setVisibility(View.GONE);
                hideOtherLayout();
            }else{
                hideOtherLayout();
                ll.setVisibility(View.VISIBLE);
            }
        }else{
            hideOtherLayout();
            ll.setVisibility(View.VISIBLE);
            mSwitcher.setVisibility(View.VISIBLE);
            if(switcherList.get(0) == ll)
                mSwitcher.setDisplayedChild(0);
            if(switcherList.get(1) == ll)
                mSwitcher.setDisplayedChild(1);
        }
    }

    /**
     * Shows the emoji panel inside the switcher and hides the widget panel, so only one is visible
     * at a time.
     */
    private void showExpLayout() {
        moreLayout.setVisibility(View.GONE);
        mSwitcher.setVisibility(View.VISIBLE);
        expLayout.setVisibility(View.VISIBLE);
    }

    private void showMoreLayout() {
        expLayout.setVisibility(View.GONE);
        mSwitcher.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 底部菜单隐藏
     */
    private void hideSwitcher(){
        mSwitcher.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
        expLayout.setVisibility(View.GONE);
        expClicked = false;
        moreClicked = false;
    }

    public void hideOtherLayout() {
        moreLayout.setVisibility(View.GONE);
        expLayout.setVisibility(View.GONE);
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (isOpenInput) {
            manager.hideSoftInputFromWindow(input_msg_text.getWindowToken(), 0);
            isOpenInput = false;
        }
    }

    /**
     * 初始化widget数据
     */
    private void initWidget() {

        widget_title_list.add(Utils.getString(R.string.chat_widget_pictures));
        widget_title_list.add(Utils.getString(R.string.chat_widget_happy_value));
        widget_title_list.add(Utils.getString(R.string.chat_widget_sport));
        widget_title_list.add(Utils.getString(R.string.chat_widget_family));
        widget_title_list.add(Utils.getString(R.string.chat_widget_water));
        widget_title_list.add(Utils.getString(R.string.chat_widget_earth));
        widget_title_list.add(Utils.getString(R.string.chat_widget_space));
        widget_title_list.add(Utils.getString(R.string.chat_widget_learn));
        widget_title_list.add(Utils.getString(R.string.chat_widget_quiet));
        widget_title_list.add(Utils.getString(R.string.chat_widget_meditation));
        if (CheckPermission.checkCanSend(25)) {
            widget_title_list.add(Utils.getString(R.string.chat_widget_lecture));
        }

        widget_icon_list.add("img48");
        widget_icon_list.add("happy48");
        widget_icon_list.add("sport48");
        widget_icon_list.add("family48");
        widget_icon_list.add("water48");
        widget_icon_list.add("earth48");
        widget_icon_list.add("space48");
        widget_icon_list.add("learn48");
        widget_icon_list.add("quiet48");
        widget_icon_list.add("meditation48");
        if (CheckPermission.checkCanSend(25)) {
            widget_icon_list.add("lecture48");
        }
        widget_titles = Utils.ListToArr(widget_title_list);
        widget_icons = Utils.ListToArr(widget_icon_list);
    }

    /**
     * 初始化widget Adapter数据
     * @return
     */
    private List<Model> initWidgetData(){
        List<Model> models = new ArrayList<>();
        Model model;
        for (int i=0;i<widget_icons.length;i++){
            int id = getResources().getIdentifier(widget_icons[i], "drawable", mActivity.getPackageName());

            model = new Model(widget_titles[i], id);
            models.add(model);
        }
        return models;
    }

    // 读取消息
    private void initData() {
        // 保存最新的数据
        if (!chatName.isEmpty()) {
            mDialog = ChatManager.getInstance().getDialog(chatName);
        }
        if (mDialog!=null) {
            // chatName is replaced by the dialog's id, so later queries, events and sends use the
            // id ChatManager holds.
            chatName = mDialog.getId();
            messagesAdapter.addToStart(mDialog.getLastMessage(), true);
            // 保留所有图片信息
            if (mDialog.getLastMessage().msgType == 7)
                imgList.add(mDialog.getLastMessage().msg);

            lastLoadedDate = mDialog.getLastMessage().getCreateTime();
            firstLoadedDate = mDialog.getLastMessage().getCreateTime();
        }
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        Log.i("TAG","onLoadMore: " + page + " " + totalItemsCount);
        loadMessages();
    }

    /**
     * Loads the next page of older messages 100 ms later, on a Handler bound to the calling
     * thread's looper. The last row's create time becomes the next cursor, image paths are added
     * to imgList for the photo viewer, and addToEnd places the page after the messages already
     * shown.
     */
    protected void loadMessages() {
        new Handler().postDelayed(() -> {
            ArrayList<ChatItem> messages = ChatMsgDAO.getInstance().getMoreMessages(chatName,lastLoadedDate);
            if (messages.size()>0) {
                lastLoadedDate = messages.get(messages.size()-1).getCreateTime();
                for (int i = 0; i < messages.size(); i++) {
                    ChatItem item = messages.get(i);
                    if (item.msgType == 7)
                        imgList.add(item.msg);
                }
                messagesAdapter.addToEnd(messages, false);
            }
        }, 100);
    }

    /**
     * Adds messages newer than firstLoadedDate one at a time with addToStart, scrolling to each.
     * firstLoadedDate follows every item, so it ends at the create time of the last row returned,
     * ready for the next offline refresh.
     */
    private void loadNewsMessages() {
        new Handler().postDelayed(() -> {
            ArrayList<ChatItem> messages = ChatMsgDAO.getInstance().getNewsMoreMessages(chatName,firstLoadedDate);
            if (messages.size()>0) {
                for (int i = 0; i < messages.size(); i++) {
                    ChatItem item = messages.get(i);
                    if (item.msgType == 7)
                        imgList.add(item.msg);
                    messagesAdapter.addToStart(item, true);
                    firstLoadedDate = item.getCreateTime();
                }
            }
        }, 100);
    }

    // 长按触发
    @Override
    public void onMessageLongClick(ChatItem message) {
        Toaster.show(R.string.on_log_click_message);
    }

    // 设置聊天信息样式
    private void initAdapter() {
        MessageHolders holdersConfig = new MessageHolders()
                .setIncomingTextConfig(
                        BolaawIncomingTextMessageHolder.class,
                        R.layout.item_custom_incoming_text_message)
                .setOutcomingTextConfig(
                        BolaawOutcomingTextMessageHolder.class,
                        R.layout.item_custom_outcoming_text_message)
                .setIncomingImageConfig(
                        BolaawIncomingImageMessageHolder.class,
                        R.layout.item_custom_incoming_image_message)
                .setOutcomingImageConfig(
                        BolaawOutcomingImageMessageHolder.class,
                        R.layout.item_custom_outcoming_image_message);

        // The byte code must match the msgType the sender writes, such as 8 set in the voice
        // upload callback, or the message will not reach these holders.
        holdersConfig.registerContentType(
                (byte) 8,
                BolaawIncomingVoiceMessageHolder.class,
                R.layout.item_custom_incoming_voice_message,
                BolaawOutcomingVoiceMessageHolder.class,
                R.layout.item_custom_outcoming_voice_message,
                this);

        holdersConfig.registerContentType(
                (byte) 3,
                BolaawIncomingHappyMessageHolder.class,
                R.layout.item_custom_incoming_happy_message,
                BolaawOutcomingHappyMessageHolder.class,
                R.layout.item_custom_outcoming_happy_message,
                this);

        holdersConfig.registerContentType(
                (byte) 15,
                BolaawIncomingShareMessageHolder.class,
                R.layout.item_custom_incoming_share_message,
                BolaawOutcomingShareMessageHolder.class,
                R.layout.item_custom_outcoming_share_message,
                this);

        holdersConfig.registerContentType(
                (byte) 18,
                BolaawIncomingShareMessageHolder.class,
                R.layout.item_custom_incoming_share_message,
                BolaawOutcomingShareMessageHolder.class,
                R.layout.item_custom_outcoming_share_message,
                this);

        holdersConfig.registerContentType(
                (byte) 19,
                BolaawIncomingShareMessageHolder.class,
                R.layout.item_custom_incoming_share_message,
                BolaawOutcomingShareMessageHolder.class,
                R.layout.item_custom_outcoming_share_message,
                this);

        holdersConfig.registerContentType(
                (byte) 20,
                BolaawIncomingShareMessageHolder.class,
                R.layout.item_custom_incoming_share_message,
                BolaawOutcomingShareMessageHolder.class,
                R.layout.item_custom_outcoming_share_message,
                this);

        holdersConfig.registerContentType(
                (byte) 21,
                BolaawIncomingShareMessageHolder.class,
                R.layout.item_custom_incoming_share_message,
                BolaawOutcomingShareMessageHolder.class,
                R.layout.item_custom_outcoming_share_message,
                this);

        holdersConfig.registerContentType(
                (byte) 22,
                BolaawIncomingShareMessageHolder.class,
                R.layout.item_custom_incoming_share_message,
                BolaawOutcomingShareMessageHolder.class,
                R.layout.item_custom_outcoming_share_message,
                this);

        holdersConfig.registerContentType(
                (byte) 26,
                BolaawIncomingShareMessageHolder.class,
                R.layout.item_custom_incoming_share_message,
                BolaawOutcomingShareMessageHolder.class,
                R.layout.item_custom_outcoming_share_message,
                this);

        holdersConfig.registerContentType(
                (byte) 27,
                BolaawIncomingShareMessageHolder.class,
                R.layout.item_custom_incoming_share_message,
                BolaawOutcomingShareMessageHolder.class,
                R.layout.item_custom_outcoming_share_message,
                this);

        holdersConfig.registerContentType(
                (byte) 9,
                BolaawIncomingStoryMessageHolder.class,
                R.layout.item_custom_incoming_story_message,
                BolaawOutcomingStoryMessageHolder.class,
                R.layout.item_custom_outcoming_story_message,
                this);

        holdersConfig.registerContentType(
                (byte) 24,
                BolaawIncomingVideoMessageHolder.class,
                R.layout.item_custom_incoming_video_message,
                BolaawOutcomingVideoMessageHolder.class,
                R.layout.item_custom_outcoming_video_message,
                this);

        holdersConfig.registerContentType(
                (byte) 25,
                BolaawIncomingLectureMessageHolder.class,
                R.layout.item_custom_incoming_lecture_message,
                BolaawOutcomingLectureMessageHolder.class,
                R.layout.item_custom_outcoming_lecture_message,
                this);

        messagesAdapter = new MessagesListAdapter<>(Utils.getUsername(), holdersConfig, imageLoader);

        messagesAdapter.setOnMessageViewClickListener(this);
        messagesAdapter.setOnMessageLongClickListener(this);
        messagesAdapter.setLoadMoreListener(this);

        // Only clicks on these view ids reach onMessageViewClick, which dispatches on the same
        // ids. A new clickable view in a holder layout must be registered here.
        messagesAdapter.registerViewClickListener(R.id.messageUserAvatar,this);
        messagesAdapter.registerViewClickListener(R.id.bubble,this);
        messagesAdapter.registerViewClickListener(R.id.messageText,this);
        messagesAdapter.registerViewClickListener(R.id.image,this);
        messagesAdapter.registerViewClickListener(R.id.imageOverlay,this);
        messagesAdapter.registerViewClickListener(R.id.voicePlayBtn,this);
        messagesListView.setAdapter(messagesAdapter);

        messagesAdapter.getSelectedMessages();
    }

    // 单击触发
    @Override
    public void onMessageViewClick(View view, ChatItem message) {
        hideSwitcher();
        int id = view.getId();
        if (id == R.id.messageUserAvatar) {
            Log.i(TAG,"==============点击的是头像===========");
            // Tapping your own avatar does nothing. For others, the same nine-section or chat test
            // as the action bar decides between opening the profile and a toast.
            if (!message.sender.equals(Utils.getUsername())) {
                if (CheckPermission.checkCanSee(chatName,message.sender,"info")
                        || CheckPermission.checkCanSee(chatName,message.sender,"happy")
                        || CheckPermission.checkCanSee(chatName,message.sender,"story")
                        || CheckPermission.checkCanSee(chatName,message.sender,"goal")
                        || CheckPermission.checkCanSee(chatName,message.sender,"strategy")
                        || CheckPermission.checkCanSee(chatName,message.sender,"abo12")
                        || CheckPermission.checkCanSee(chatName,message.sender,"result")
                        || CheckPermission.checkCanSee(chatName,message.sender,"todo")
                        || CheckPermission.checkCanSee(chatName,message.sender,"wisdom")
                        || CheckPermission.checkCanChat(message.sender)) {
                    Intent intent = new Intent(getContext(),UserInfoActivity.class);
                    intent.putExtra("chatName",chatName);
                    intent.putExtra("username",message.sender);
                    startActivity(intent);
                } else {
                Toaster.show(R.string.chat_restricted_permissions);
                }
            }
        } else if (id == R.id.bubble) {
            Log.i(TAG,"==============点击的是Bubble===========");
            // The bubble passes its inner voicePlayBtn to voicePlayer, so the play-button
            // animation runs whichever part of the voice message was tapped.
            if ( message.msgType == 8 ) {
                voicePlayer(view.findViewById(R.id.voicePlayBtn),message);
            }
        } else if (id == R.id.messageText) {
            Log.i(TAG,"==============点击的是文本======== ==");
        } else if (id == R.id.image) {
            // imgList is in load order, so a reversed copy is handed to the viewer. With imgList
            // [a, b, c], photos becomes [c, b, a] and tapping b opens the viewer at index 1.
            List<String> photos = new ArrayList<>();
            for (String path:imgList) {
                photos.add(path);
            }
            Collections.reverse(photos); // 倒序
            for (int i=0;i<photos.size();i++) {
                String url = photos.get(i);
                if (url.equals(message.msg)) {
                    StoryItem item = new StoryItem();
                    item.setPhotoList(photos);
                    PhotoViewerActivity.startActivity(mActivity, item, i);
                }
            }
            Log.i(TAG,"==============点击的是图片===========");
        } else if (id == R.id.imageOverlay) {
            Log.i(TAG,"==============点击的是imageOverlay===========");
        } else if (id == R.id.voicePlayBtn) {
            Log.i(TAG,"==============点击的是语音播放图标===========");
            voicePlayer(view,message);
        }
    }

    /**
     * Plays, pauses or resumes a voice message whose msg holds a relative path and a duration
     * joined by BlJSON.MARK. A clip is played from the cache folder when present, or fetched from
     * the server URL on a worker thread first. Tapping the clip that is playing toggles pause, and
     * tapping another clip stops the current one and starts the new one.
     */
    private void voicePlayer(View view,ChatItem message) {
        String voice = message.msg;
        String[] voices = voice.split(BlJSON.MARK);
        final String voice_path = voices[0];
        final String voice_url_path = Utils.getServerUrl() + voices[0];
        // The relative path comes from message content, so the resolved file must lie inside the
        // cache folder before anything is read, downloaded or written. Otherwise the tap is
        // ignored.
        if (!isInsideDir(new File(ImageUtils.getCachePath()), new File(ImageUtils.getCachePath(), voice_path))) {
            Log.i(TAG,"====语音路径无效=========");
            return;
        }
        // The animation is taken from the tapped view only when none is held yet. The other-clip
        // branch below replaces it with the newly tapped button's animation.
        if (anim == null)
            anim = (AnimationDrawable)view.getBackground();

        // 判断是否点击的是同一个语音
        if ( playing_path.equals(voice_path)) {

            // 找到了正在播放的播放图标
            if (isPlaying) {
                // While the clip is playing, the tap pauses or resumes the same player and keeps
                // the animation in step through isPause.
                if (!isPause) {
                    mPlayer.pause();
                    isPause = true;
                    anim.stop();
                } else {
                    mPlayer.start();
                    isPause = false;
                    anim.start();
                }
            } else {
                // The clip finished earlier, and onCompletion released the old player, so a new
                // one is created and prepared from the cache file or after a fresh download.
                mPlayer = new MediaPlayer();
                String file_path = ImageUtils.getCachePath() + voice_path;
                File voiceFile = new File(file_path);
                anim.start();
                if (voiceFile.exists()) {
                    Log.i(TAG,"====同一个语音===本地已缓存=========");
                    try {
                        mPlayer.setDataSource(file_path);
                        mPlayer.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i(TAG,"====同一个语音===本地未缓存=========");
                    // For incoming messages (inOrOut 1) the duration label next to the button
                    // turns black once the clip has to be fetched.
                    if (message.inOrOut == 1) {
                        TextView tvDuration = ((View)view.getParent()).findViewById(R.id.duration);
                        tvDuration.setTextColor(Color.BLACK);
                    }
                    // 下载语音
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HttpURLConnection conn = null;
                            try {
                                URL url = new URL(voice_url_path);
                                conn = (HttpURLConnection)url.openConnection();
                                conn.setRequestMethod("GET");
                                conn.connect();
                                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    // The download writes to cache path plus the relative path in
                                    // 1 KB chunks, after creating the voice folder, then prepares
                                    // the player from the saved file on this worker thread. A
                                    // non-200 response leaves no file and nothing plays.
                                    File dir = new File(ImageUtils.getCachePath() + "/voice");
                                    if(!dir.exists()) {//如果文件夹不存在
                                        dir.mkdirs();//创建文件夹
                                    }
                                    File file = new File(ImageUtils.getCachePath(),voice_path);
                                    try (InputStream input = conn.getInputStream();
                                         FileOutputStream output = new FileOutputStream(file.getPath())) {
                                        byte[] buffer = new byte[1024]; //缓冲数组
                                        int len;
                                        while ((len = input.read(buffer)) != -1) {
                                            output.write(buffer, 0, len);
                                        }
                                    }
                                    mPlayer.setDataSource(file.getPath());
                                    mPlayer.prepareAsync();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (conn != null) conn.disconnect();
                            }
                        }
                    }).start();
                }
                // Preparing is asynchronous, so playback starts in onPrepared, which also records
                // isPlaying and playing_path. Completion resets and releases the player, clears
                // isPlaying and rewinds the animation to frame 0.
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mPlayer.start();
                        isPlaying = true;
                        playing_path = voice_path;
                    }
                });
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.reset();
                        mp.release();
                        isPlaying = false;
                        anim.stop();
                        anim.selectDrawable(0);
                    }
                });
            }
        } else {
            // Another clip was playing: its player is released and the flags are cleared before
            // this clip's player is made, so two clips never play at once.
            if (isPlaying) {
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
                isPause = false;
                isPlaying = false;
                anim.stop();
                anim.selectDrawable(0);
            }
            anim = (AnimationDrawable)view.getBackground();
            mPlayer = new MediaPlayer();
            String file_path = ImageUtils.getCachePath() + voice_path;
            File voiceFile = new File(file_path);
            anim.start();
            if (voiceFile.exists()) {
                Log.i(TAG,"====不同一个语音===本地已缓存=========");
                try {
                    mPlayer.setDataSource(file_path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mPlayer.prepareAsync();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mPlayer.start();
                        isPlaying = true;
                        playing_path = voice_path;
                    }
                });
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.reset();
                        mp.release();
                        isPlaying = false;
                        anim.stop();
                        anim.selectDrawable(0);
                    }
                });
            } else {
                Log.i(TAG,"====不同一个语音===本地未缓存=========");
                if (message.inOrOut == 1) {
                    TextView tvDuration = ((View)view.getParent()).findViewById(R.id.duration);
                    tvDuration.setTextColor(Color.BLACK);
                }
                // 下载语音
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HttpURLConnection conn = null;
                        try {
                            URL url = new URL(voice_url_path);
                            conn = (HttpURLConnection)url.openConnection();
                            conn.setRequestMethod("GET");
                            conn.connect();
                            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                File dir = new File(ImageUtils.getCachePath() + "/voice");
                                if(!dir.exists()) {//如果文件夹不存在
                                    dir.mkdirs();//创建文件夹
                                }
                                File file = new File(ImageUtils.getCachePath(),voice_path);
                                try (InputStream input = conn.getInputStream();
                                     FileOutputStream output = new FileOutputStream(file.getPath())) {
                                    byte[] buffer = new byte[1024]; //缓冲数组
                                    int len;
                                    while ((len = input.read(buffer)) != -1) {
                                        output.write(buffer, 0, len);
                                    }
                                }
                                mPlayer.setDataSource(file.getPath());
                                mPlayer.prepareAsync();
                                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mPlayer.start();
                                        isPlaying = true;
                                        playing_path = voice_path;
                                    }
                                });
                                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.reset();
                                        mp.release();
                                        isPlaying = false;
                                        anim.stop();
                                        anim.selectDrawable(0);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (conn != null) conn.disconnect();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Resolves both paths canonically, which removes ".." and symlinks, and then tests the prefix.
     * The separator is appended so a sibling folder does not pass: with base "/data/cache",
     * "/data/cache/voice/a.amr" passes, while "/data/cache2/a" and "/data/cache/../x" (which
     * resolves to "/data/x") fail. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens the lecture dialog for the given message type. A spinner chooses between checking a
     * lecture from the local list and uploading a new video with a title, and three spinners set
     * how long the lecture stays valid. The send button then sends the checked lecture directly,
     * or sends the previewed upload through sendVideoMsg.
     */
    private void showLectureDialog(final int type) {

        // Set before anything else because openAlbum and uploadMedia, reached from the picture tap
        // below, check for type 25 to pick videos only and to preview instead of sending.
        message_type = type;

        // 封装上传图片路径和标题名称
        View view = LayoutInflater.from(mActivity).inflate(R.layout.player_lecture_listview, null);
        Spinner sp_selet = view.findViewById(R.id.sp_select);
        sp_selet.setVisibility(View.GONE);
        TextView tv_selet_title = view.findViewById(R.id.tv_select_title);
        tv_selet_title.setVisibility(View.GONE);
        tv_selet_title.setVisibility(View.VISIBLE);
        tv_selet_title.setText(getString(R.string.player_select_lecture_source));
        sp_selet.setVisibility(View.VISIBLE);

        final ListView listview = view.findViewById(R.id.listview);
        final LinearLayout upload_view = view.findViewById(R.id.upload_view);
        final EditText et_lecture_title = view.findViewById(R.id.et_lecture_title);
        iv_lecture_img = view.findViewById(R.id.iv_lecture_img);
        iv_lecture_play = view.findViewById(R.id.iv_lecture_play);
        iv_lecture_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message_type = 25;
                openAlbum();
            }
        });

        final List<String> upload_string = new ArrayList<>();
        upload_string.add(getString(R.string.player_lecture_list));
        upload_string.add(getString(R.string.player_lecture_local_upload));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                mActivity,
                android.R.layout.simple_spinner_item,
                upload_string);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_selet.setAdapter(adapter);
        sp_selet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 shows the lecture list and rebuilds its adapter from VideoDAO each
                // time. Position 1 shows the upload form. The send button reads lecture_selected
                // to choose its path.
                lecture_selected = position;
                if (lecture_selected == 0) {
                    upload_view.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);

                    // 加载本地视频列表
                    lecture_list = VideoDAO.getInstance().getAllLectures();

                    videoAdapter = new VideoAdapter(getActivity(), lecture_list, new VideoAdapter.OnItemClickListener() {
                        @Override
                        public void onMediaClick(int pos, final VideoAdapter.ViewHolder holder) {
                            // A media tap plays or downloads the lecture. The download id is the
                            // web URL, so getDownloadById finds a download already started for
                            // this lecture. Without one, a local file that passes checkVideoOK
                            // plays at once. Otherwise a download starts and its progress is drawn
                            // into the tapped row. With one, onLinePlayDialog offers to cancel it
                            // or play online.
                            final VideoInfo item = lecture_list.get(pos);

                            final String video_name = item.video_name;
                            final String web_video_path = Utils.getServerUrl() + item.video_path;
                            final String video_path = ImageUtils.getCachePath() + item.video_path;
                            final File localVideoFile = new File(video_path);

                            final DownloadInfo downloadInfo = CalawaService.downloadManager.getDownloadById(web_video_path);
                            if (downloadInfo == null) {
                                if (localVideoFile.exists() && FileUtil.checkVideoOK(video_path)) {
                                    // Any open player activity is finished first, so the new
                                    // intent starts a fresh player for this lecture.
                                    ActivityManager.getInstance().finishActivity(DKPlayerActivity.class);
                                    Intent intent = new Intent(getContext(), DKPlayerActivity.class);
                                    intent.putExtra("video_name", video_name);
                                    intent.putExtra("video_path", video_path);
                                    getContext().startActivity(intent);
                                } else {
                                    if (downloadInfo == null) {
                                        holder.video_play_icon.setVisibility(View.GONE);
                                        holder.tv_info.setVisibility(View.VISIBLE);
                                        holder.tvPercent.setVisibility(View.VISIBLE);
                                        holder.circleProgress.setVisibility(View.VISIBLE);
                                        holder.tv_info.setText(R.string.video_downloading);
                                    }
                                    // The download is saved to the same local path checked above,
                                    // so the next tap after it completes finds the file and plays
                                    // it locally.
                                    final DownloadInfo finalDownloadInfo = new DownloadInfo.Builder().setUrl(web_video_path)
                                            .setId(web_video_path)
                                            .setPath(localVideoFile.getAbsolutePath())
                                            .build();
                                    finalDownloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(null)) {

                                        @Override
                                        public void onRefresh() {
                                            switch (finalDownloadInfo.getStatus()) {
                                                case 5: { // 下载完成
                                                    holder.video_play_icon.setVisibility(View.VISIBLE);
                                                    holder.tvPercent.setVisibility(View.GONE);
                                                    holder.tv_info.setVisibility(View.GONE);
                                                    holder.circleProgress.setVisibility(View.GONE);
                                                    // When the download finishes and no player is open,
                                                    // one is started on the local file. When one is
                                                    // open, a PLAYER_REFRESH_PLAY event hands it the
                                                    // file path instead. Either way the finished entry
                                                    // is then removed from the download manager.
                                                    if (ActivityManager.getInstance().getActivity(DKPlayerActivity.class) == null) {
                                                        Intent intent = new Intent(getContext(), DKPlayerActivity.class);
                                                        intent.putExtra("video_name", video_name);
                                                        intent.putExtra("video_path", localVideoFile.getAbsolutePath());
                                                        getContext().startActivity(intent);
                                                    } else {
                                                        Event event = new Event();
                                                        event.action = Const.PLAYER_REFRESH_PLAY;
                                                        event.data = localVideoFile.getAbsolutePath();
                                                        EventBus.getDefault().post(event);
                                                    }

                                                    // 下载完成自动删除
                                                    CalawaService.downloadManager.remove(finalDownloadInfo);
                                                    break;
                                                }
                                                case 2: { // 下载中

                                                    holder.video_play_icon.setVisibility(View.GONE);
                                                    holder.tv_info.setVisibility(View.VISIBLE);
                                                    holder.tvPercent.setVisibility(View.VISIBLE);
                                                    holder.circleProgress.setVisibility(View.VISIBLE);
                                                    holder.tv_info.setText(R.string.video_downloading);

                                                    // Percent of bytes received, truncated to an int.
                                                    // 2,500,000 of 10,000,000 bytes gives 25.
                                                    int p = (int) (finalDownloadInfo.getProgress() * 100.0 / finalDownloadInfo.getSize());
                                                    holder.tvPercent.setText(p + "");
                                                    holder.circleProgress.setPercent(p);

                                                    break;
                                                }
                                                case 7: { // 隐藏下载进度
                                                    holder.video_play_icon.setVisibility(View.VISIBLE);
                                                    holder.tvPercent.setVisibility(View.GONE);
                                                    holder.tv_info.setVisibility(View.GONE);
                                                    holder.circleProgress.setVisibility(View.GONE);
                                                    break;
                                                }
                                            }
                                        }
                                    });
                                    CalawaService.downloadManager.download(finalDownloadInfo);
                                }
                            } else {
                                // 可以有两个选择，继续下载或者直接播放
                                onLinePlayDialog(downloadInfo, item.video_name, web_video_path);
                            }
                        }

                        @Override
                        public void onCheckClick(int pos, VideoAdapter.ViewHolder holder) {

                        }

                        @Override
                        public void onBin(int pos, VideoAdapter.ViewHolder holder) {

                        }
                    });
                    listview.setAdapter(videoAdapter);
                }

                if (lecture_selected == 1) {
                    upload_view.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                }

                videoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        listview.setItemsCanFocus(false);
        listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        ((TextView)view.findViewById(R.id.tv_lecture_time)).setText(getString(R.string.player_lecture_effective_time));
        ((TextView)view.findViewById(R.id.tv_day_txt)).setText(getString(R.string.player_lecture_day_txt));
        ((TextView)view.findViewById(R.id.tv_hour_txt)).setText(getString(R.string.player_lecture_hour_txt));
        ((TextView)view.findViewById(R.id.tv_minute_txt)).setText(getString(R.string.player_lecture_minute_txt));

        Spinner sp_day = view.findViewById(R.id.sp_day);
        Spinner sp_hour = view.findViewById(R.id.sp_hour);
        Spinner sp_minute = view.findViewById(R.id.sp_minute);

        // 天
        List<String> days = new ArrayList<>();
        // Offers 0 to 30 days. The hour spinner offers 0 to 23 and the minute spinner 0 to 59, so
        // each position equals its value.
        for (int i=0;i<31;i++) {
            days.add(i + "");
        }
        ArrayAdapter<String> adapter_day = new ArrayAdapter<>(
                mActivity,
                android.R.layout.simple_spinner_item,
                days);
        adapter_day.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_day.setAdapter(adapter_day);
        sp_day.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                day = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 时
        List<String> hours = new ArrayList<>();
        for (int i=0;i<24;i++) {
            hours.add(i + "");
        }
        ArrayAdapter<String> adapter_hour = new ArrayAdapter<>(
                mActivity,
                android.R.layout.simple_spinner_item,
                hours);
        adapter_hour.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_hour.setAdapter(adapter_hour);
        sp_hour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                hour = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 分
        List<String> minutes = new ArrayList<>();
        for (int i=0;i<60;i++) {
            minutes.add(i + "");
        }
        ArrayAdapter<String> adapter_minute = new ArrayAdapter<>(
                mActivity,
                android.R.layout.simple_spinner_item,
                minutes);
        adapter_minute.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_minute.setAdapter(adapter_minute);
        sp_minute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                minute = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.player_lecture_chat));
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 处理有效时间及0的时间
                int temp_m = (day * 24 + hour) * 60 + minute;
                long total = temp_m * 60 * 1000L;
                long limit_time = 0;
                // A zero duration leaves limit_time at 0. Any other value makes it an absolute
                // time: now plus the duration.
                if (total > 0) {
                    limit_time = Const.getNowTime() + total;
                }

                if (lecture_selected == 0) {
                    // 得到讲座列表选中的对象
                    tmpVideo = null;
                    for (int i = 0; i < lecture_list.size(); i++) {
                        // Scans every checked row, so when several rows are checked the last one
                        // in list order wins. tmpVideo stays null if nothing is checked.
                        if (videoAdapter.states.get(i) != null && videoAdapter.states.get(i)) {
                            tmpVideo = lecture_list.get(i);
                        }
                    }
                    if ( tmpVideo == null) {
                        Toaster.show(R.string.player_select_lecture);
                    } else {
                        tmpVideo.limit_time = limit_time;
                        // 发送讲座给对方
                        ChatItem item = new ChatItem();
                        item.chatName = chatName;
                        // A checked list lecture is already on the server, so it is sent straight
                        // away with message_type (25) and no upload.
                        item.msg = tmpVideo.toMsgLectureString();
                        item.msgType = message_type;
                        XmppConnection.getInstance().sendMsg(mActivity, item);
                    }
                }
                if (lecture_selected == 1) {
                    // Upload mode needs tmpVideo to have been filled by uploadMedia after a video
                    // was picked through the picture. The typed title and the limit time are added
                    // before sendVideoMsg uploads it.
                    if (tmpVideo == null) {
                        Toaster.show(R.string.player_select_lecture);
                    } else {
                        String title = et_lecture_title.getText().toString();
                        tmpVideo.video_name = title;
                        tmpVideo.limit_time = limit_time;
                        // 发送视频消息
                        sendVideoMsg();
                    }
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Offers three choices for a lecture whose download already exists. Negative removes the
     * download and deletes its partial file, positive finishes any open player and streams the web
     * URL, and neutral does nothing.
     */
    private void onLinePlayDialog(final DownloadInfo downloadInfo, final String video_name
            , final String web_video_path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomDialogTheme);
        builder.setTitle(getContext().getResources().getString(R.string.video_cancel_cache_or_online_play));
        builder.setNegativeButton(getContext().getString(R.string.video_cancel_cache_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CalawaService.downloadManager.remove(downloadInfo);
                File file = new File(downloadInfo.getPath());
                if (file.exists()) file.delete();
            }
        });
        builder.setPositiveButton(getContext().getResources().getString(R.string.video_online_play_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityManager.getInstance().finishActivity(DKPlayerActivity.class);
                Intent intent = new Intent(getContext(), DKPlayerActivity.class);
                intent.putExtra("video_name", video_name);
                intent.putExtra("video_path", web_video_path);
                getContext().startActivity(intent);
            }
        });
        builder.setNeutralButton(getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event.action.equals(Const.MESSAGE_REFRESH_MESSAGE)) {

            ChatItem chatItem = com.alibaba.fastjson.JSON.parseObject(event.data,ChatItem.class);
            // The posted item serves only to match the chat. After 100 ms the chat is marked read
            // and its newest stored row is reloaded from ChatMsgDAO and added at the start, moving
            // firstLoadedDate to its create time.
            if (chatName.equals(chatItem.chatName)) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {

                    ChatMsgDAO.getInstance().setRead(chatName);
                    ChatItem item = ChatMsgDAO.getInstance().getLastMessage(chatName);
                    if (item != null && item.msgType == 7)
                        imgList.add(item.msg);
                    messagesAdapter.addToStart(item, true);
                    firstLoadedDate = item.getCreateTime();
                    messagesAdapter.notifyDataSetChanged();
                }, 100);
            }
        }
        if (event.action.equals(Const.MESSAGE_REFRESH_OFFLINE_MESSAGE)) {
            loadNewsMessages();
        }
        if (event.action.equals(Const.MESSAGE_REFRESH_ALL_MESSAGE)) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // Re-reads every message already in the adapter by its message id and updates it
                // in place, so state changes stored in ChatMsgDAO, such as delivery state, show
                // up. Items with an empty id are skipped.
                for(MessagesListAdapter.Wrapper msg : messagesAdapter.items){
                    if (msg.data instanceof IMessage) {
                        IMessage message = (IMessage) msg.data;
                        if (!message.getMessageID().isEmpty()) {
                            ChatItem item = ChatMsgDAO.getInstance().getMsgForMessageID(message.getMessageID());
                            messagesAdapter.update(item);
                        }
                    }
                 }
                messagesAdapter.notifyDataSetChanged();
            }, 100);
        }
        // Updates the matching message from the event's own data without a database read.
        if (event.action.equals(Const.MESSAGE_UPDATA_MESSAGE)) {
            ChatItem chatItem = com.alibaba.fastjson.JSON.parseObject(event.data,ChatItem.class);
            messagesAdapter.update(chatItem);
        }
        if (event.action.equals(Const.MESSAGE_DELETE_MESSAGE)) {
            ChatItem item = com.alibaba.fastjson.JSON.parseObject(event.data,ChatItem.class);
            // Deletion goes through runOnUiThread, which runs the block at once when already on
            // the UI thread, as it is under ThreadMode.MAIN.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messagesAdapter.delete(item);
                }
            });
        }

        if (event.action.equals(Const.MESSAGE_REFRESH_CENTER)) {
            // Reseeds the list from ChatManager's current dialog for this chat and resets both
            // paging cursors.
            initData();
        }

        if (event.action.equals(Const.MESSAGE_REFRESH_ROOM_INFO)) {
            // Room details may have changed, so the room is reloaded and the title and input icons
            // are recomputed under the same chat-permission rule used in initView.
            chatRoom = RoomDAO.getInstance().getRoom(chatName,Utils.getUsername());
            titleView.setText(chatRoom.nickname);
            if (CheckPermission.checkCanChat(chatName)) {
                input_exp_btn.setImageResource(R.drawable.ic_input_smile);
                input_more_btn.setImageResource(R.drawable.ic_input_more);
                input_send_btn.setImageResource(R.drawable.ic_input_voice);
            } else {
                input_exp_btn.setImageResource(R.drawable.ic_input_smile_grey);
                input_more_btn.setImageResource(R.drawable.ic_input_more_grey);
                input_send_btn.setImageResource(R.drawable.ic_input_voice_grey);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a type 24 or 25 message from tmpVideo, saves it locally, posts it for display and
     * uploads its picture and video; upLoadFile then sends it. tmpVideo must already hold the image
     * path and duration set by uploadMedia.
     */
    private void sendVideoMsg() {
        // The thumbnail is added before the video, so the upload carries the picture first.
        List<String> files = new ArrayList<>();
        Map<String,String> map = new HashMap<>();

        map.put("duration",tmpVideo.duration);

        // 要上传的资源文件: 图片和视频
        files.add(tmpVideo.img_path);
        files.add(tmpVideo.video_path);

        // 封装为msg信息并显示到聊天窗口
        ChatItem item = new ChatItem();
        item.sender = Utils.getUsername();
        item.chatName = chatName;
        item.chatType = chatType;
        item.inOrOut = 0;

        // Type 24 sends a plain video body and upload type "video". Type 25 adds the title and
        // limit_time fields the server returns for the lecture body. Both record a new compress
        // path under their own cache folder.
        if (message_type == 24) {
            tmpVideo.compress_path = ImageUtils.getCachePath() + "/video/" + ImageUtils.getVideoName();
            map.put("type","video");

            item.msg = tmpVideo.toMsgVideoString();
        }

        if (message_type == 25) {
            tmpVideo.compress_path = ImageUtils.getCachePath() + "/lecture/" + ImageUtils.getVideoName();
            map.put("type","lecture");
            map.put("title",tmpVideo.video_name);
            map.put("limit_time",tmpVideo.limit_time + "");

            item.msg = tmpVideo.toMsgLectureString();
        }

        item.msgType = message_type;
        // The local copy is saved with state 1, and the server-confirmed message built by
        // upLoadFile carries state 2 and the same message_id.
        item.state = 1;
        item.whos = Utils.getUsername();
        long now = Const.getNowTime();
        item.create_time = now;
        item.edit_time = now;
        item.message_id = now + "";

        // 保存聊天信息到本地库
        ChatMsgDAO.getInstance().saveChatMsg(item);

        // 上传参数
        map.put("create_time",now + "");
        // offline_id carries the local message id, and upLoadFile copies it back onto the
        // confirmed message so it matches the local row.
        map.put("offline_id",item.message_id);

        // 显示聊天信息到聊天窗口
        Event eventMsg = new Event();
        eventMsg.action = Const.MESSAGE_REFRESH_MESSAGE;
        eventMsg.data = com.alibaba.fastjson.JSON.toJSONString(item);
        EventBus.getDefault().post(eventMsg);

        upLoadFile(files, map);
    }

    /**
     * Uploads files with the given fields. On success it sends the server-confirmed message for
     * the message_type current at the first call and clears the selector cache files.
     */
    final void upLoadFile(final List<String> filePaths, final Map<String,String> map) {
        // Starts at attempt 1 and captures message_type now, so a later dialog that changes
        // message_type does not change what this upload or its retries send.
        upLoadFile(filePaths, map, message_type, 1);
    }

    /**
     * Copies map and adds the username, so the caller's map is left unchanged and each retry
     * starts from the same fields. On a true "result", type 7 sends the server's content path as
     * the image body. Types 24 and 25 build a body of server paths and duration, plus title and
     * limit for lectures. The local id is kept on the confirmed message, and selector temp files
     * are then deleted.
     */
    private void upLoadFile(final List<String> filePaths, final Map<String,String> map, final int type, final int attempt) {
        Map<String,String> map1 = new HashMap<>();
        map1.putAll(map);
        map1.put("username",Utils.getUsername());
        new FileUploader().uploadFile(map1, filePaths, new FileUploader.Callback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG,"=========上传成功===response:" + response);
                LoadingDialogUtils.dismiss();
                BlJSON js = new BlJSON(response);
                boolean ok = js.getBoolean("result");
                // A response whose "result" is false is logged but sends nothing and does not
                // retry. Only onFailure schedules another attempt.
                if (ok) {
                    if (type == 7) {
                        String content = js.getStr("content");
                        ChatItem item = new ChatItem();
                        item.chatName = chatName;
                        item.msg = content;
                        item.msgType = type;
                        item.state = 2;
                        item.message_id = map.get("offline_id");
                        System.out.println("------uploadFile------item.message_id:"+item.message_id);
                        XmppConnection.getInstance().sendMsg(mActivity, item);
                    }

                    if (type == 24 || type == 25) {
                        BlModel model = new BlModel();
                        String video_path = js.getStr("video_path");
                        String img_path = js.getStr("img_path");
                        String runtime = js.getStr("duration");
                        String create_time = js.getStr("create_time");

                        if (type == 25) {
                            String title = js.getStr("title");
                            long limit_time = js.getLong("limit_time");
                            model.addAttrib("video_name",title);
                            model.addAttrib("limit_time",limit_time);
                        }
                        model.addAttrib("video_path",video_path);
                        model.addAttrib("img_path",img_path);
                        model.addAttrib("duration",runtime);

                        // 复制视频文件到缓存目录
                        for (String path:filePaths) {
                            if (path.contains(".mp4"))
                                FileUtil.copyFile("Cache",path,ImageUtils.getCachePath() + video_path);
                        }

                        ChatItem item = new ChatItem();
                        item.message_id = map.get("offline_id");
                        item.chatName = chatName;
                        item.msg = model.toString();
                        item.msgType = type;
                        item.state = 2;
                        XmppConnection.getInstance().sendMsg(mActivity, item);
                    }
                    // 清除选择文件缓存
                    ImageUtils.delSelectorCacheFiles(cacheMedias);
                }
            }

            @Override
            public void onFailure(String error) {
                Log.i(TAG,"=========上传失败==error:" + error);
                LoadingDialogUtils.dismiss();
                // On failure the same files and original map are uploaded again, after a pause that
                // grows with each failed attempt.
                new Handler(Looper.getMainLooper()).postDelayed(() -> upLoadFile(filePaths, map, type, attempt + 1),
                        UPLOAD_RETRY_DELAY * attempt);
            }
        });
    }

    private void upLoadFile0(final List<String> filePaths, final Map<String,String> map) {
        Map<String,String> map1 = new HashMap<>();
        map1.putAll(map);
        map1.put("username",Utils.getUsername());
        new FileUploader().uploadFile(map1, filePaths, new FileUploader.Callback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG,"=========上传成功===response:" + response);
                LoadingDialogUtils.dismiss();
                BlJSON js = new BlJSON(response);
                boolean ok = js.getBoolean("result");
                if (ok) {
                    if (message_type == 7) {
                        String content = js.getStr("content");
                        ChatItem item = new ChatItem();
                        item.chatName = chatName;
                        item.msg = content;
                        item.msgType = message_type;
                        item.state = 2;
                        item.message_id = map.get("offline_id");
                        System.out.println("------uploadFile------item.message_id:"+item.message_id);
                        XmppConnection.getInstance().sendMsg(mActivity, item);
                    }

                    if (message_type == 24 || message_type == 25) {
                        BlModel model = new BlModel();
                        String video_path = js.getStr("video_path");
                        String img_path = js.getStr("img_path");
                        String runtime = js.getStr("duration");
                        String create_time = js.getStr("create_time");

                        if (message_type == 25) {
                            String title = js.getStr("title");
                            long limit_time = js.getLong("limit_time");
                            model.addAttrib("video_name",title);
                            model.addAttrib("limit_time",limit_time);
                        }
                        model.addAttrib("video_path",video_path);
                        model.addAttrib("img_path",img_path);
                        model.addAttrib("duration",runtime);

                        // 复制视频文件到缓存目录
                        for (String path:filePaths) {
                            if (path.contains(".mp4"))
                                FileUtil.copyFile("Cache",path,ImageUtils.getCachePath() + video_path);
                        }

                        ChatItem item = new ChatItem();
                        item.message_id = map.get("offline_id");
                        item.chatName = chatName;
                        item.msg = model.toString();
                        item.msgType = message_type;
                        item.state = 2;
                        XmppConnection.getInstance().sendMsg(mActivity, item);
                    }
                    // 清除选择文件缓存
                    ImageUtils.delSelectorCacheFiles(cacheMedias);
                }
            }

            @Override
            public void onFailure(String error) {
                Log.i(TAG,"=========上传失败==error:" + error);
                LoadingDialogUtils.dismiss();
                upLoadFile(filePaths,map);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_STORAGE_CONTACTS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            openAlbum();
        if (requestCode == PERMISSIONS_REQUEST_RECORD_CONTACTS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            openRecordBtn();
    }

    @Override
    public boolean hasContentFor(IMessage message, byte type) {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        try {
            if (mPlayer!=null && mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            if (mPlayer!=null) {
                mPlayer.release();
                mPlayer = null;
                isPlaying = false;
                isPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
