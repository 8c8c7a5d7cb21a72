/*
 * Gives the player a texture render view that picks its scale type again each time the video size
 * is set: center crop for portrait video, the default scale otherwise.
 */
package com.elbelor.TikTok;

import android.content.Context;

import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.render.IRenderView;
import xyz.doikki.videoplayer.render.RenderViewFactory;
import xyz.doikki.videoplayer.render.TextureRenderView;

/**
 * 短视频的渲染View：竖屏视频裁剪铺满，横屏视频完整显示（上下留黑边）。
 */
public class TikTokRenderViewFactory extends RenderViewFactory {

    public static TikTokRenderViewFactory create() {
        return new TikTokRenderViewFactory();
    }

    @Override
    public IRenderView createRenderView(Context context) {
        return new TextureRenderView(context) {
            @Override
            public void setVideoSize(int videoWidth, int videoHeight) {
                super.setVideoSize(videoWidth, videoHeight);
                // VideoView先设缩放类型再设尺寸，这里按视频方向改掉
                if (videoWidth > 0 && videoHeight > videoWidth) {
                    setScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);
                } else {
                    setScaleType(VideoView.SCREEN_SCALE_DEFAULT);
                }
            }
        };
    }
}
