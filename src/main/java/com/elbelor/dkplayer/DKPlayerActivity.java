/*
 * Plays one video on a whole page. onCreate reads the path and an optional title from the intent,
 * builds the action bar, points the VideoView at the path and starts playback at once. A tap on
 * the picture replays a finished video, pauses one that is playing and resumes one that is paused;
 * in any other state the tap does nothing. The lifecycle methods keep the player in step with the
 * page: it pauses in onPause, resumes in onResume and is released in onDestroy, and the video view
 * handles a back press before the page does.
 */
package com.elbelor.dkplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.elbelor.Const.ActivityManager;
import com.elbelor.R;
import com.elbelor.main.BaseActivity;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * 播放一个视频的页面。intent参数："video_path"（本地文件路径或网络地址，必填），
 * "video_name"（标题，可无）。打开即播放，点画面暂停/继续，播完后点画面重播。
 * 调用方通过ActivityManager查找/结束本页面，保证同时只有一个。
 */
public class DKPlayerActivity extends BaseActivity {

    /**
     * Set in onCreate and read by onPause, onResume, onDestroy and onBackPressed, so those rely on
     * onCreate having run first.
     */
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoPath = getIntent().getStringExtra("video_path");
        String videoName = getIntent().getStringExtra("video_name");

        setContentView(R.layout.player_activity);
        initActionBar(videoName);

        mVideoView = findViewById(R.id.video_player);
        mVideoView.setUrl(videoPath);
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = mVideoView.getCurrentPlayState();
                // Completion is checked before isPlaying, so a finished video is restarted with
                // replay rather than resumed.
                if (state == VideoView.STATE_PLAYBACK_COMPLETED) {
                    mVideoView.replay(true);
                } else if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else if (state == VideoView.STATE_PAUSED) {
                    mVideoView.resume();
                }
            }
        });
        mVideoView.start();
    }

    private void initActionBar(String videoName) {
        ActionBar actionBar = getSupportActionBar();
        // Without a support action bar the title and back button are skipped, and the video still
        // plays.
        if (actionBar == null) {
            return;
        }
        // The action bar must already hold a custom view with title and left_btn1, because this
        // method does not install one; a null videoName shows an empty title.
        TextView title = actionBar.getCustomView().findViewById(R.id.title);
        title.setText(videoName == null ? "" : videoName);
        ImageButton backBtn = actionBar.getCustomView().findViewById(R.id.left_btn1);
        backBtn.setBackground(getResources().getDrawable(R.drawable.icon_back));
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the page through ActivityManager, the same manager callers use to find
                // and finish this page.
                ActivityManager.getInstance().finishActivity(DKPlayerActivity.this);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.release();
    }

    @Override
    public void onBackPressed() {
        // The video view gets the back press first; the page closes the default way only when the
        // view returns false.
        if (!mVideoView.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
