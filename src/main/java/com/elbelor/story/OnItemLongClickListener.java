/*
 * Callback for a long press on a RecyclerView row, given its holder, position and view.
 */
package com.elbelor.story;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemLongClickListener {
    void onItemLongClick(RecyclerView.ViewHolder holder,
                         int position, View v);
}
