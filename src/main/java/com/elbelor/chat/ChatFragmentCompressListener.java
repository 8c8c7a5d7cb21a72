/*
 * Receives callbacks from a VideoCompress job and, only on success, hands the file list and map
 * captured at construction to the ChatFragment's upLoadFile; start, failure and progress are only
 * logged.
 */
package com.elbelor.chat;

import android.util.Log;

import com.vincent.videocompressor.VideoCompress;

import java.util.List;
import java.util.Map;

class ChatFragmentCompressListener implements VideoCompress.CompressListener {
    final ChatFragment chatFragment;
    /**
     * Raw List and Map are passed through unchanged to upLoadFile.
     */
    final List files;
    final Map maps;

    ChatFragmentCompressListener(final ChatFragment chatFragment, final List files, final Map maps) {
        this.chatFragment = chatFragment;
        this.files = files;
        this.maps = maps;
    }

    @Override
    public void onStart() {
        Log.i("ChatFragment", "===========onStart============");
    }

    @Override
    public void onSuccess() {
        Log.i("ChatFragment", "===========onSuccess============");
        chatFragment.upLoadFile(files, maps);
    }

    @Override
    public void onFail() {
        Log.i("ChatFragment", "===========onFail============");
    }

    @Override
    public void onProgress(float percent) {
        Log.i("ChatFragment", "===========onProgress:" + percent);
    }
}
