/*
 * Binds an outgoing video chat message, showing its duration and thumbnail. In state 1 or 2 it
 * shows progress views, which onMessageEvent updates from EventBus upload events. In any other
 * state it shows a play icon with tap and long-press actions. A tap plays the cached copy if
 * FileUtil.checkVideoOK accepts it, or else starts a download through the shared
 * CalawaService.downloadManager; while a download is bound, a tap offers cancel or online play
 * instead. Each download's id is the full server URL, and downloadActions remembers for that id
 * whether completion should play or save, so a later bind that picks up the running download
 * finishes it the same way.
 */
package com.elbelor.chat.holders;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hjq.toast.Toaster;
import com.ixuea.android.downloader.callback.MyDownloadListener;
import com.ixuea.android.downloader.domain.DownloadInfo;
import com.elbelor.Const.ActivityManager;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.bljson.BlJSON;
import com.elbelor.bljson.BlModel;
import com.elbelor.chat.model.ChatItem;
import com.elbelor.dkplayer.DKPlayerActivity;
import com.elbelor.service.CalawaService;
import com.elbelor.user.CheckPermission;
import com.elbelor.util.Event;
import com.elbelor.util.FileUtil;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.DateFormatter;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Instances are recycled across messages, so onBind resets click listeners, visibility and
 * downloadInfo on every bind.
 */
public class BolaawOutcomingVideoMessageHolder extends MessageHolders.OutcomingTextMessageViewHolder<ChatItem> {

    private TextView tvTime;
    private TextView tvDuration;
    private ImageView video_img;
    private ImageView video_play_icon;
    private ProgressBar msg_progress;
    private TextView tvPercent;
    private TextView tv_info;
    private ColorfulRingProgressView circleProgress;
    /**
     * The message bound last; onMessageEvent matches upload events against its message_id.
     */
    private ChatItem item;
    /**
     * The download of the bound message, or null. While it is non-null, a tap opens the
     * cancel/online dialog and a long press does nothing. refresh compares it by identity to tell
     * whether this holder still shows that download.
     */
    private DownloadInfo downloadInfo;
    private Map<String, String> maps = new HashMap<>();
    // Requested action ("play" or "save") for each running download, keyed by download id.
    private static final Map<String, String> downloadActions = new HashMap<>();

    public BolaawOutcomingVideoMessageHolder(View itemView, Object payload) {
        super(itemView, payload);
        // Subscribes while the item view is attached, so it receives upload events for every
        // message. onMessageEvent filters them by message_id.
        Utils.registerWhileAttached(itemView, this);
        tvTime = itemView.findViewById(R.id.messageTime);
        video_img = itemView.findViewById(R.id.video_img);
        video_play_icon = itemView.findViewById(R.id.video_play_icon);
        tvDuration = itemView.findViewById(R.id.video_duration);
        msg_progress = itemView.findViewById(R.id.msg_progress);
        circleProgress = itemView.findViewById(R.id.circleProgress);
        tvPercent = itemView.findViewById(R.id.tvPercent);
        tv_info = itemView.findViewById(R.id.tv_info);
    }

