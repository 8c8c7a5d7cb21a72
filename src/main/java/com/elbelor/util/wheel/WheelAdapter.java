package com.elbelor.util.wheel;

/**
 * wheel data adapter
 *
 */
public interface WheelAdapter {
  
    /**
     * Number of items
     * @return the adapter size
     */
    int getItemsCount();
  
    /**
     * Returns the item at the given wheel position
     * @param index item index
     * @return the item at that index
     */
    String getItem(int index);
  
    /**
     * Returns the maximum item length
     *
     */
    int getMaximumLength();
}
