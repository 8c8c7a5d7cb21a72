package com.elbelor.util.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 轮盘适配器
 */
public interface WheelViewAdapter {

	/**
	 * 获取项目数
	 * @return the count of wheel items
	 */
	int getItemsCount();
	
	/**
	 * 获取特定的项
	 * @param index 滚轮项目的索引
	 * @param convertView 可重用的视图
	 * @param parent 父视图
	 * @return wheel item View.
	 */
	View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * 获取空白项视图。当当前项为空时使用。
	 * @param convertView 可重复使用的视图
	 * @param parent 父视图
	 * @return 空的项目视图,
	 * 或 null.
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册一个要接收数据更改通知的观察员
	 * @param observer 要注册的DataSetObserver
	 * @see android.widget.Adapter#registerDataSetObserver(android.database.DataSetObserver)
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 注销以前注册的DataSetObserver
	 * @param observer 观察员对象进行注销
	 * @see android.widget.Adapter#unregisterDataSetObserver(android.database.DataSetObserver)
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
