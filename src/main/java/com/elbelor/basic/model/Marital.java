/*
 * Holds one marital entry as an int id, a _zh and an _en label, and creation and edit timestamps
 * in string form, with public fields and plain getters and setters.
 */
package com.elbelor.basic.model;

/**
 * One row of t_marital.
 */
public class Marital {
	/**
	 * Defaults to 0 until the field or setter assigns it.
	 */
	public int marital_id;
	public String marital_zh;
	public String marital_en;
	public String create_time;
	public String edit_time;

	public int getMarital_id() {
		return marital_id;
	}

	public void setMarital_id(int marital_id) {
		this.marital_id = marital_id;
	}

	public String getMarital_zh() {
		return marital_zh;
	}

	public void setMarital_zh(String marital_zh) {
		this.marital_zh = marital_zh;
	}

	public String getMarital_en() {
		return marital_en;
	}

	public void setMarital_en(String marital_en) {
		this.marital_en = marital_en;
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
