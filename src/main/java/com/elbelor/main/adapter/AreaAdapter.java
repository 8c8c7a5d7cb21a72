/*
 * Base ListView adapter over an ArrayList. Each row is a BaseHolder built by the subclass's
 * getHolder; the holder creates its view once and stores itself as that view's tag. getView gets
 * the holder back from a recycled row and refreshes it with the row's item.
 */
package com.elbelor.main.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elbelor.main.holder.BaseHolder;

import java.util.ArrayList;

/**
 * 列表适配器: 每一项由子类给出的 BaseHolder 显示
 */
public abstract class AreaAdapter<T> extends BaseAdapter {

    private ArrayList<T> datas;

    public AreaAdapter(ArrayList<T> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the data changes.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row's tag is the holder that BaseHolder's constructor put there, so the cast
        // holds as long as every row view comes from this adapter.
        BaseHolder<T> holder = convertView == null ? getHolder() : (BaseHolder<T>) convertView.getTag();
        holder.setData(getItem(position));
        return holder.getRootView();
    }

    protected abstract BaseHolder<T> getHolder();
}
