/*
 * Turns vertical drags into ViewPager's horizontal paging by rescaling touch coordinates across
 * the view's width and height, and shifts each page so the pages appear stacked by height.
 */
package com.elbelor.TikTok;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 竖直翻页的ViewPager：页面变换把横向位移换成纵向位移，触摸事件交换X/Y后交给ViewPager，
 * 因此上下滑动即翻页，其余用法与ViewPager相同。
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private static class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // 抵消ViewPager的横向位移，改为按页高纵向排列
            page.setTranslationX(page.getWidth() * -position);
            // Position -1 (page above), 0 (current) and 1 (page below) place the page at minus one
            // height, zero and one height.
            page.setTranslationY(page.getHeight() * position);
        }
    }

    /**
     * 把触摸点的X、Y按控件宽高互换
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // On a 1080x1920 view, a touch at (0, 1920) becomes (1080, 0), so a drag down the screen
        // reads to ViewPager as a drag to the right; the center (540, 960) maps to itself.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // 换回原坐标，子View收到的仍是真实位置
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
