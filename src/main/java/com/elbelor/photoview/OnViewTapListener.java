package com.elbelor.photoview;

import android.view.View;

/**
 * x and y are view positions, unlike OnPhotoTapListener's Drawable-relative values.
 */
public interface OnViewTapListener {

    /**
     * Callback when the user tapped on the view
     *
     * @param view - View the user tapped.
     * @param x    - x position of the tap.
     * @param y    - y position of the tap.
     */
    void onViewTap(View view, float x, float y);

}
