/*
 * Holds one function row as public fields with plain accessors. When built around a header, it
 * also groups entries for a list: position 0 returns the header, and later positions return the
 * added entries in insertion order.
 */
package com.elbelor.basic.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of t_function. As a list category it also holds its header entry and the entries
 * under it, shown header first.
 */
public class Function {
	public int function_id;
	public int sid;
	public int pid;
	public int mid;
	public String function_zh;
	public String function_en;
	public String show;
	public String create_time;
	public String edit_time;
	private FunctionItem header;
	/**
	 * Starts empty and is only appended to by addItem, so entries keep the order they were added.
	 */
	private List<FunctionItem> items = new ArrayList<FunctionItem>();

	public Function() {
	}

	public Function(FunctionItem header) {
		this.header = header;
	}

	public void addItem(FunctionItem item) {
		items.add(item);
	}

	/**
	 * The header plus its entries.
	 */
	public int getItemCount() {
		// Always one more than the entries, even with no header: a Function built with the
		// no-argument constructor plus two entries reports 3, and its position 0 returns null.
		return items.size() + 1;
	}

	/**
	 * Position 0 is the header, position n the n-th entry.
	 */
	public FunctionItem getItem(int position) {
		// With three entries, position 1 maps to items index 0 and position 3 to index 2; position
		// 4, or any negative position, makes List.get throw IndexOutOfBoundsException.
		return position == 0 ? header : items.get(position - 1);
	}

	public int getFunction_id() {
		return function_id;
	}

	public void setFunction_id(int function_id) {
		this.function_id = function_id;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getFunction_zh() {
		return function_zh;
	}

	public void setFunction_zh(String function_zh) {
		this.function_zh = function_zh;
	}

	public String getFunction_en() {
		return function_en;
	}

	public void setFunction_en(String function_en) {
		this.function_en = function_en;
	}

	public String getShow() {
		return show;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getEdit_time() {
		return edit_time;
	}

	public void setEdit_time(String edit_time) {
		this.edit_time = edit_time;
	}
}
