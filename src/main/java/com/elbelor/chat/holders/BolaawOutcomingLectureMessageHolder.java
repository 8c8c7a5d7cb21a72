/*
 * Shows an outgoing lecture-video message in the chat list and handles playing, downloading and
 * saving the video. onBind reads the message JSON for title, expiry time, cover and path. While
 * the message is uploading (state 1 or 2) it shows a progress ring, which onMessageEvent then
 * updates from EventBus events. Otherwise a click plays the cached file or starts a download with
 * action "play", and a long press offers saving. Downloads go through the shared
 * CalawaService.downloadManager, keyed by the server URL. Progress reaches refresh through the
 * download listener. The static downloadActions map lets a later holder for the same URL recover
 * the action.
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The list reuses one instance for many messages, so onBind overwrites item, title and
 * downloadInfo and resets every listener and visibility it touches.
 */
public class BolaawOutcomingLectureMessageHolder extends MessageHolders.OutcomingTextMessageViewHolder<ChatItem> {

    private TextView tvTime;                   // 录制时间
    private ImageView video_img;               // 视频封面
    private TextView video_effec_time;         // 有效期
    private TextView iv_lecture_title;         // 标题
    private ImageView video_play_icon;         // 播放按钮
    private TextView video_duration;           // 播放时长
    private ProgressBar msg_progress;          // 圆圈loading
    private ColorfulRingProgressView circleProgress; // 环形进度条
    private TextView tvPercent;                // 下载或者是上传百分比
    private TextView tv_info;                  // 文本提示
    /**
     * Set on each bind, with a localized "untitled" fallback. The player intents read it too, and
     * refresh reads it only while the task is still this holder's.
     */
    private String title;                      // 视频的标题

    /**
     * The last bound message; onMessageEvent matches upload events against its message_id.
     */
    private ChatItem item;

    //下载相关
    private DownloadInfo downloadInfo;
    // Requested action ("play" or "save") for each running download, keyed by download id.
    private static final Map<String, String> downloadActions = new HashMap<>();

    /**
     * The upload and download views start hidden; onBind then shows whichever ones the message
     * state needs.
     */
    public BolaawOutcomingLectureMessageHolder(View itemView, Object payload) {
        super(itemView, payload);
        // Registered while the item view is attached. Every registered holder receives every
        // upload-progress event, so onMessageEvent filters by message_id.
        Utils.registerWhileAttached(itemView, this);

        tvTime = itemView.findViewById(R.id.messageTime);                             // 录制时间
        video_effec_time = itemView.findViewById(R.id.video_effec_time);              // 有效期
        video_img = itemView.findViewById(R.id.video_img);                            // 视频封面
        video_play_icon = itemView.findViewById(R.id.video_play_icon);                // 播放按钮
        video_duration = itemView.findViewById(R.id.video_duration);                  // 播放时长
        iv_lecture_title = itemView.findViewById(R.id.iv_lecture_title);           // 标题

        msg_progress = itemView.findViewById(R.id.msg_progress);             // 上传进度条圆环
        msg_progress.setVisibility(View.GONE);
        circleProgress =  itemView.findViewById(R.id.circleProgress);        // 环形进度条
        tvPercent =  itemView.findViewById(R.id.tvPercent);                  // 下载或者是上传百分比
        tvPercent.setVisibility(View.GONE);
        tv_info =  itemView.findViewById(R.id.tv_info);                      // 文本提示
        tv_info.setVisibility(View.GONE);
        circleProgress.setVisibility(View.GONE);

    }

