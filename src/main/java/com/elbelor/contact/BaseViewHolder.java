/*
 * Common RecyclerView holder base; it only hands the item view upward.
 */
package com.elbelor.contact;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

}
