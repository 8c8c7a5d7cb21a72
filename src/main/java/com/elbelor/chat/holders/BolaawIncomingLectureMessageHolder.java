/*
 * Binds an incoming lecture-video message whose msg is a payload read through BlModel (video_name,
 * duration, video_path, img_path, limit_time), and manages its download through the shared
 * CalawaService.downloadManager. onBind decides from limit_time whether the video is unlimited,
 * still valid or expired, reattaches to any running download found by its URL id, and wires the
 * click handlers. A click plays a verified cached copy, starts a "play" download through
 * downloadListing, or opens the cancel-or-stream dialog; a long click opens the save dialog. Each
 * download reports through refresh, which updates progress and, when finished, plays or copies the
 * file according to the action kept in the static downloadActions map.
 */
package com.elbelor.chat.holders;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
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
import com.elbelor.bljson.BlModel;
import com.elbelor.chat.model.ChatItem;
import com.elbelor.dkplayer.DKPlayerActivity;
import com.elbelor.service.CalawaService;
import com.elbelor.user.CheckPermission;
import com.elbelor.util.DateUtil;
import com.elbelor.util.Event;
import com.elbelor.util.FileUtil;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.DateFormatter;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * description: -   接收视频自定义消息
 */
public class BolaawIncomingLectureMessageHolder extends MessageHolders.IncomingTextMessageViewHolder<ChatItem> {
    private TextView nick_name_text, tvTime, video_duration, iv_lecture_title, video_effec_time;
    private ImageView video_img, video_play_icon;
    private ColorfulRingProgressView circleProgress;
    private TextView tvPercent, tv_info;
    /**
     * The download bound to the message currently shown, or null. onBind reloads it by URL id and
     * downloadListing creates it; cancelling, expiry and refresh's removal branches clear it.
     * refresh compares against it to decide whether it may touch the views.
     */
    private DownloadInfo downloadInfo;
    /**
     * Set on every bind and read when a click or the online-play dialog starts the player, so it
     * carries the name of the message last bound to this holder.
     */
    private String title;
    // Requested action ("play" or "save") for each running download, keyed by download id.
    private static final Map<String, String> downloadActions = new HashMap<>();

    public BolaawIncomingLectureMessageHolder(View itemView, Object payload) {
        super(itemView, payload);
        nick_name_text = itemView.findViewById(R.id.messageNickName);
        tvTime = itemView.findViewById(R.id.messageTime);
        video_effec_time = itemView.findViewById(R.id.video_effec_time);
        video_img = itemView.findViewById(R.id.video_img);
        video_play_icon = itemView.findViewById(R.id.video_play_icon);
        video_duration = itemView.findViewById(R.id.video_duration);
        iv_lecture_title = itemView.findViewById(R.id.iv_lecture_title);
        circleProgress = itemView.findViewById(R.id.circleProgress);
        tvPercent = itemView.findViewById(R.id.tvPercent);
        tv_info = itemView.findViewById(R.id.tv_info);
    }

