package com.elbelor.util.wheel;

/**
 * Listener for wheel scrolling start and finish.
 *
 */
public interface OnWheelScrollListener {
  
  /**
   * Called when the wheel starts scrolling.
   * @param wheel the wheel view
   */
    void onScrollingStarted(WheelView wheel);
  
    /**
     * Called when the wheel stops scrolling.
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
