/*
 * Callback that receives a fling's two MotionEvents and velocities, and returns a boolean.
 */
package com.elbelor.photoview;

import android.view.MotionEvent;

public interface OnSingleFlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
