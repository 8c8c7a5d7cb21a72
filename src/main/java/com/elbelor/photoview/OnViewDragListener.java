package com.elbelor.photoview;

/**
 * Same signature as OnGestureListener.onDrag, so deltas can be forwarded unchanged.
 */
public interface OnViewDragListener {

    /**
     * Callback for when the Photo is experiencing a drag event.
     *
     * @param dx - The change in the Photo's x-axis position
     * @param dy - The change in the Photo's y-axis position
     */
    void onDrag(float dx, float dy);
}
