/*
 * Callbacks from the photo grid: one for a tap on any tile, and one after a photo is deleted
 * through its long-press bubble.
 */
package com.elbelor.story;

import java.util.ArrayList;

public interface OnImageClickListener {
    public void onImageClick(int position, String url, ArrayList<String> urlList);
    public void onImageLongClick(int position, String url, ArrayList<String> urlList);
}