    @Override
    public void onBind(ChatItem message) {
        super.onBind(message);
        if (nick_name_text != null) {
            if (message.getChatType() == 0) {
                nick_name_text.setVisibility(View.GONE);
            } else {
                nick_name_text.setVisibility(View.VISIBLE);
                nick_name_text.setText(message.getUser().getNickName());
            }
        }
        BlModel model = new BlModel(message.msg);

        title = model.getStr("video_name");
        video_duration.setText(model.getStr("duration"));

        // The same video_path is appended both to the server URL and to the cache directory. The
        // resulting URL is also the download id, which is how getDownloadById finds a download
        // started from another bind.
        String videoPath = model.getStr("video_path");
        String web_video_path = Utils.getServerUrl() + videoPath;
        String local_video_path = ImageUtils.getCachePath() + videoPath;
        File localVideoFile = new File(local_video_path);
        // limit_time is compared directly with Const.getNowTime, and 0 means no limit. For
        // example, a limit of 1000 with now 1500 reads as expired and greys the text, while a
        // limit of 2000 with now 1500 shows the end time, formatted by timeMillisToDateStr, in
        // blue.
        long limitTime = model.getLong("limit_time");
        long nowTime = Const.getNowTime();
        iv_lecture_title.setText(title);

        String effectiveText;
        if (limitTime == 0) {
            video_effec_time.setTextColor(itemView.getResources().getColor(R.color.bg_blue));
            effectiveText = itemView.getResources().getString(R.string.player_lecture_long_term);
        } else if (nowTime > limitTime) {
            video_effec_time.setTextColor(itemView.getResources().getColor(R.color.gray_dark));
            effectiveText = itemView.getResources().getString(R.string.player_lecture_expired);
        } else {
            video_effec_time.setTextColor(itemView.getResources().getColor(R.color.bg_blue));
            effectiveText = itemView.getResources().getString(R.string.player_lecture_effective_to) + DateUtil.timeMillisToDateStr(limitTime + "", "yyyy-MM-dd HH:mm:ss");
        }
        video_effec_time.setText(effectiveText);


        Glide.with(itemView.getContext()).load(Utils.getServerUrl() + model.getStr("img_path"))
                .placeholder(R.drawable.icon_placeholder) //占位图
                .error(R.drawable.icon_placeholder)
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(video_img);

        // Reset to the idle look first so a recycled view does not keep a previous message's
        // progress ring; the branches below switch the ring back on only when a download exists.
        video_play_icon.setVisibility(View.VISIBLE);
        tv_info.setVisibility(View.GONE);

        circleProgress.setVisibility(View.GONE);
        tvPercent.setVisibility(View.GONE);

        // A download found here was started earlier, possibly from a holder that now shows another
        // message. This holder takes it over by replacing its listener and resuming it.
        downloadInfo = CalawaService.downloadManager.getDownloadById(web_video_path);
        if (limitTime == 0 || nowTime < limitTime) {//课程没有期限，或者课程还没有到期
            ///可以播放课程的情况下，加载网络或本地视频图标
            Glide.with(itemView.getContext()).load(itemView.getResources().getDrawable(R.drawable.ic_video_play)).into(video_play_icon);
            if (downloadInfo != null) {
                video_play_icon.setVisibility(View.GONE);
                tv_info.setVisibility(View.VISIBLE);

                circleProgress.setVisibility(View.VISIBLE);
                tvPercent.setVisibility(View.VISIBLE);

                tv_info.setText(R.string.video_downloading);
                downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(null)) {
                    @Override
                    public void onRefresh() {
                        // The action comes from the static map rather than from this bind, so a
                        // download started elsewhere still plays or saves when done. An unknown id
                        // gives "", which matches neither action in refresh, so the finished
                        // download is only removed.
                        String action = downloadActions.get(web_video_path);
                        refresh(action != null ? action : "", message.msg);
                    }
                });
                CalawaService.downloadManager.resume(downloadInfo);
            }
            video_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // downloadInfo is read at click time, not bind time, so a download started or
                    // cancelled after binding changes what a click does.
                    if (downloadInfo == null) {
                        // Cached playback needs the file to resolve inside the cache directory,
                        // exist and pass FileUtil.checkVideoOK. Any other case starts a download
                        // that opens the player when it finishes.
                        if (isInCacheDir(localVideoFile) && localVideoFile.exists() && FileUtil.checkVideoOK(local_video_path)) {

                            // An already open player is closed first through ActivityManager, then
                            // a fresh one is started with the local path.
                            ActivityManager.getInstance().finishActivity(DKPlayerActivity.class);
                            Intent intent = new Intent(itemView.getContext(), DKPlayerActivity.class);
                            intent.putExtra("video_name", title);
                            intent.putExtra("video_path", local_video_path);
                            itemView.getContext().startActivity(intent);
                        } else {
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
                    // Saving is ignored while a download for this message is running, but the
                    // press is still consumed.
                    if (downloadInfo != null) {
                        return true;
                    }
                    showSaveDialog(message.msg, localVideoFile, local_video_path, web_video_path);

                    return true;
                }
            });
        } else {
            //课程已到期，不能播放并移除未完成的下载
            Glide.with(itemView.getContext()).load(itemView.getResources().getDrawable(R.drawable.ic_vidoe_lose)).into(video_play_icon);
            video_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toaster.show(R.string.player_lecture_expired_describe);
                }
            });
            // Clearing the long-click listener stops an expired video from being saved, and the
            // running download is removed so it cannot complete.
            video_img.setOnLongClickListener(null);
            if (downloadInfo != null) {
                CalawaService.downloadManager.remove(downloadInfo);
                downloadInfo = null;
            }
        }

        tvTime.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
    }

    /**
     * On confirmation, after the permission check, a verified cached file is copied straight into
     * the download directory. Otherwise a download is started with action "save", so refresh
     * copies the file once it completes.
     */
    private void showSaveDialog(String msg, File localVideoFile, String local_video_path, String web_video_path) {


        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext(), R.style.CustomDialogTheme);
        builder.setTitle(itemView.getContext().getResources().getString(R.string.video_save_video));
        builder.setPositiveButton(itemView.getContext().getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!CheckPermission.checkCanSave()) {
                    Toaster.show(R.string.chat_restricted_permissions);
                    return;
                }
                //确定按钮
                if (isInCacheDir(localVideoFile) && localVideoFile.exists() && FileUtil.checkVideoOK(local_video_path)) {
                    // The copy keeps the cache file's last path segment as its name; for example,
                    // a cache path ending in videos/a.mp4 is copied to the download path plus
                    // "a.mp4".
                    String[] name = local_video_path.split("/");
                    String endNmae = name[name.length - 1];
                    String downloadPath = ImageUtils.getDownloadPath() + endNmae;
                    FileUtil.copyFile("Cache", local_video_path, downloadPath);
                } else {
                    downloadListing("save", msg);
                }
            }
        });


        builder.setNegativeButton(itemView.getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //取消执行的动作
            }
        });
        //创建出对话框显示
        builder.create().show();
    }

    /**
     * Offered when a click hits a running download. The negative button cancels caching, the
     * positive one streams from the web URL without waiting, and the neutral one only closes the
     * dialog.
     */
    private void onLinePlayDialog(String web_video_path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext(), R.style.CustomDialogTheme);
        builder.setTitle(itemView.getContext().getResources().getString(R.string.video_cancel_cache_or_online_play));

        builder.setNegativeButton(itemView.getContext().getString(R.string.video_cancel_cache_btn), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //取消缓存并删除已下载的文件

                video_play_icon.setVisibility(View.VISIBLE);
                tvPercent.setVisibility(View.GONE);
                tv_info.setVisibility(View.GONE);
                circleProgress.setVisibility(View.GONE);

                // The download is removed from the manager before its partial file is deleted.
                // Clearing downloadInfo afterwards lets the next click start over from the cache
                // check.
                if (downloadInfo != null) {
                    CalawaService.downloadManager.remove(downloadInfo);
                    File file = new File(downloadInfo.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    downloadInfo = null;
                }

            }
        });
        builder.setPositiveButton(itemView.getContext().getResources().getString(R.string.video_online_play_btn), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //确定按钮
                ActivityManager.getInstance().finishActivity(DKPlayerActivity.class);
                Intent intent = new Intent(itemView.getContext(), DKPlayerActivity.class);
                intent.putExtra("video_name", title);
                intent.putExtra("video_path", web_video_path);
                itemView.getContext().startActivity(intent);
            }
        });


        builder.setNeutralButton(itemView.getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //取消执行的动作
            }
        });
        //创建出对话框显示
        builder.create().show();
    }

    /**
     * Starts a download only when none is bound and the cache target lies inside the cache
     * directory; otherwise the call does nothing. The id is the URL, so onBind and refresh can
     * find the download again.
     */
    protected void downloadListing(String action, String msg) {
        BlModel model = new BlModel(msg);

        String videoPath = model.getStr("video_path");
        String url = Utils.getServerUrl() + videoPath;
        String cachePath = ImageUtils.getCachePath() + videoPath;
        File file = new File(cachePath);

        if (downloadInfo == null && isInCacheDir(file)) {
            //去下载此视频
            video_play_icon.setVisibility(View.GONE);

            tv_info.setVisibility(View.VISIBLE);

            tvPercent.setVisibility(View.VISIBLE);
            circleProgress.setVisibility(View.VISIBLE);

            tv_info.setText(R.string.video_downloading);
            downloadInfo = new DownloadInfo.Builder().setUrl(url)
                    .setId(url)
                    .setPath(file.getAbsolutePath())
                    .build();
            downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(null)) {
                @Override
                public void onRefresh() {
                    refresh(action, msg);
                }
            });

            // Stored before download() so the first refresh already sees it; a later download of
            // the same URL overwrites the earlier action.
            downloadActions.put(url, action);
            CalawaService.downloadManager.download(downloadInfo);
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * separator is appended to the base, so a cache dir /data/cache accepts /data/cache/v/a.mp4
     * but not /data/cache2/a.mp4. An IOException counts as outside.
     */
    private static boolean isInCacheDir(File file) {
        try {
            String base = new File(ImageUtils.getCachePath()).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    //接收下载进平，没更新一次 便要执行一次
    // The download is msg's, found by its id. If the holder has since been rebound to another
    // message, its views and downloadInfo are left alone, but the download is still handled.
    private void refresh(String action, String msg) {
        // Rebuilds the URL and cache file from msg instead of using fields, since the holder may
        // be showing another message when the callback fires.
        BlModel model = new BlModel(msg);

        String videoPath = model.getStr("video_path");
        String url = Utils.getServerUrl() + videoPath;
        String cachePath = ImageUtils.getCachePath() + videoPath;
        File file = new File(cachePath);

        // info is the manager's current record, and bound is true only when it is the same object
        // this holder holds. Only then are the views or downloadInfo changed.
        DownloadInfo info = CalawaService.downloadManager.getDownloadById(url);
        boolean bound = info != null && info == downloadInfo;
        if (info != null) {
            switch (info.getStatus()) {
                case 2:
                    if (!bound) break;
                    video_play_icon.setVisibility(View.GONE);
                    tv_info.setVisibility(View.VISIBLE);

                    tvPercent.setVisibility(View.VISIBLE);
                    circleProgress.setVisibility(View.VISIBLE);

                    tv_info.setText(R.string.video_downloading);

                    //百分比
                    int precent = (int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize());
                    tvPercent.setText(precent + "");
                    circleProgress.setPercent(precent);

                    break;
                // Status 4 only resumes the same download. Status 6 restores the idle look and
                // removes the record, so a later click starts again from the cache check.
                case 4:
                    CalawaService.downloadManager.resume(info);
                    break;
                case 6:
                    if (bound) {
                        video_play_icon.setVisibility(View.VISIBLE);
                        tvPercent.setVisibility(View.GONE);
                        tv_info.setVisibility(View.GONE);
                        circleProgress.setVisibility(View.GONE);
                    }
                    CalawaService.downloadManager.remove(info);
                    if (bound) downloadInfo = null;
                    break;
                // Status 5 restores the idle look, then acts on the stored action. "play" opens a
                // player with the cached file, or, if one is already open, posts a
                // PLAYER_REFRESH_PLAY event carrying the path instead. "save" copies the file,
                // named by the URL's last segment, into the download directory.
                case 5:
                    if (bound) {
                        video_play_icon.setVisibility(View.VISIBLE);

                        tvPercent.setVisibility(View.GONE);
                        tv_info.setVisibility(View.GONE);
                        circleProgress.setVisibility(View.GONE);
                    }

                    if (action.equals("play")) {

                        if (ActivityManager.getInstance().getActivity(DKPlayerActivity.class) == null) {
                            Intent intent = new Intent(itemView.getContext(), DKPlayerActivity.class);
                            intent.putExtra("video_name", model.getStr("video_name"));
                            intent.putExtra("video_path", file.getAbsolutePath());
                            itemView.getContext().startActivity(intent);
                        } else {
                            Event event = new Event();
                            event.action = Const.PLAYER_REFRESH_PLAY;
                            event.data = file.getAbsolutePath();
                            EventBus.getDefault().post(event);
                        }
                    }
                    if (action.equals("save")) {
                        String[] name = url.split("/");
                        String endNmae = name[name.length - 1];
                        String path = ImageUtils.getDownloadPath() + endNmae;
                        FileUtil.copyFile("Save", file.getAbsolutePath(), path);
                    }
                    // Removing the record after handling means a later refresh for this id finds
                    // nothing and does nothing.
                    CalawaService.downloadManager.remove(info);
                    if (bound) downloadInfo = null;
                    break;
            }
        }
    }
}
