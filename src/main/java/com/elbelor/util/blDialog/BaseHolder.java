package com.elbelor.util.blDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Holds the content view of a BlDialog, inflated from the layout the subclass names.
 */
abstract class BaseHolder {
    protected final View contentView;

    BaseHolder(Context context) {
        contentView = LayoutInflater.from(context).inflate(layoutId(), null);
    }

    public abstract int layoutId();
}
