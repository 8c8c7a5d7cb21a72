package com.elbelor.photoview;

/**
 * Single-method interface; focusX and focusY give the point the scale centres on.
 */
public interface OnScaleChangedListener {

    /**
     * Callback for when the scale changes
     *
     * @param scaleFactor the factor scaled by
     * @param focusX      focus on X
     * @param focusY      focus on Y
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);

}