    @Override
    public void onBind(ChatItem message) {
        super.onBind(message);
        this.item = message;

        // msg is parsed for the keys duration, video_path and img_path.
        BlModel model = new BlModel(message.msg);
        tvDuration.setText(model.getStr("duration"));
        String videoPath = model.getStr("video_path");
        // The same relative video_path yields both the remote URL and the cache file. For example,
        // "v/a.mp4" becomes getServerUrl()+"v/a.mp4" and getCachePath()+"v/a.mp4". The URL also
        // serves as the download id.
        String web_video_path = Utils.getServerUrl() + videoPath;
        String local_video_path = ImageUtils.getCachePath() + videoPath;
        final File localVideoFile = new File(local_video_path);
        // Both listeners are cleared because a recycled holder may still carry the handlers of a
        // message it showed earlier. Clearing downloadInfo makes refresh treat any earlier
        // download as unbound.
        if (message.state == 1 || message.state == 2) {
            // 隐藏播放按钮，缩略图直接用本地路径显示
            video_img.setOnClickListener(null);
            video_img.setOnLongClickListener(null);
            downloadInfo = null;
            msg_progress.setVisibility(View.VISIBLE);
            video_play_icon.setVisibility(View.GONE);
            tvPercent.setVisibility(View.VISIBLE);
            tv_info.setVisibility(View.VISIBLE);
            circleProgress.setVisibility(View.VISIBLE);
            // img_path is loaded as it stands, without the server prefix that the other branch
            // adds.
            Glide.with(this.itemView.getContext()).load(model.getStr("img_path")).into(video_img);
        } else {
            // 显示服务器上的缩略图
            video_play_icon.setVisibility(View.VISIBLE);
            tvPercent.setVisibility(View.GONE);
            tv_info.setVisibility(View.GONE);
            circleProgress.setVisibility(View.GONE);
            msg_progress.setVisibility(View.GONE);
            Glide.with(this.itemView.getContext())
                    .load(Utils.getServerUrl() + model.getStr("img_path"))
                    .placeholder(R.drawable.icon_placeholder)
                    .error(R.drawable.icon_placeholder)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(video_img);

            //有未完成的下载任务，恢复下载并显示进度
            downloadInfo = CalawaService.downloadManager.getDownloadById(web_video_path);
            if (downloadInfo != null) {
                video_play_icon.setVisibility(View.GONE);
                tv_info.setVisibility(View.VISIBLE);
                tvPercent.setVisibility(View.VISIBLE);
                circleProgress.setVisibility(View.VISIBLE);
                tv_info.setText(R.string.video_downloading);

                // The action of the running download decides whether completion plays or saves.
                downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(null)) {
                    @Override
                    public void onRefresh() {
                        // This holder did not start the download, so the action comes from
                        // downloadActions. A missing entry becomes "", and completion then only
                        // removes the task.
                        String action = downloadActions.get(web_video_path);
                        refresh(action != null ? action : "", message.msg);
                    }
                });
                CalawaService.downloadManager.resume(downloadInfo);
            }


