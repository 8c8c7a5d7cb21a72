/*
 * Shows a story's photos full screen in a swipeable pager. Callers use the static startActivity to
 * pack a StoryItem and a start index into the Intent. onCreate reads them back and inflates the
 * layout in initView. It then hands the item to a PhotoViewerAdapter in setStory, which must run
 * second because it needs the pager that initView looks up.
 */
package com.elbelor.story;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.viewpager.widget.ViewPager;

import com.elbelor.R;
import com.elbelor.main.BaseActivity;

import java.util.ArrayList;

public class PhotoViewerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private PhotoViewPager pvPager;
    private String username;
    private StoryItem mItem;
    private ArrayList<String> mImgList;
    private int position;

    private PhotoViewerAdapter adapter;

    /**
     * The item goes in as a Parcelable under "story_item" and the index under "position". onCreate
     * reads the same two keys, so the names must stay in step.
     */
    public static void startActivity(Context context, StoryItem item, int position) {
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putExtra("story_item", (Parcelable) item);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItem = (StoryItem) getIntent().getParcelableExtra("story_item");
        // Without the extra, the pager opens on page 0.
        position = getIntent().getIntExtra("position", 0);
        initView();
        setStory();
    }

    private void setStory() {
        adapter = new PhotoViewerAdapter(this, mItem);
        pvPager.setAdapter(adapter);
        pvPager.setCurrentItem(position);
        pvPager.setOnPageChangeListener(this);
    }

    private void initView() {
        setContentView(R.layout.story_photo_view_activity);
        pvPager = (PhotoViewPager) findViewById(R.id.vp_gallerys);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
    }

}
