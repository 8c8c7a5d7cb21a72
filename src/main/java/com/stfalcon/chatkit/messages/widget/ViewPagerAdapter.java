/*
 * Serves a fixed list of views as ViewPager pages: instantiateItem adds the view at a position to
 * the container and returns that same view as the page key, isViewFromObject matches by identity,
 * and destroyItem removes it again. A null list reports zero pages.
 */
package com.stfalcon.chatkit.messages.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter<T extends View> extends PagerAdapter {
    private List<T> mViewList;

    public ViewPagerAdapter(List<T> mViewList) {
        this.mViewList = mViewList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Looks the view up by position, so reordering the list while pages are attached would
        // remove the wrong view.
        container.removeView(mViewList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViewList.get(position));
        return mViewList.get(position);
    }

    @Override
    public int getCount() {
        if(mViewList == null){
            return 0;
        }else {
            return mViewList.size();
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