    @Override
    public void onBind(ChatItem message) {
        super.onBind(message);


        // Stored first so upload-progress events that arrive after this bind match the new
        // message.
        item = message;
        // The msg text is parsed once per bind; the keys read are video_name, video_path,
        // duration, limit_time and img_path.
        BlModel blModel = new BlModel(message.msg);
        title = blModel.getStr("video_name");// 标题
        String videoPath = blModel.getStr("video_path");
        // The server URL is both the download URL and the download id. onBind, downloadListing and
        // refresh all rebuild it the same way, so they find the same task.
        final String web_video_path = Utils.getServerUrl() + videoPath;
        // The local cache file for this video; see localCachePath for how paths leaving the cache
        // directory are reduced to a file name.
        final String local_video_path = localCachePath(videoPath);
        final File localVideoFile = new File(local_video_path);

        if (title == null || title.isEmpty()) {
            title = itemView.getResources().getString(R.string.player_lecture_untitled);
        }

        video_duration.setText(blModel.getStr("duration"));

        // 这里传进来的是毫秒的时间戳
        long limit_time = blModel.getLong("limit_time");
        // 获取当前的时间戳
        long nowTime = Const.getNowTime();

        iv_lecture_title.setText(title);
        String effecStr="";
        // A limit_time of 0 means no expiry. Otherwise it is compared with the current time in
        // milliseconds: with limit 1000 and now 2000 the label reads expired in gray; with now 500
        // it reads "effective to" plus the formatted date.
        if (limit_time == 0) {
            video_effec_time.setTextColor(itemView.getResources().getColor(R.color.bg_blue));
            effecStr = itemView.getResources().getString(R.string.player_lecture_long_term);
        } else {
            if (nowTime > limit_time) {
                video_effec_time.setTextColor(itemView.getResources().getColor(R.color.gray_dark));
                effecStr = itemView.getResources().getString(R.string.player_lecture_expired);
            } else {
                video_effec_time.setTextColor(itemView.getResources().getColor(R.color.bg_blue));
                effecStr = itemView.getResources().getString(R.string.player_lecture_effective_to) +
                        DateUtil.timeMillisToDateStr(limit_time+"","yyyy-MM-dd HH:mm:ss");
            }
        }
        video_effec_time.setText(effecStr);



        // 1或2为正在上传到服务器，显示上传进度
        if(message.state ==1 || message.state == 2){
            // Uploading: the play icon is hidden and the ring and percent are shown for
            // onMessageEvent to fill in. Any download state and click handlers left over from an
            // earlier message on this recycled view are cleared.
            video_play_icon.setVisibility(View.GONE);
            msg_progress.setVisibility(View.VISIBLE);
            tv_info.setVisibility(View.VISIBLE);
            tvPercent.setVisibility(View.VISIBLE);
            circleProgress.setVisibility(View.VISIBLE);
            tv_info.setText(R.string.video_uploading);
            downloadInfo = null;
            video_img.setOnClickListener(null);
            video_img.setOnLongClickListener(null);

            // During upload the cover loads from img_path as given, without the server URL prefix
            // used in the other branch.
            Glide.with(itemView.getContext()).load(blModel.getStr("img_path")).into(video_img);

        }else {

            // Sent messages load the cover from the server with a placeholder. RGB_565 decoding
            // halves the bitmap memory compared with ARGB_8888.
            Glide.with(itemView.getContext()).load(Utils.getServerUrl() + blModel.getStr("img_path"))
                    .placeholder(R.drawable.icon_placeholder)
                    .error(R.drawable.icon_placeholder)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(video_img);

            // Resets the upload views that a previous bind of this recycled view may have left
            // visible.
            msg_progress.setVisibility(View.GONE);
            video_play_icon.setVisibility(View.VISIBLE);
            tv_info.setVisibility(View.GONE);
            circleProgress.setVisibility(View.GONE);
            tvPercent.setVisibility(View.GONE);

            //开始判断视频是否正在下载
            downloadInfo = CalawaService.downloadManager.getDownloadById(web_video_path);

            // 视频是否过期了
            if (limit_time != 0 && nowTime >=limit_time){
                // 视频已经失效
                Glide.with(itemView.getContext()).load(itemView.getResources().getDrawable(R.drawable.ic_vidoe_lose)).into(video_play_icon);
                // Expired: a click only shows a toast and long press is disabled. A download still
                // running for this URL is removed from the manager, so refresh drops its later
                // callbacks.
                video_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toaster.show(R.string.player_lecture_expired_describe);
                    }
                });
                video_img.setOnLongClickListener(null);


