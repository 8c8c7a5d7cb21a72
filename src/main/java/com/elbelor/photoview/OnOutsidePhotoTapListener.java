package com.elbelor.photoview;

import android.widget.ImageView;

/**
 * Single-method interface; fires when a tap misses the photo itself.
 */
public interface OnOutsidePhotoTapListener {

    /**
     * A callback for when the user taps outside of the photo.
     *
     * @param imageView - ImageView the user tapped.
     */
    void onOutsidePhotoTap(ImageView imageView);

}
