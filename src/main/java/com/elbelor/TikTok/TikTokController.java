/*
 * Player controller with no layout of its own, whose showNetWarning override lets playback start
 * on mobile data without a prompt; the three constructors only forward to BaseVideoController.
 */
package com.elbelor.TikTok;

import android.content.Context;
import android.util.AttributeSet;

import xyz.doikki.videoplayer.controller.BaseVideoController;

/**
 * 短视频的播放控制器：自身没有布局，界面全由加入的控制组件（每页的TikTokView）提供，
 * 播放状态由BaseVideoController分发给它们。
 */
public class TikTokController extends BaseVideoController {

    public TikTokController(Context context) {
        super(context);
    }

    public TikTokController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TikTokController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * 移动网络下也直接播放：没有提示组件，返回true会让播放停在START_ABORT
     */
    @Override
    public boolean showNetWarning() {
        return false;
    }
}
