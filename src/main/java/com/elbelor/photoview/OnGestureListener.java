/*
 * Package-private callback contract for drag, fling and scale gestures. The second onScale variant
 * also takes deltaX and deltaY.
 */
package com.elbelor.photoview;

interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
        float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScale(float scaleFactor, float focusX, float focusY, float deltaX,
                 float deltaY);

}