            video_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 选择播放模式（在线播放或缓存播放）
                    if (downloadInfo == null) {
                        //没有下载任务时，优先播放本地缓存
                        if (localVideoFile.exists() && FileUtil.checkVideoOK(local_video_path)) {
                            // Any open player is finished first, so only one player activity runs.
                            ActivityManager.getInstance().finishActivity(DKPlayerActivity.class);
                            Intent playVideoIntent = new Intent(itemView.getContext(), DKPlayerActivity.class);
                            playVideoIntent.putExtra("video_path", local_video_path);
                            itemView.getContext().startActivity(playVideoIntent);
                        } else {//本地无缓存，直接缓存播放
                            downloadListing("play", message.msg);
                        }
                    } else {
                        onLinePlayDialog(web_video_path);
                    }
                }
            });

            video_img.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Both paths return true, consuming the long press; while a download is bound,
                    // the save dialog is not offered.
                    if (downloadInfo != null) {
                        return true;
                    }
                    showSaveDialog(message.msg, localVideoFile, local_video_path, web_video_path);

                    return true;
                }
            });

        }

        // The time is set in both branches.
        tvTime.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
    }


    /**
     * The dialog copies a valid cached file straight to the download folder; otherwise it
     * downloads with action "save", and refresh makes the copy once status 5 arrives.
     */
    private void showSaveDialog(final String msg, final File localVideoFile, final String local_video_path, final String web_video_path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext(), R.style.CustomDialogTheme);
        builder.setTitle(itemView.getContext().getResources().getString(R.string.video_save_video));
        builder.setPositiveButton(itemView.getContext().getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //如果没有保存权限，则提示
                if (!CheckPermission.checkCanSave()) {
                    Toaster.show(R.string.chat_restricted_permissions);
                    return;
                }
                //如果已经下载了，则存到下载目录，否则缓存下载，再存到下载目录
                if (localVideoFile.exists() && FileUtil.checkVideoOK(local_video_path)) {
                    String Path = local_video_path;
                    // The file name is the last "/" segment of the cache path. For example,
                    // ".../v/a.mp4" gives "a.mp4", saved as getDownloadPath()+"a.mp4".
                    String[] videoNameStrs = Path.split("/");
                    String videoName = videoNameStrs[videoNameStrs.length - 1];
                    String saveVideoPath = ImageUtils.getDownloadPath() + videoName;
                    FileUtil.copyFile("Cache", local_video_path, saveVideoPath);
                } else {
                    downloadListing("save", msg);
                }
            }
        });
        builder.setNegativeButton(itemView.getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Only reached while downloadInfo is non-null.
     */
    private void onLinePlayDialog(final String web_video_path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext(), R.style.CustomDialogTheme);
        builder.setTitle(itemView.getContext().getResources().getString(R.string.video_cancel_cache_or_online_play));
        builder.setNegativeButton(itemView.getContext().getString(R.string.video_cancel_cache_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel restores the play icon, removes the task, deletes the partial file at the
                // task's path and clears downloadInfo, so the next tap starts over.
                video_play_icon.setVisibility(View.VISIBLE);
                tvPercent.setVisibility(View.GONE);
                tv_info.setVisibility(View.GONE);
                circleProgress.setVisibility(View.GONE);
                CalawaService.downloadManager.remove(downloadInfo);
                File file = new File(downloadInfo.getPath());
                if (file.exists()) {
                    file.delete();
                }
                downloadInfo = null;
            }
        });
        builder.setPositiveButton(itemView.getContext().getResources().getString(R.string.video_online_play_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ActivityManager.getInstance().finishActivity(DKPlayerActivity.class);
                // Online play streams the server URL while the download keeps running.
                Intent playVideoIntent = new Intent(itemView.getContext(), DKPlayerActivity.class);
                playVideoIntent.putExtra("video_path", web_video_path);
                itemView.getContext().startActivity(playVideoIntent);
            }
        });
        builder.setNeutralButton(itemView.getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Starts a download only when none is bound, so repeated taps create no duplicate task. The
     * task's path is the cache file that a later tap checks with checkVideoOK.
     */
    protected void downloadListing(final String action, final String msg) {
        String videoPath = new BlModel(msg).getStr("video_path");
        String web_video_path = Utils.getServerUrl() + videoPath;
        String local_video_path = ImageUtils.getCachePath() + videoPath;
        File file = new File(local_video_path);

        if (downloadInfo == null) {
            video_play_icon.setVisibility(View.GONE);
            tv_info.setVisibility(View.VISIBLE);
            tvPercent.setVisibility(View.VISIBLE);
            circleProgress.setVisibility(View.VISIBLE);
            tv_info.setText(R.string.video_downloading);

            downloadInfo = new DownloadInfo.Builder().setUrl(web_video_path)
                    .setId(web_video_path)
                    .setPath(file.getAbsolutePath())
                    .build();
            downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(null)) {
                @Override
                public void onRefresh() {
                    refresh(action, msg);
                }
            });
            // The action is stored before the download starts, so a holder that rebinds
            // mid-download can look it up by id.
            downloadActions.put(web_video_path, action);
            CalawaService.downloadManager.download(downloadInfo);
        }
    }


    /**
     * Called on every download listener refresh, and it runs the action ("play", "save" or "")
     * once the status reaches 5. The download is msg's, found by its id. If the holder has since
     * been rebound to another message, its views and downloadInfo are left alone, but the download
     * is still handled.
     */
    private void refresh(String action, String msg) {
        String videoPath = new BlModel(msg).getStr("video_path");
        String web_video_path = Utils.getServerUrl() + videoPath;
        String local_video_path = ImageUtils.getCachePath() + videoPath;
        File file = new File(local_video_path);

        // The task is looked up by id rather than taken from downloadInfo, because the holder may
        // now show another message.
        DownloadInfo info = CalawaService.downloadManager.getDownloadById(web_video_path);
        // bound is true only when the task found is the very object this holder holds. After a
        // rebind to another message, downloadInfo is null or another task, so bound is false and
        // only the manager is touched.
        boolean bound = info != null && info == downloadInfo;
        if (info == null) {
            return;
        }
        switch (info.getStatus()) {
            case 2: {
                if (!bound) break;
                video_play_icon.setVisibility(View.GONE);
                tv_info.setVisibility(View.VISIBLE);
                tvPercent.setVisibility(View.VISIBLE);
                circleProgress.setVisibility(View.VISIBLE);
                tv_info.setText(R.string.video_downloading);
                // percent = progress * 100 / size. For example, 2,500,000 of 10,000,000 bytes
                // gives 25. downloadInfo is the same object as info here, because bound holds.
                int percent = (int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize());
                tvPercent.setText("" + percent);
                circleProgress.setPercent(percent);
                break;
            }
            case 4: {
                //暂停时继续下载
                CalawaService.downloadManager.resume(info);
                break;
            }
            case 6: {
                if (bound) {
                    video_play_icon.setVisibility(View.VISIBLE);
                    tvPercent.setVisibility(View.GONE);
                    tv_info.setVisibility(View.GONE);
                    circleProgress.setVisibility(View.GONE);
                }
                // Removing the task makes later getDownloadById calls return null, so a new bind
                // or tap starts fresh.
                CalawaService.downloadManager.remove(info);
                if (bound) downloadInfo = null;
                break;
            }
            case 5: {
                if (bound) {
                    video_play_icon.setVisibility(View.VISIBLE);
                    tvPercent.setVisibility(View.GONE);
                    tv_info.setVisibility(View.GONE);
                    circleProgress.setVisibility(View.GONE);
                }
                // An empty action matches neither branch, so the file only stays in the cache.
                if (action.equals("play")) {
                    //播放器未打开则启动，已打开则通知其刷新播放
                    if (ActivityManager.getInstance().getActivity(DKPlayerActivity.class) == null) {
                        Intent playVideoIntent = new Intent(itemView.getContext(), DKPlayerActivity.class);
                        playVideoIntent.putExtra("video_path", file.getAbsolutePath());
                        itemView.getContext().startActivity(playVideoIntent);
                    } else {
                        Event<String> event = new Event<>();
                        event.action = Const.PLAYER_REFRESH_PLAY;
                        event.data = file.getAbsolutePath();
                        EventBus.getDefault().post(event);
                    }
                }
                if (action.equals("save")) {
                    //保存
                    String[] videoNameStrs = web_video_path.split("/");
                    String videoName = videoNameStrs[videoNameStrs.length - 1];
                    String saveVideoPath = ImageUtils.getDownloadPath() + videoName;
                    FileUtil.copyFile("Save", file.getAbsolutePath(), saveVideoPath);
                }
                // The task is removed after the action, so a later onBind finds no download and
                // shows the play icon.
                CalawaService.downloadManager.remove(info);
                if (bound) downloadInfo = null;
                break;
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Upload events carry JSON with message_id, type ("compress" or "upload") and progress.
        if (event.action.equals(Const.MESSAGE_REFRESH_UPLOAD_PROGRESS)) {
            BlJSON json = new BlJSON(event.data, true);
            // Every attached holder is subscribed, so events for other messages are ignored here.
            if (item.message_id.equals(json.getStr("message_id"))) {
                String type = json.getStr("type");
                int percent = json.getInt("progress");
                tv_info.setVisibility(View.VISIBLE);
                if (type.equals("compress")) {
                    tv_info.setText(R.string.video_compressing);
                }
                if (type.equals("upload")) {
                    tv_info.setText(R.string.video_uploading);
                }
                tvPercent.setText("" + percent);
                circleProgress.setPercent(percent);
                // At 100 the percent text, info text and ring are set visible.
                if (percent == 100) {
                    tv_info.setVisibility(View.VISIBLE);
                    tvPercent.setVisibility(View.VISIBLE);
                    circleProgress.setVisibility(View.VISIBLE);
                }
            }
        }

    }
}
