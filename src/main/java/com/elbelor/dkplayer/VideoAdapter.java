/*
 * Binds a list of VideoInfo rows to list items, each with a thumbnail, a name, a single-choice
 * radio button and, while the download manager holds a download for that row's video, a ring
 * progress with a percentage. getView looks up the download by the video's server URL and attaches
 * a listener that redraws the row as the status changes. When the download finishes, the listener
 * opens the local file in DKPlayerActivity, or posts it to a player that is already open.
 * downloadListing starts a download into the cache directory and routes its refreshes to refresh,
 * which resumes or plays in the same way. Row taps go to an OnItemClickListener, and states
 * records the checked row by position.
 */
package com.elbelor.dkplayer;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixuea.android.downloader.callback.MyDownloadListener;
import com.ixuea.android.downloader.domain.DownloadInfo;
import com.elbelor.Const.ActivityManager;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.service.CalawaService;
import com.elbelor.util.Event;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoAdapter extends BaseAdapter {
    /**
     * Backing list, read by position; the caller's list is kept as given, so changes to it appear
     * after notifyDataSetChanged.
     */
    public List<VideoInfo> items;
    Context context;
    private OnItemClickListener listener;
    /**
     * Checked flag per row position; a missing key counts as unchecked, and a radio tap sets every
     * current position to false before marking the tapped one true.
     */
    public HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();

    public VideoAdapter(Context context, List<VideoInfo> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id moves to another item when rows are inserted or
        // removed.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final VideoInfo itemData = items.get(position);
        // Full URL of the video; it also serves as the download id and as the tag stored on the
        // row's progress view.
        String web_video_path = Utils.getServerUrl() + itemData.video_path;
        // The local target is the cache directory joined with the same relative path that the
        // server URL uses.
        final String local_video_path = ImageUtils.getCachePath() + itemData.video_path;
        final File localVideoFile = new File(local_video_path);
        final ViewHolder holder;
        // A new row starts with its progress views hidden; a reused row takes the holder from its
        // tag, and the visibility branch below resets the views in both cases.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.player_row_lecture, parent, false);
            holder = new ViewHolder();
            holder.circleProgress = (ColorfulRingProgressView) convertView.findViewById(R.id.circleProgress);
            holder.circleProgress.setVisibility(View.GONE);
            holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
            holder.tv_info.setVisibility(View.GONE);
            holder.tvPercent = (TextView) convertView.findViewById(R.id.tvPercent);
            holder.tvPercent.setVisibility(View.GONE);

            holder.rb_check = (RadioButton) convertView.findViewById(R.id.rb_check);
            holder.video_img = (ImageView) convertView.findViewById(R.id.video_img);
            holder.video_play_icon = (ImageView) convertView.findViewById(R.id.video_play_icon);
            holder.tv_media_name = (TextView) convertView.findViewById(R.id.tv_media_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Records which download this holder now shows, so listeners attached while the reused row
        // held another position stop drawing into it.
        holder.circleProgress.setTag(web_video_path);
        // Lookup by URL; null means the manager holds no download for this video, so the row shows
        // only the play icon.
        final DownloadInfo downloadInfo = CalawaService.downloadManager.getDownloadById(web_video_path);
        if (downloadInfo == null) {
            holder.video_play_icon.setVisibility(View.VISIBLE);
            holder.tv_info.setVisibility(View.GONE);
            holder.tvPercent.setVisibility(View.GONE);
            holder.circleProgress.setVisibility(View.GONE);
        }else{
            holder.video_play_icon.setVisibility(View.GONE);
            holder.tv_info.setVisibility(View.VISIBLE);
            holder.tvPercent.setVisibility(View.VISIBLE);
            holder.circleProgress.setVisibility(View.VISIBLE);
            holder.tv_info.setText(R.string.video_downloading);
            // The listener captures this holder and itemData. Holders are reused across positions,
            // so it draws only while the holder's tag still names this download.
            downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(null)) {
                @Override
                public void onRefresh() {
                    // True only while the holder still shows this video; the resume and play steps
                    // run either way, and only the row drawing is skipped.
                    boolean bound = web_video_path.equals(holder.circleProgress.getTag());
                    switch (downloadInfo.getStatus()) {
                        case 7:
                            if (!bound) break;
                            holder.video_play_icon.setVisibility(View.VISIBLE);
                            holder.tvPercent.setVisibility(View.GONE);
                            holder.tv_info.setVisibility(View.GONE);
                            holder.circleProgress.setVisibility(View.GONE);
                            break;
                        case 2: // downloading: show progress
                            if (!bound) break;
                            holder.video_play_icon.setVisibility(View.GONE);
                            holder.tv_info.setVisibility(View.VISIBLE);
                            holder.tvPercent.setVisibility(View.VISIBLE);
                            holder.circleProgress.setVisibility(View.VISIBLE);
                            holder.tv_info.setText(R.string.video_downloading);
                            // Computed in floating point and then truncated, e.g. progress 250 of
                            // size 1000 gives 25.
                            int downPercent = (int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize());
                            holder.tvPercent.setText("" + downPercent);
                            holder.circleProgress.setPercent(downPercent);
                            // Makes the list call getView again for the visible rows, which
                            // redraws each row and attaches a listener again.
                            notifyDataSetChanged();
                            break;
                        case 4:
                        case 6: // paused or failed: resume, as refresh does
                            CalawaService.downloadManager.resume(downloadInfo);
                            break;
                        case 5: // finished: play the local file
                            if (bound) {
                                holder.video_play_icon.setVisibility(View.VISIBLE);
                                holder.tvPercent.setVisibility(View.GONE);
                                holder.tv_info.setVisibility(View.GONE);
                                holder.circleProgress.setVisibility(View.GONE);
                            }
                            // Starts the player with the file's name and path when it is not open;
                            // an open player instead receives the path through a
                            // PLAYER_REFRESH_PLAY event.
                            if (ActivityManager.getInstance().getActivity(DKPlayerActivity.class) == null) {
                                Intent intent = new Intent(context, DKPlayerActivity.class);
                                intent.putExtra("video_name", itemData.video_name);
                                intent.putExtra("video_path", localVideoFile.getAbsolutePath());
                                context.startActivity(intent);
                            } else {
                                Event<String> event = new Event<>();
                                event.action = Const.PLAYER_REFRESH_PLAY;
                                event.data = localVideoFile.getAbsolutePath();
                                EventBus.getDefault().post(event);
                            }
                            notifyDataSetChanged();
                            // The download is removed from the manager once it is handed to the
                            // player; a later getView that finds no download shows the play icon
                            // again.
                            CalawaService.downloadManager.remove(downloadInfo);
                            break;
                    }
                }
            });
        }
        // Thumbnail taps go to the listener with this position and holder; with no listener set,
        // the tap does nothing.
        holder.video_img.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onMediaClick(position, holder);
                        notifyDataSetChanged();
                    }
                }
        );
        holder.rb_check.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onCheckClick(position, holder);
                        notifyDataSetChanged();
                    }
                }
        );
        holder.tv_media_name.setText(itemData.video_name);
        // Loads the thumbnail from the server with a placeholder while loading and on error.
        // RGB_565 decoding uses two bytes per pixel instead of four, a tenth-size thumbnail is
        // shown first, and both the source and the resized images are kept in the disk cache.
        Glide
                .with(convertView)
                .load(Utils.getServerUrl() + itemData.img_path)
                .placeholder(R.drawable.icon_placeholder)
                .error(R.drawable.icon_placeholder)
                .format(DecodeFormat.PREFER_RGB_565)
                .thumbnail(0.1f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.video_img);

        // Replaces the listener set on rb_check above, so this one runs on a tap: it clears every
        // position in states, marks this one, tells the listener and redraws.
        holder.rb_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < getCount(); i++) {
                    states.put(i, false);
                }
                states.put(position, true);
                if (listener != null) {
                    listener.onCheckClick(position, holder);
                }
                notifyDataSetChanged();
            }
        });
        // A position never tapped has no entry and shows unchecked; reused rows are set in both
        // branches so they never keep the previous row's check.
        if (states.get(position) == null || states.get(position) == false) {
            holder.rb_check.setChecked(false);
        } else {
            holder.rb_check.setChecked(true);
        }
        return convertView;
    }

    /**
     * Starts a download only when none was passed in and the target file resolves inside the cache
     * directory; the URL is both the download URL and its id, matching the lookup in getView.
     */
    protected void downloadListing(DownloadInfo downloadInfo, String local_video_path, String web_video_path) {
        File file = new File(local_video_path);
        if (downloadInfo == null && isInsideCacheDir(file)) {
            downloadInfo = new DownloadInfo
                    .Builder()
                    .setUrl(web_video_path)
                    .setId(web_video_path)
                    .setPath(file.getAbsolutePath())
                    .build();
            final DownloadInfo finalDownloadInfo = downloadInfo;
            // Refreshes from this download go to refresh, which resumes it or hands the finished
            // file to the player.
            downloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(null)) {
                @Override
                public void onRefresh() {
                    refresh(finalDownloadInfo, local_video_path);
                }
            });
            CalawaService.downloadManager.download(downloadInfo);
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The base
     * gets a trailing separator, so with base /data/cache a target /data/cache2/a.mp4 fails the
     * prefix /data/cache/. Any IOException while resolving counts as outside.
     */
    private static boolean isInsideCacheDir(File file) {
        try {
            String base = new File(ImageUtils.getCachePath()).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Handles statuses like the row listener in getView but draws no row: 4 and 6 resume, and 5
     * opens or forwards the file and removes the download. Other statuses and a null download do
     * nothing, and the intent carries no video name.
     */
    private void refresh(DownloadInfo downloadInfo, String local_video_path) {
        File file = new File(local_video_path);
        if (downloadInfo != null) {
            switch (downloadInfo.getStatus()) {
                case 4:
                case 6:
                    CalawaService.downloadManager.resume(downloadInfo);
                    break;
                case 5: // finished: play the local file
                    if (ActivityManager.getInstance().getActivity(DKPlayerActivity.class) == null) {
                        Intent intent = new Intent(context, DKPlayerActivity.class);
                        intent.putExtra("video_path", file.getAbsolutePath());
                        context.startActivity(intent);
                    } else {
                        Event<String> event = new Event<>();
                        event.action = Const.PLAYER_REFRESH_PLAY;
                        event.data = file.getAbsolutePath();
                        EventBus.getDefault().post(event);
                    }
                    CalawaService.downloadManager.remove(downloadInfo);
                    break;
            }
        }
    }

    private ViewHolder getViewHolder(ViewHolder holder) {
        return holder;
    }

    /**
     * Views of one row, found once in getView and kept in the row's tag for reuse.
     */
    public class ViewHolder {
        public ColorfulRingProgressView circleProgress;
        public TextView tvPercent;
        public TextView tv_info;
        public ImageView video_img;
        public ImageView video_play_icon;
        public TextView tv_media_name;
        public RadioButton rb_check;
    }

    /**
     * Callbacks for taps in a row; each receives the row position and its holder.
     */
    public interface OnItemClickListener {
        void onMediaClick(int position, ViewHolder holder);

        void onBin(int position, ViewHolder holder);

        void onCheckClick(int position, ViewHolder holder);
    }
}
