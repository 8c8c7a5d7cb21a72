// Stand-in for the chat UI library com.stfalcon.chatkit (not served here): only what the app calls.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/** Loads a picture into a view for the lists; the app supplies it (it may be null, then nothing is loaded). */
public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
