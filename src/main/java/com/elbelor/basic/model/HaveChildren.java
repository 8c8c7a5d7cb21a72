/*
 * Holds one havechildren entry as an int id, a _zh and an _en label, and two timestamps kept as
 * strings, through public fields and getters and setters that pass values straight through.
 */
package com.elbelor.basic.model;

/**
 * One row of t_havechildren.
 */
public class HaveChildren {
	/**
	 * Reads 0 on a fresh instance until assigned.
	 */
	public int children_id;
	public String children_zh;
	public String children_en;
	public String create_time;
	public String edit_time;

	public int getChildren_id() {
		return children_id;
	}

	public void setChildren_id(int children_id) {
		this.children_id = children_id;
	}

	public String getChildren_zh() {
		return children_zh;
	}

	public void setChildren_zh(String children_zh) {
		this.children_zh = children_zh;
	}

	public String getChildren_en() {
		return children_en;
	}

	public void setChildren_en(String children_en) {
		this.children_en = children_en;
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