                // 如果有下载任务，移除并清空downloadInfo
                if (downloadInfo!=null){
                    CalawaService.downloadManager.remove(downloadInfo);
                    downloadInfo = null;
                }

            }else {
                // Not expired: if the manager already holds a task for this URL, for example one
                // started before the view was recycled, its progress UI is restored.
                Glide.with(itemView.getContext()).load(itemView.getResources().getDrawable(R.drawable.ic_video_play)).into(video_play_icon);
                if (downloadInfo !=null){

                    video_play_icon.setVisibility(View.GONE);
                    tv_info.setVisibility(View.VISIBLE);
                    circleProgress.setVisibility(View.VISIBLE);
                    tvPercent.setVisibility(View.VISIBLE);
                    tv_info.setText(R.string.video_downloading);


                    // 重新设置下载监听
                    downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(null)) {
                        @Override
                        public void onRefresh() {
                            // The action of the running download decides whether completion plays
                            // or saves.
                            String action = downloadActions.get(web_video_path);
                            // With no recorded action, "" matches neither "play" nor "save", so
                            // completion only updates the UI and removes the task.
                            refresh(action != null ? action : "",message.msg);
                        }
                    });
                    // Resumes the existing task for this URL.
                    CalawaService.downloadManager.resume(downloadInfo);


                }

                // 点击视频图片，播放或者是下载
                video_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // With no task, a valid cached file plays at once; otherwise a download
                        // starts with action "play". With a task, the user chooses between
                        // cancelling the cache and online play.
                        if(downloadInfo == null){
                            // 判断下载下来的视频是否正常能播放
                            if (localVideoFile.exists() && FileUtil.checkVideoOK(local_video_path)){
                                // 已经下载，开始播放
                                ActivityManager.getInstance().finishActivity(DKPlayerActivity.class);
                                // Any open DKPlayerActivity is asked to finish first, then the
                                // player starts on the local cached file.
                                Intent videoIntent = new Intent(itemView.getContext(), DKPlayerActivity.class);
                                videoIntent.putExtra("video_name", title);
                                videoIntent.putExtra("video_path",local_video_path);
                                itemView.getContext().startActivity(videoIntent);
                            }else {
                               // 开始下载
                                downloadListing("play",message.msg);
                            }

                        }else {
                            //在线播放
                            onLinePlayDialog(web_video_path);
                        }

                    }
                });


                // 长按视频图片，保存视频
                video_img.setOnLongClickListener(new View.OnLongClickListener() {
                    // Returning true consumes the long press, so Android does not also deliver the
                    // click afterwards.
                    @Override
                    public boolean onLongClick(View v) {

                        // 如果正在下载直接拦截，不做任何处理
                        if (downloadInfo!=null){
                            // While a download runs, the long press is swallowed with no dialog.
                            return true;
                        }

                        //保存视频到本地
                        showSaveDialog(message.msg, localVideoFile, local_video_path, web_video_path);

                        return true;
                    }
                });
            }
        }
        // The timestamp is set on every path, including the uploading and expired ones.
        tvTime.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
    }

    /**
     * On confirm, the save permission is checked first. A cached file that passes checkVideoOK is
     * copied straight to the download directory. Otherwise a download starts with action "save",
     * and refresh copies the file when it completes.
     */
    private void showSaveDialog(String msg,File localVideoFile, String local_video_path, String web_video_path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext(), R.style.CustomDialogTheme);
        builder.setTitle(itemView.getContext().getResources().getString(R.string.video_save_video));
        builder.setPositiveButton(itemView.getContext().getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //先检测权限
                if (!CheckPermission.checkCanSave()) {
                    Toaster.show(R.string.chat_restricted_permissions);
                } else {
                    // 判断缓存目录里有没有，如果有直接复制，如果没有再下载
                    if (localVideoFile.exists() && FileUtil.checkVideoOK(local_video_path)) {
                        // 已经缓存了，复制到保存目录
                        String[] split = local_video_path.split("/");
                        // The file name is the last "/" segment of the cache path; for example
                        // ".../v/a.mp4" gives "a.mp4".
                        String fileName = split[split.length - 1];

                        String cover_video_path = ImageUtils.getDownloadPath() + fileName;
                        FileUtil.copyFile("Cache", local_video_path, cover_video_path);

                    } else {
                        downloadListing("save", msg);
                    }
                }
            }
        });
        builder.setNegativeButton(itemView.getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //用户取消此操作
            }
        });
        builder.create().show();
    }

    /**
     * Offered while a task exists. "Cancel cache" removes the task and its partial file, "online
     * play" streams the server URL, and the neutral button only dismisses.
     */
    private void onLinePlayDialog(String web_video_path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext(), R.style.CustomDialogTheme);
        builder.setTitle(itemView.getContext().getResources().getString(R.string.video_cancel_cache_or_online_play));

        builder.setNegativeButton(itemView.getContext().getString(R.string.video_cancel_cache_btn), new DialogInterface.OnClickListener() {
            // 点击取消缓存回调事件
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 恢复未下载时的ui


                video_play_icon.setVisibility(View.VISIBLE);
                // The idle UI is restored before the null check, so it resets even if the task was
                // already cleared.
                tvPercent.setVisibility(View.GONE);
                tv_info.setVisibility(View.GONE);
                circleProgress.setVisibility(View.GONE);

                // 取消下载，并且清空本地的文件数据
                if (downloadInfo == null) {
                    return;
                }
                // The task is removed before its file is deleted. Later callbacks then find no
                // task in refresh and return early.
                CalawaService.downloadManager.remove(downloadInfo);
                File deleteFile = new File(downloadInfo.getPath());
                if (deleteFile.exists()) {
                    deleteFile.delete();
                }

                // Cleared so the next click starts a new download instead of reopening this
                // dialog.
                downloadInfo = null;

            }
        });
        builder.setPositiveButton(itemView.getContext().getResources().getString(R.string.video_online_play_btn), new DialogInterface.OnClickListener() {
            // 点击在线播放回调事件
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 播放视频
                ActivityManager.getInstance().finishActivity(DKPlayerActivity.class);
                // Plays the server URL directly; the download task is left running.
                Intent intent = new Intent(itemView.getContext(), DKPlayerActivity.class);
                intent.putExtra("video_name", title);
                intent.putExtra("video_path", web_video_path);
                itemView.getContext().startActivity(intent);
            }
        });
        builder.setNeutralButton(itemView.getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //用户取消此操作
            }
        });
        builder.create().show();
    }

    /**
     * action : 是什么操作触发的 play或者save
     * @param action
     * @param msg
     */
    protected void downloadListing(String action,String msg) {
        // 设置基础信息
        String videoPath = new BlModel(msg).getStr("video_path");
        // The name cover_video_path holds the server URL, which is used here as both the URL and
        // the id.
        String cover_video_path = Utils.getServerUrl() + videoPath;
        String local_video_path = localCachePath(videoPath);
        File file = new File(local_video_path);

        // At most one task per holder: with downloadInfo set, the call does nothing, so the
        // earlier action stays in effect.
        if (downloadInfo == null) {
            // 开始下载
            video_play_icon.setVisibility(View.GONE);
            tv_info.setVisibility(View.VISIBLE);
            tvPercent.setVisibility(View.VISIBLE);
            circleProgress.setVisibility(View.VISIBLE);
            tv_info.setText(R.string.video_downloading);

            // The id equals the URL so onBind's getDownloadById(web_video_path) finds this task
            // after the view is rebound.
            downloadInfo = new DownloadInfo.Builder().setUrl(cover_video_path)
                    .setId(cover_video_path)
                    .setPath(file.getAbsolutePath()).build();
            // The listener captures action and msg, so completion follows the request that started
            // it even if the holder is rebound meanwhile.
            downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(null)) {
                @Override
                public void onRefresh() {
                    // The captured action decides whether completion plays or saves.
                    refresh(action,msg);
                }
            });
            // Recorded under the URL so a holder bound later can recover the action when it
            // reattaches a listener in onBind.
            downloadActions.put(cover_video_path, action);
            CalawaService.downloadManager.download(downloadInfo);
        }


    }

    /**
     * Updates the UI from the download status. Status 2 shows progress, 5 finishes, 4 resumes the
     * same task and 6 (failed) removes it; other statuses are ignored. The task is msg's, found by
     * its id. If the holder has since been rebound to another message, its views and downloadInfo
     * are left alone, but the task is still handled.
     */
    private void refresh(String action, String msg) {
        // 设置基础信息
        String videoPath = new BlModel(msg).getStr("video_path");
        // Paths are rebuilt from msg rather than read from the fields, because the holder may now
        // show another message.
        String cover_video_path = Utils.getServerUrl() + videoPath;
        final String local_video_path = localCachePath(videoPath);
        File file = new File(local_video_path);



        // Callbacks can still arrive after the task was cancelled or completed and removed.
        DownloadInfo info = CalawaService.downloadManager.getDownloadById(cover_video_path);
        // The task counts as this holder's only if it is the same object as the current
        // downloadInfo; a rebind to another message breaks that.
        boolean bound = info != null && info == downloadInfo;
        if (info == null) {
            return;
        }

        switch (info.getStatus()) {
            case 4:
                // Resumes whether or not the task is bound to this holder.
                CalawaService.downloadManager.resume(info);//恢复下载
                break;

            case 2:// 下载中
                // Progress is drawn only on the holder that owns the task, so a recycled view
                // showing another message is not overwritten.
                if (!bound) break;
                video_play_icon.setVisibility(View.GONE);
                tv_info.setVisibility(View.VISIBLE);
                tvPercent.setVisibility(View.VISIBLE);
                circleProgress.setVisibility(View.VISIBLE);
                tv_info.setText(R.string.video_downloading);

                // Percent from bytes: progress 512 of size 2048 gives 512*100.0/2048 = 25.0, cast
                // to 25.
                int progress = (int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize());
                tvPercent.setText(progress+"");
                circleProgress.setPercent(progress);
                break;

            case 5:// 下载完成

                if (bound) {
                    video_play_icon.setVisibility(View.VISIBLE);
                    tvPercent.setVisibility(View.GONE);
                    tv_info.setVisibility(View.GONE);
                    circleProgress.setVisibility(View.GONE);
                }


                // If no player is open, a new one starts on the local file. Otherwise the open
                // player gets a PLAYER_REFRESH_PLAY event carrying the file path.
                if (action.equals("play")){
                    // 播放设置
                    if (ActivityManager.getInstance().getActivity(DKPlayerActivity.class) == null) {
                        Intent videoIntent = new Intent(itemView.getContext(), DKPlayerActivity.class);
                        // A rebound holder's title belongs to another message, so the name is read
                        // again from msg.
                        videoIntent.putExtra("video_name", bound ? title : new BlModel(msg).getStr("video_name"));
                        videoIntent.putExtra("video_path", file.getAbsolutePath());
                        itemView.getContext().startActivity(videoIntent);
                    } else {
                        Event event = new Event<>();
                        event.action = Const.PLAYER_REFRESH_PLAY;
                        event.data = file.getAbsolutePath();
                        EventBus.getDefault().post(event);
                    }

                }

                // The saved name is the last "/" segment of the server URL. The downloaded cache
                // file is then copied to the download directory.
                if (action.equals("save")){
                    // 保存设置
                    String[] split = cover_video_path.split("/");
                    String fileName = split[split.length - 1];

                    String save_video_path = ImageUtils.getDownloadPath() + fileName;
                    FileUtil.copyFile("Save", file.getAbsolutePath(), save_video_path);
                }

                // 完成过后，移除完成的下载的任务
                CalawaService.downloadManager.remove(info);
                // The task is always removed, but downloadInfo is cleared only when it is this
                // holder's, so another message's state stays intact.
                if (bound) downloadInfo = null;
                break;

            // Failure restores the idle UI on the owning holder and removes the task. The partial
            // file is not deleted here.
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

        }
    }

    /**
     * Appends videoPath to the cache directory and keeps it only if its canonical form stays
     * inside that directory. For example, "/v/a.mp4" is kept as is, while "../../x.mp4" falls back
     * to base + "x.mp4". A bare ".." name leaves only base.
     */
    private static String localCachePath(String videoPath) {
        String base = ImageUtils.getCachePath();
        String path = base + videoPath;
        try {
            String root = new File(base).getCanonicalPath();
            String prefix = root.endsWith(File.separator) ? root : root + File.separator;
            // The separator is appended to the prefix so a sibling such as "cache2" does not pass
            // as inside "cache".
            if (new File(path).getCanonicalPath().startsWith(prefix)) {
                return path;
            }
        } catch (IOException e) {
            // 无法解析路径时只保留文件名
        }
        // Used when the resolved path leaves the cache directory or canonicalization throws an
        // IOException.
        String name = new File(videoPath).getName();
        return base + (name.equals("..") ? "" : name);
    }

    /**
     * 接收消息 数据传递
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Every registered holder gets every upload event, so both the action and the message id
        // are checked before anything changes.
        if (event.action.equals(Const.MESSAGE_REFRESH_UPLOAD_PROGRESS)) {
            BlJSON blJSON = new BlJSON(event.data, true);
            String message_id = blJSON.getStr("message_id");
            if (item.message_id.equals(message_id)) {
                String type = blJSON.getStr("type");//压缩还是上传
                int progress = blJSON.getInt("progress");//当前进度
                //一个id对应一个任务，相当于只有当前的消息id对应的holder才会执行
                tv_info.setVisibility(View.VISIBLE);
                // Only "compress" and "upload" change the label; other types leave the previous
                // text.
                if (type.equals("compress")){
                    tv_info.setText(R.string.video_compressing);
                }
                if (type.equals("upload")){
                    tv_info.setText(R.string.video_uploading);
                }

                // Progress shows as a bare number, and the ring takes the same value as a percent.
                tvPercent.setText(progress+"");
                circleProgress.setPercent(progress);

                // At 100 the upload views are forced visible. They hide only when a later onBind
                // sees a state other than 1 or 2.
                if (progress == 100){
                    tv_info.setVisibility(View.VISIBLE);
                    tvPercent.setVisibility(View.VISIBLE);
                    circleProgress.setVisibility(View.VISIBLE);
                }
            }
        }
    }


}
