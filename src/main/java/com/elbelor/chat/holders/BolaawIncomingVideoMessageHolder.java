/*
 * Shows an incoming video message as a thumbnail with its duration, and plays or saves the video
 * through a local copy in the cache directory. onBind parses the message JSON, reattaches to any
 * download already running for the video's server URL, and wires the click and long-click
 * handlers. Those handlers call downloadListing, which starts a download whose id is that URL; the
 * download listener's onRefresh then calls refresh to update progress and, on completion, to play
 * or copy the file. The tasks live in CalawaService.downloadManager, and the static
 * downloadActions map keeps the requested action per URL, so a holder rebound later still knows
 * whether to play or save. downloadInfo holds the task this holder currently shows, and every
 * handler branches on whether it is null.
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
import com.elbelor.util.Event;
import com.elbelor.util.FileUtil;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BolaawIncomingVideoMessageHolder extends MessageHolders.IncomingTextMessageViewHolder<ChatItem> {

    private TextView nick_name_text;
    private TextView tvTime;
    private ImageView video_img;
    private ImageView video_play_icon;
    private TextView tvDuration;
    private ColorfulRingProgressView circleProgress;
    private TextView tvPercent;
    private TextView tv_info;
    /**
     * This is non-null only while the bound message has a live download. onBind resets it, and
     * refresh and the cancel-cache button null it when the task ends.
     */
    private DownloadInfo downloadInfo;
    private boolean isBeginDown;
    // Requested action ("play" or "save") for each running download, keyed by download id.
    private static final Map<String, String> downloadActions = new HashMap<>();
    public BolaawIncomingVideoMessageHolder(View itemView, Object payload) {
        super(itemView, payload);
        nick_name_text = itemView.findViewById(R.id.messageNickName);
        tvTime = itemView.findViewById(R.id.messageTime);

        video_img = itemView.findViewById(R.id.video_img);
        video_play_icon = itemView.findViewById(R.id.video_play_icon);
        tvDuration = itemView.findViewById(R.id.video_duration);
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
        //视频信息
        BlModel model = new BlModel(message.msg);
        tvDuration.setText(model.getStr("duration"));
        String videoPath = model.getStr("video_path");
        // The full server URL serves both as the download address and as the download's id. For
        // example, video_path "/v/a.mp4" maps to the server URL plus "/v/a.mp4" remotely and to
        // the cache path plus "/v/a.mp4" locally.
        String video_path = Utils.getServerUrl() + videoPath;
        String local_video_path = ImageUtils.getCachePath() + videoPath;
        File localVideoFile = new File(local_video_path);

        // The row is reset to its idle look before downloads are checked, because a reused holder
        // may still show the progress views of an earlier message.
        video_play_icon.setVisibility(View.VISIBLE);
        tvPercent.setVisibility(View.GONE);
        tv_info.setVisibility(View.GONE);
        circleProgress.setVisibility(View.GONE);

        // RGB_565 decoding uses two bytes per pixel instead of four, and ALL caches both the
        // source and the resized thumbnail on disk; a failed load shows the same placeholder.
        Glide.with(itemView.getContext())
                .load(Utils.getServerUrl() + model.getStr("img_path"))
                .placeholder(R.drawable.icon_placeholder)
                .error(R.drawable.icon_placeholder)
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(video_img);
        // The assignment runs on every bind, so a holder reused for a message with no running task
        // gets downloadInfo set back to null instead of keeping the previous message's task.
        if ((downloadInfo = CalawaService.downloadManager.getDownloadById(video_path)) != null) {//正在下载
            video_play_icon.setVisibility(View.GONE);
            tv_info.setVisibility(View.VISIBLE);
            tvPercent.setVisibility(View.VISIBLE);
            circleProgress.setVisibility(View.VISIBLE);
            tv_info.setText(R.string.video_downloading);
            // A fresh listener is attached so that progress reaches this holder. It reads the
            // action from downloadActions because another holder may have started the task, and a
            // missing entry becomes an empty action, which makes completion neither play nor save.
            downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(null)) {
                @Override
                public void onRefresh() {
                    String action = downloadActions.get(video_path);
                    refresh(action != null ? action : "", message.msg);
                }
            });
            CalawaService.downloadManager.resume(downloadInfo);//继续下载
        }

        //视频图片点击
        video_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no task, a valid local copy inside the cache directory opens in the player,
                // and anything else starts a download marked "play"; while a task is running, the
                // user chooses between cancelling it and streaming from the server.
                if (downloadInfo == null) {//如果在下载，正在下载取消操作
                    if (isInCacheDir(local_video_path) && localVideoFile.exists() && FileUtil.checkVideoOK(local_video_path)) {//已存在本地
                        // Any open player activity is finished before the new one is started with
                        // the local path.
                        ActivityManager.getInstance().finishActivity(DKPlayerActivity.class);
                        Intent intent = new Intent(itemView.getContext(),DKPlayerActivity.class);
                        intent.putExtra("video_path",local_video_path);
                        itemView.getContext().startActivity(intent);
                    } else {
                        downloadListing("play", message.msg);
                    }
                } else {
                    onLinePlayDialog(video_path);
                }
            }
        });

        //视频图片长按
        video_img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press in both branches, so the click handler
                // does not fire afterwards.
                if (downloadInfo != null)//正在下载，不响应长按事件
                    return true;
                showSaveDialog(message.msg, localVideoFile, local_video_path, video_path);
                return true;
            }
        });
    }

    //长按视频列表弹框
    private void showSaveDialog(String msg, File file, String path, String vPath) {
        // Confirming checks save permission first. A valid cached copy is then copied straight to
        // the download folder under its file name; otherwise a download marked "save" is started,
        // which copies the file once it completes.
        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext(), R.style.CustomDialogTheme);
        builder.setTitle(itemView.getContext().getResources().getString(R.string.video_save_video));
        builder.setPositiveButton(itemView.getContext().getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (!CheckPermission.checkCanSave()) {
                    Toaster.show(R.string.chat_restricted_permissions);
                    return;
                }
                if (isInCacheDir(path) && file.exists() && FileUtil.checkVideoOK(path)) {//本地已存在直接保到下载文件夹
                    // The file name is the last path segment, e.g. ".../v/a.mp4" gives "a.mp4".
                    String[] array = path.split("/");
                    String name = array[array.length - 1];
                    String pathOut = ImageUtils.getDownloadPath() + name;
                    FileUtil.copyFile("Cache", path, pathOut);//复制本地视频图片到下载文件夹
                } else {//本地不存在下载完成保存到下载文件夹
                    downloadListing("save", msg);
                }

            }
        });
        // The cancel button only dismisses the dialog.
        builder.setNegativeButton(itemView.getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.create().show();
    }

    //在线or离线观看弹框
    private void onLinePlayDialog(String video_path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext(), R.style.CustomDialogTheme);
        builder.setTitle(itemView.getContext().getResources().getString(R.string.video_cancel_cache_or_online_play));
        // Cancelling the cache resets the views first, so the row looks idle even when no task
        // remains. When there is a task, it drops the stored action, removes the task, deletes the
        // partial file and clears downloadInfo, so the next click starts from scratch.
        builder.setNegativeButton(itemView.getContext().getString(R.string.video_cancel_cache_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                video_play_icon.setVisibility(View.VISIBLE);
                tvPercent.setVisibility(View.GONE);
                tv_info.setVisibility(View.GONE);
                circleProgress.setVisibility(View.GONE);
                if (downloadInfo == null) {
                    return;
                }
                downloadActions.remove(video_path);
                CalawaService.downloadManager.remove(downloadInfo);//移除下载
                File file = new File(downloadInfo.getPath());
                if (file.exists()) {
                    file.delete();
                }
                downloadInfo = null;
            }
        });
        // Online play streams from the server URL instead of the cache and leaves the running
        // download untouched.
        builder.setPositiveButton(itemView.getContext().getResources().getString(R.string.video_online_play_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ActivityManager.getInstance().finishActivity(DKPlayerActivity.class);
                Intent intent = new Intent(itemView.getContext(),DKPlayerActivity.class);
                intent.putExtra("video_path",video_path);
                itemView.getContext().startActivity(intent);
            }
        });
        builder.setNeutralButton(itemView.getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });


        builder.create().show();

    }

    //下载视频
    protected void downloadListing(String action, String msg) {
        // Paths are rebuilt from msg rather than taken from onBind, so this method works for any
        // caller that holds only the message JSON.
        BlModel model = new BlModel(msg);
        String videoPath = model.getStr("video_path");
        String video_path = Utils.getServerUrl() + videoPath;
        String local_video_path = ImageUtils.getCachePath() + videoPath;
        File localVideoFile = new File(local_video_path);
        // Nothing is started when the local path resolves outside the cache directory, for example
        // a video_path with "../" segments.
        if (!isInCacheDir(local_video_path)) {
            return;
        }

        // A holder that already has a bound task ignores further calls, so repeated taps do not
        // start a second task from this holder.
        if (downloadInfo == null ) {
            video_play_icon.setVisibility(View.GONE);
            tv_info.setVisibility(View.VISIBLE);
            tvPercent.setVisibility(View.VISIBLE);
            circleProgress.setVisibility(View.VISIBLE);
            tv_info.setText(R.string.video_downloading);
            // The URL doubles as the id, so onBind's getDownloadById lookup finds this task again
            // after the row is rebound.
            downloadInfo = new DownloadInfo.Builder().setUrl(video_path)
                    .setId(video_path)
                    .setPath(localVideoFile.getAbsolutePath())
                    .build();
            downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(null)) {
                @Override
                public void onRefresh() {
                    refresh(action, msg);
                }
            });
            // The action is stored before the download starts, so the first status refresh, even
            // one from a rebound holder, can already read it.
            downloadActions.put(video_path, action);
            CalawaService.downloadManager.download(downloadInfo);//开始下载
        }

    }

    /**
     * Both paths are canonicalised, which resolves ".." and symbolic links, before the prefix
     * test. Appending the separator stops a sibling such as "/data/cache2/x" from matching the
     * base "/data/cache". Any IOException counts as outside.
     */
    private static boolean isInCacheDir(String path) {
        try {
            String base = new File(ImageUtils.getCachePath()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Maps the download status onto the views: 2 is downloading, 4 is resumed, 6 (failed) removes
     * the task, and 5 is complete. Any other status changes nothing. The download is msg's, found
     * by its id. If the holder has since been rebound to another message, its views and
     * downloadInfo are left alone, but the download is still resumed, removed, played or saved.
     */
    private void refresh(String action, String msg) {
        BlModel model = new BlModel(msg);
        String videoPath = model.getStr("video_path");
        String video_path = Utils.getServerUrl() + videoPath;
        String local_video_path = ImageUtils.getCachePath() + videoPath;
        File localVideoFile = new File(local_video_path);
        // bound compares object identity, so it is true only while this holder's downloadInfo is
        // the exact task that the manager holds for msg.
        DownloadInfo info = CalawaService.downloadManager.getDownloadById(video_path);
        boolean bound = info != null && info == downloadInfo;
        if (info != null) {
            switch (info.getStatus()) {
                case 2://下载中
                    if (!bound) break;
                    video_play_icon.setVisibility(View.GONE);
                    tv_info.setVisibility(View.VISIBLE);
                    tvPercent.setVisibility(View.VISIBLE);
                    circleProgress.setVisibility(View.VISIBLE);
                    tv_info.setText(R.string.video_downloading);
                    // Multiplying by 100.0 makes the division floating point, so 512 of 2048 bytes
                    // gives 25 rather than the 0 that integer division would give; the cast then
                    // truncates, e.g. 33.9 becomes 33.
                    int percent = (int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize());
                    tvPercent.setText("" + percent);
                    circleProgress.setPercent(percent);
                    break;
                case 4:
                    // The resume happens even for an unbound task, so a download keeps going after
                    // its row scrolls away.
                    CalawaService.downloadManager.resume(info);
                    break;
                case 6:
                    if (bound) {
                        video_play_icon.setVisibility(View.VISIBLE);
                        tvPercent.setVisibility(View.GONE);
                        tv_info.setVisibility(View.GONE);
                        circleProgress.setVisibility(View.GONE);
                    }
                    // A failed task loses its stored action and is removed, so the next tap starts
                    // a new download.
                    downloadActions.remove(video_path);
                    CalawaService.downloadManager.remove(info);
                    if (bound) downloadInfo = null;
                    break;
                case 5://下载完成
                    if (bound) {
                        video_play_icon.setVisibility(View.VISIBLE);
                        tvPercent.setVisibility(View.GONE);
                        tv_info.setVisibility(View.GONE);
                        circleProgress.setVisibility(View.GONE);
                    }
                    if (action.equals("play")) {
                        // With no player open, a new one starts on the local file; otherwise an
                        // event on the default EventBus carries the path to the player that is
                        // already open.
                        if (ActivityManager.getInstance().getActivity(DKPlayerActivity.class) == null) {
                            Intent intent = new Intent(itemView.getContext(),DKPlayerActivity.class);
                            intent.putExtra("video_path",localVideoFile.getAbsolutePath());
                            itemView.getContext().startActivity(intent);
                        } else {
                            Event<String> event = new Event<>();
                            event.action = Const.PLAYER_REFRESH_PLAY;
                            event.data = localVideoFile.getAbsolutePath();
                            EventBus.getDefault().post(event);
                        }
                    }
                    if (action.equals("save")) {
                        // The saved name comes from the URL's last segment, which is the same name
                        // as the cached file.
                        String[] array = video_path.split("/");
                        String name = array[array.length - 1];
                        String pathOut = ImageUtils.getDownloadPath() + name;
                        FileUtil.copyFile("Save", localVideoFile.getAbsolutePath(), pathOut);//复制本地视频图片到下载文件夹
                    }
                    // Cleanup runs after play or save so the finished task and its action do not
                    // linger; the file itself stays in the cache for the next click.
                    downloadActions.remove(video_path);
                    CalawaService.downloadManager.remove(info);//移除下载数据
                    if (bound) downloadInfo = null;
                    break;
            }
        }
    }
}
