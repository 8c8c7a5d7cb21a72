package com.elbelor.util.wheel;

/**
 * Listener for clicks on wheel items.
 */
public interface OnWheelClickedListener {
    /**
     * Called when a wheel item is clicked.
     *
     * @param wheel
     *            the wheel that was clicked
     * @param itemIndex
     *            the index of the clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
