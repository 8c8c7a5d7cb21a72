/*
 * Wraps both of ViewPager's touch entry points in the same catch, so a bad multi-touch event is
 * dropped instead of crashing the app.
 */
package com.elbelor.story;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 装可缩放PhotoView的ViewPager。多指缩放时ViewPager内部可能抛出
 * IllegalArgumentException（pointerIndex out of range），这里吞掉该事件而不崩溃。
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Not intercepting leaves the gesture with the child PhotoView.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The dropped event is reported as unhandled.
            return false;
        }
    }
}
