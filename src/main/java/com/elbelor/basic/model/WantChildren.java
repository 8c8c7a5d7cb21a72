/*
 * Plain data holder: five public fields, each mirrored by a getter and setter whose names keep the
 * field's underscore and camel case, e.g. getWantChildren_id.
 */
package com.elbelor.basic.model;

/**
 * One row of t_want_children.
 */
public class WantChildren {
	/**
	 * Primitive, so it is 0 until assigned.
	 */
	public int wantChildren_id;
	public String wantChildren_zh;
	public String wantChildren_en;
	/**
	 * Both times are stored as raw strings with no parsing or checks, null until set.
	 */
	public String create_time;
	public String edit_time;

	public int getWantChildren_id() {
		return wantChildren_id;
	}

	public void setWantChildren_id(int wantChildren_id) {
		this.wantChildren_id = wantChildren_id;
	}

	public String getWantChildren_zh() {
		return wantChildren_zh;
	}

	public void setWantChildren_zh(String wantChildren_zh) {
		this.wantChildren_zh = wantChildren_zh;
	}

	public String getWantChildren_en() {
		return wantChildren_en;
	}

	public void setWantChildren_en(String wantChildren_en) {
		this.wantChildren_en = wantChildren_en;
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
