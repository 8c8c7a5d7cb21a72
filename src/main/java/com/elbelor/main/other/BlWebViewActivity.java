/*
 * Shows a remote card page in a WebView and lets the user save or forward the image under the
 * WebView's most recent touch. BlWebViewClient's onPageFinished taps the centre of detail pages
 * and reveals the save button for one user role; both action buttons read the image URL through
 * getImgPath. Saving writes a JPEG copy to the download folder and registers it with the media
 * store. Forwarding picks a chat, confirms, then uploadImg stores and announces a pending message,
 * uploads the copy and sends the returned URL over XMPP under the same message id.
 */
package com.elbelor.main.other;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hjq.toast.Toaster;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.bljson.BlJSON;
import com.elbelor.chat.dao.ChatMsgDAO;
import com.elbelor.chat.dao.RoomDAO;
import com.elbelor.chat.model.ChatItem;
import com.elbelor.chat.model.Room;
import com.elbelor.main.BaseActivity;
import com.elbelor.main.LoadingDialogUtils;
import com.elbelor.main.fragment.BaseFragment;
import com.elbelor.user.User;
import com.elbelor.user.UserDAO;
import com.elbelor.util.Event;
import com.elbelor.util.FileUploader;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;
import com.elbelor.util.dialog.Effectstype;
import com.elbelor.util.dialog.NiftyDialogBuilder;
import com.elbelor.xmpp.XmppConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BlWebViewActivity extends BaseActivity implements BaseFragment.OnGalleryResultListener {

    private WebView webView;
    private NiftyDialogBuilder dialogBuilder;
    /**
     * Static, so one value is shared by all instances; open assigns it after startActivity, which
     * only queues the launch.
     */
    private static String chatName;
    private final int PERMISSIONS_REQUEST_RECORD_CONTACTS = 301;
    private final int PERMISSIONS_REQUEST_STORAGE_CONTACTS = 302;
    /**
     * The signed-in user's record, read at the end of onCreate; onPageFinished checks its roleid
     * to decide whether the save button appears.
     */
    private User meUser;
    private ImageButton saveBtn;
    private ImageButton shareBtn;

    public static void open(Context context, String mChatName) {
        Intent mIntent = new Intent(context, BlWebViewActivity.class);
        context.startActivity(mIntent);
        chatName = mChatName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; EventBus needs a @Subscribe method on the class or
        // a supertype, which onMessageEvent supplies.
        EventBus.getDefault().register(this);
        setContentView(R.layout.webview_activity);

        initActionBarView();

        initView();

        // Assigned after initView starts the page load, but that load reports completion later on
        // the main thread, so onPageFinished already sees this value.
        meUser = UserDAO.getInstance().getUserByUsername(Utils.getUsername());
    }

    private void initActionBarView() {
        ActionBar actionbar = getSupportActionBar();
        // Assumes the action bar carries a custom view holding title, left_btn1, right_btn1 and
        // right_btn2.
        TextView mTitle = (TextView) actionbar.getCustomView().findViewById(R.id.title);
        mTitle.setText(getResources().getString(R.string.bolaaw_card));

        ImageButton b = (ImageButton) actionbar.getCustomView().findViewById(R.id.left_btn1);
        b.setVisibility(View.VISIBLE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the WebView history first and closes the activity only when there is
                // no earlier page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        shareBtn = (ImageButton) actionbar.getCustomView().findViewById(R.id.right_btn1);
        shareBtn.setBackground(getResources().getDrawable(R.drawable.icon_share));
        shareBtn.setVisibility(View.GONE);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty string when the last WebView touch was not on an image; longClickRelay
                // still opens the chat list with it.
                final String path = getImgPath();

                longClickRelay(path);
            }
        });

        saveBtn = (ImageButton) actionbar.getCustomView().findViewById(R.id.right_btn2);
        saveBtn.setBackground(getResources().getDrawable(R.drawable.icon_save));
        // Hidden until onPageFinished shows it on a detail page for a user whose roleid is 10.
        saveBtn.setVisibility(View.GONE);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without write-storage permission nothing is saved on this tap: if a rationale
                // should be shown the user only gets a toast, otherwise the system prompt is
                // raised with request code 302.
                if (ContextCompat.checkSelfPermission(
                        BlWebViewActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(BlWebViewActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(BlWebViewActivity.this, getResources().getString(R.string.app_storage_permission), Toast.LENGTH_SHORT).show();
                    } else {
                        ActivityCompat.requestPermissions(BlWebViewActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSIONS_REQUEST_STORAGE_CONTACTS);
                    }
                } else {
                    // With permission, the touched image is previewed in a confirmation dialog and
                    // written only when the user confirms.
                    final String path = getImgPath();

                    View contentView = getView(R.layout.chat_relay_img);
                    ImageView img = (ImageView) contentView.findViewById(R.id.chat_relay_img);
                    Glide.with(BlWebViewActivity.this).load(path).into(img);

                    showRelayDialog(getString(R.string.save_to_native), contentView, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //تحميل الصور إلى المجلد كما هو
                            final String newPath = ImageUtils.getDownloadPath() + System.currentTimeMillis() + ".jpg";
                            // Named by the current millisecond, e.g. 1234567890123 gives the
                            // download path followed by 1234567890123.jpg; two saves in the same
                            // millisecond write to one file.
                            final File newFile = new File(newPath);
                            // Glide decodes asynchronously, so onResourceReady runs later, after
                            // the dialog below has already been dismissed.
                            Glide.with(context).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    try {
                                        FileOutputStream out = new FileOutputStream(newFile);
                                        // Always re-encoded as JPEG at quality 100, whatever the
                                        // source format.
                                        resource.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                        out.flush();
                                        out.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Toaster.show(String.valueOf(e.getLocalizedMessage()));
                                        // On a write failure the error is toasted and the media
                                        // store, scanner and success toast are all skipped.
                                        return;
                                    }
                            try {
                                ContentValues localContentValues = new ContentValues();
                                localContentValues.put("_data", newFile.toString());
                                localContentValues.put("description", "save image ---");
                                localContentValues.put("mime_type", "image/jpeg");
                                Utils.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
                            } catch (Exception localException) {
                                // A media store failure is only logged; the scan broadcast and
                                // success toast still follow.
                                localException.printStackTrace();
                            }
                            Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            localIntent.setData(Uri.fromFile(newFile));
                            Utils.getContext().sendBroadcast(localIntent);

                                    Toaster.show(getString(R.string.saved_to) + newPath);
                                }
                            });

                            // Dismissed as soon as the load is started, not when the file is
                            // written.
                            dialogBuilder.dismiss();
                        }
                    });
                }

            }
        });
    }

    /**
     * Inflates with no parent, so the root's layout_ attributes are ignored and the dialog that
     * receives the view attaches it.
     */
    private View getView(int id) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(id, null);
        return view;
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.webview);
        setupWebView();

        // Settings and client are in place before the load starts, so the first page already
        // reports to BlWebViewClient.
        webView.loadUrl("http://card.example");
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage let the page run its scripts; wide viewport plus overview
        // mode fit the page to the screen width, and pinch zoom works with the on-screen controls
        // hidden.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webView.setWebViewClient(new BlWebViewClient());
    }

    public void showRelayDialog(String title, View contentView, boolean isShowBtn, View.OnClickListener btn2Click) {
        // Kept in dialogBuilder so button handlers, including a caller's btn2Click, can dismiss
        // it; each call overwrites the field, so dismiss always acts on whatever builder was
        // obtained last.
        dialogBuilder = NiftyDialogBuilder.getInstance(BlWebViewActivity.this);
        dialogBuilder
                .withTitle(title)
                .withTitleColor("#FFFFFF")
                .withDividerColor("#11000000")
                .withMessageColor("#FFFFFF")
                .withEffect(Effectstype.SlideBottom)
                .withDuration(300)
                .setCustomView(contentView, BlWebViewActivity.this);

        // With isShowBtn false no buttons are set, as for the chat list; with true, button1 just
        // dismisses and button2 runs btn2Click, which must dismiss by itself if needed.
        if (isShowBtn) {
            dialogBuilder
                    .withButton1Text(getText(R.string.cancel))
                    .withButton2Text(getText(R.string.sure))
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogBuilder.dismiss();
                        }
                    }).setButton2Click(btn2Click);
        }


        dialogBuilder.show();
    }

    /**
     * Most callbacks defer to the defaults; onPageFinished drives the auto-tap and button
     * visibility.
     */
    private class BlWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Turns network image loading back on once the page has finished.
            view.getSettings().setBlockNetworkImage(false);

            // A URL containing "Detail" gets a simulated tap at the centre of the view after it
            // loads.
            if (url.contains("Detail")) {
                click();
            }

            // On detail pages save appears only for roleid 10 and otherwise keeps its current
            // visibility; any other page hides both buttons, so going from a detail page back to a
            // list hides save again.
            if (url.contains("Detail")) {
                if (meUser.roleid == 10) {
                    saveBtn.setVisibility(View.VISIBLE);
                }
            } else {
                saveBtn.setVisibility(View.GONE);
                shareBtn.setVisibility(View.GONE);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            // Focus is not requested again after zooming, so request it explicitly
            webView.requestFocus();
            webView.requestFocusFromTouch();
        }

    }

    /**
     * The down must precede the up for the WebView to see a tap; e.g. a 1080 by 1920 view is
     * tapped at 540, 960, while a view not yet laid out, with width and height 0, is tapped at its
     * corner.
     */
    private void click() {
        //Centre of the web view
        int x = webView.getWidth() / 2;
        int y = webView.getHeight() / 2;

        //Simulate a tap at that point
        long time = SystemClock.uptimeMillis();
        MotionEvent downEvent = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent upEvent = MotionEvent.obtain(time, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, y, 0);

        webView.onTouchEvent(downEvent);
        webView.onTouchEvent(upEvent);

        // Returns both events to the MotionEvent pool; they must not be used afterwards.
        downEvent.recycle();
        upEvent.recycle();
    }

    /**
     * Reads the WebView's hit test for its most recent touch; only the three image types yield a
     * URL, so text, plain links or no touch leave the result empty.
     */
    private String getImgPath() {
        String path = "";

        final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        // If a picture is clicked
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                hitTestResult.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE ||
                hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // Get the URL of the picture pressed
            path = hitTestResult.getExtra();
        }
        return path;
    }

    /**
     * Lists the chats read from ChatMsgDAO and opens a confirmation for the tapped row; adapter
     * and click handler both use allData, so position indexes the same list that is shown.
     */
    private void longClickRelay(final String path) {
        View contentView = View.inflate(this, R.layout.aty_group_popview, null);
        ListView listView = (ListView) contentView.findViewById(R.id.pop_listview);
        List<ChatItem> data = new ArrayList<>();

        final List<Room> roomList = RoomDAO.getInstance().getAllRooms(Utils.getUsername());
        final ArrayList<ChatItem> allData = ChatMsgDAO.getInstance().getMsgListChat(Utils.getUsername());
        List<ChatItem> grp_listData = new ArrayList<>();
        // Rooms with chatType 1 become ChatItems carrying only name and type.
        for (Room rm : roomList) {
            ChatItem newChat = new ChatItem();
            newChat.chatName = rm.roomName;
            newChat.chatType = rm.chatType;
            if (rm.chatType == 1)
                grp_listData.add(newChat);
        }
        data.addAll(grp_listData);
        List<ChatItem> chatmsg_listData = new ArrayList<>();
        for (int i = 0; i < chatmsg_listData.size(); i++) {
            ChatItem chat = chatmsg_listData.get(i);
            if (chat.chatType == 0)
                data.add(chat);
        }
        listView.setAdapter(new CardPopListAdapter(this, allData));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final ChatItem item = allData.get(position);

                View contentView = getView(R.layout.chat_relay_img);
                ImageView img = (ImageView) contentView.findViewById(R.id.chat_relay_img);
                Glide.with(context).load(path).into(img);

                pubRelayDialog(item, contentView, path);
            }
        });

        // Shown without buttons; a row tap opens a second dialog through pubRelayDialog, which
        // replaces dialogBuilder.
        showRelayDialog(getString(R.string.forward_to), contentView, false, null);
    }

    private void pubRelayDialog(final ChatItem item, View v, final String path) {
        // The title adds the chat's nickname; confirming starts uploadImg and closes the dialog at
        // once, without waiting for the upload.
        showRelayDialog(getString(R.string.forward_to) + " " + item.nickname, v, true, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                uploadImg(item, path);
                dialogBuilder.dismiss();
            }
        });
    }

    /**
     * Writes a JPEG copy of the image at oldPath, then posts it to the chat as a pending message
     * and uploads it; the local item and the later XMPP message share message_id, tying the sent
     * message to the entry already stored.
     */
    private void uploadImg(final ChatItem item, String oldPath) {
        //Upload old images to new directories
        final String path = ImageUtils.getDownloadPath() + System.currentTimeMillis() + ".jpg";
        // Named by the current millisecond, as in the save flow.
        final File newFile = new File(path);
        Glide.with(context).asBitmap().load(oldPath).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                try {
                    FileOutputStream out = new FileOutputStream(newFile);
                    resource.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toaster.show(String.valueOf(e.getLocalizedMessage()));
                    return;
                }

        // Continues only when the write produced a file; a failed write has already returned
        // above.
        if (new File(path).exists()) {
            final Map<String, String> argMap;
            final List<String> files;

            argMap = new HashMap<String, String>();
            files = new ArrayList<String>();
            argMap.put("type", "img");
            argMap.put("username", Utils.getUsername());
            files.add(path);
            final ChatItem uploadItem = new ChatItem();
            // The current time from Const serves as message id and both timestamps, e.g.
            // 1234567890123 gives message_id "1234567890123".
            long c_time = Const.getNowTime();
            uploadItem.message_id = c_time + "";
            uploadItem.chatName = item.chatName;
            uploadItem.sender = Utils.getUsername();
            // Until the upload answers, the message body is the local file path.
            uploadItem.msg = path;
            uploadItem.msgType = 7;
            uploadItem.whos = Utils.getUsername();
            uploadItem.state = 2;
            uploadItem.chatType = item.chatType;
            uploadItem.create_time = c_time;
            uploadItem.edit_time = c_time;
            // Saved locally and posted on EventBus as JSON before any network work starts, so
            // MESSAGE_REFRESH_MESSAGE listeners get it first.
            ChatMsgDAO.getInstance().saveChatMsg(uploadItem);
            Event<String> event = new Event<>();
            event.action = Const.MESSAGE_REFRESH_MESSAGE;
            event.data = JSON.toJSONString(uploadItem);
            EventBus.getDefault().post(event);
            System.out.println("------onActivityResult------item.message_id:" + uploadItem.message_id);
            // The same id travels with the file as the offline_id form field.
            argMap.put("offline_id", uploadItem.message_id);
            FileUploader mFileUploader = new FileUploader();
            mFileUploader.uploadFile(argMap, files, new FileUploader.Callback() {
                public void onSuccess(String str) {
                    LoadingDialogUtils.dismiss();

                    BlJSON mJsonData = new BlJSON(str);
                    // Only a true result is acted on: content holds the uploaded image URL, sent
                    // over XMPP as a new item reusing the offline id; a false result, like
                    // onFailure, leaves the local pending entry unchanged.
                    if (mJsonData.getBoolean("result")) {
                        String img_url = mJsonData.getStr("content");
                        ChatItem item = new ChatItem();
                        item.chatName = uploadItem.chatName;
                        item.msg = img_url;
                        item.msgType = 7;
                        item.state = 2;
                        item.message_id = argMap.get("offline_id");
                        System.out.println("------uploadFile------item.message_id:" + item.message_id);
                        XmppConnection.getInstance().sendMsg(context, item);
                        // Clears the picture selector's cache directory for all media types after
                        // sending.
                        PictureFileUtils.deleteCacheDirFile(context, SelectMimeType.ofAll());
                    }
                }

                public void onFailure(String str) {
                    LoadingDialogUtils.dismiss();
                }
            });
        }
            }
        });
    }

    /**
     * Neither action leads to any work here, including the event uploadImg posts; the method lets
     * this class register with EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event<String> event) {
        if (event.action.equals(Const.MESSAGE_REFRESH_MESSAGE)) {

        } else if (event.action.equals(Const.MESSAGE_REFRESH_UNREAD)) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the bus from holding this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
