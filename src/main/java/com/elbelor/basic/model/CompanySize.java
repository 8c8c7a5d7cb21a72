/*
 * Holds one company size entry: an id, a _zh and an _en label, and creation and edit timestamps as
 * strings, as public fields with getters and setters that only read or assign them.
 */
package com.elbelor.basic.model;

/**
 * One row of t_size.
 */
public class CompanySize {
	/**
	 * A fresh instance has size_id 0, the int default, until it is set.
	 */
	public int size_id;
	public String size_zh;
	public String size_en;
	public String create_time;
	public String edit_time;

	public int getSize_id() {
		return size_id;
	}

	public void setSize_id(int size_id) {
		this.size_id = size_id;
	}

	public String getSize_zh() {
		return size_zh;
	}

	public void setSize_zh(String size_zh) {
		this.size_zh = size_zh;
	}

	public String getSize_en() {
		return size_en;
	}

	public void setSize_en(String size_en) {
		this.size_en = size_en;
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
