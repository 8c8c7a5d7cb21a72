/*
 * Holds one list row. The constructor builds the view through initView and tags the view with this
 * holder, so adapters can get the holder back from a recycled view; setData redraws the row.
 */
package com.elbelor.main.holder;

import android.view.View;

/**
 * 列表项的持有者: initView 创建视图, RefreshUI 把数据显示到视图上
 */
public abstract class BaseHolder<T> {

    private View rootView;

    public BaseHolder() {
        // initView runs inside the base constructor, before subclass fields are initialised.
        rootView = initView();
        rootView.setTag(this);
    }

    protected abstract View initView();

    protected abstract void RefreshUI(T data);

    public void setData(T data) {
        RefreshUI(data);
    }

    public View getRootView() {
        return rootView;
    }
}
