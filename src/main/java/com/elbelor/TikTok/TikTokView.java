/*
 * Draws a cover image and a play button over a video and turns taps on itself into play/pause
 * toggles for the player it is attached to. The player's controller calls attach to hand over its
 * ControlWrapper, then drives onPlayStateChanged. That method shows the cover while idle, hides it
 * once playing, and shows the play button only when paused. onTouchEvent claims each gesture at
 * ACTION_DOWN and calls performClick on ACTION_UP only when the finger moved less than the touch
 * slop on both axes, which fires togglePlay.
 */
package com.elbelor.TikTok;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elbelor.R;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.L;

/**
 * 短视频播放控制组件：封面图和暂停按钮，点击切换播放/暂停
 */
public class TikTokView extends FrameLayout implements IControlComponent {

    /**
     * Set by attach; the click listener dereferences it, so attach must run before the first tap.
     */
    private ControlWrapper mControlWrapper;
    private final ImageView thumb;
    private final ImageView mPlayBtn;
    /**
     * System touch slop in pixels, scaled for the screen density; movement below it on both axes
     * counts as a tap.
     */
    private final int mScaledTouchSlop;
    /**
     * Where the current gesture went down, recorded at ACTION_DOWN and compared at ACTION_UP.
     */
    private int mStartX;
    private int mStartY;

    public TikTokView(Context context) {
        super(context);
        // All three constructors repeat the same inflate, lookup and listener setup, so the final
        // fields are assigned on every construction path.
        LayoutInflater.from(getContext()).inflate(R.layout.tiktok_controller, this, true);
        thumb = (ImageView) findViewById(R.id.iv_thumb);
        mPlayBtn = (ImageView) findViewById(R.id.play_btn);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.togglePlay();
            }
        });
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public TikTokView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.tiktok_controller, this, true);
        thumb = (ImageView) findViewById(R.id.iv_thumb);
        mPlayBtn = (ImageView) findViewById(R.id.play_btn);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.togglePlay();
            }
        });
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public TikTokView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.tiktok_controller, this, true);
        thumb = (ImageView) findViewById(R.id.iv_thumb);
        mPlayBtn = (ImageView) findViewById(R.id.play_btn);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.togglePlay();
            }
        });
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Returning true makes this view the target for the rest of the gesture, so it
            // receives the matching ACTION_UP.
            case MotionEvent.ACTION_DOWN: {
                mStartX = (int) ev.getX();
                mStartY = (int) ev.getY();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                //计算偏移量
                int endX = (int) ev.getX();
                int endY = (int) ev.getY();
                int disX = Math.abs(endX - mStartX);
                int disY = Math.abs(endY - mStartY);
                // Both distances must be strictly below the slop. With slop 24, down at (100,100)
                // and up at (110,130) gives disY 30, so no click and no toggle.
                if (disX < mScaledTouchSlop && disY < mScaledTouchSlop) {
                    performClick();
                }
            }
        }
        // ACTION_UP and every other action return false, after any click has already been
        // performed.
        return false;
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        // The controller adds this view itself as the overlay.
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {

    }

    @Override
    public void onPlayStateChanged(int playState) {
        // States other than the five below leave visibility unchanged; PREPARED and ERROR only
        // log, with hashCode telling instances apart.
        switch (playState) {
            case VideoView.STATE_IDLE:
                L.e("STATE_IDLE " + hashCode());
                thumb.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_PREPARED:
                L.e("STATE_PREPARED " + hashCode());
                break;
            case VideoView.STATE_PLAYING:
                L.e("STATE_PLAYING " + hashCode());
                thumb.setVisibility(GONE);
                mPlayBtn.setVisibility(GONE);
                break;
            case VideoView.STATE_PAUSED:
                L.e("STATE_PAUSED " + hashCode());
                thumb.setVisibility(GONE);
                mPlayBtn.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_ERROR:
                L.e("STATE_ERROR " + hashCode());
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    @Override
    public void setProgress(int duration, int position) {

    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }
}
