/*
 * Holds one how_marital entry: an int id, a _zh and an _en label, and creation and edit timestamps
 * as strings; the getters and setters only read and assign the public fields of the same name.
 */
package com.elbelor.basic.model;

/**
 * One row of t_how_marital.
 */
public class HowMarital {
	/**
	 * A new instance has id 0 and null strings until assigned.
	 */
	public int how_marital_id;
	public String how_marital_zh;
	public String how_marital_en;
	public String create_time;
	public String edit_time;

	public int getHow_marital_id() {
		return how_marital_id;
	}

	public void setHow_marital_id(int how_marital_id) {
		this.how_marital_id = how_marital_id;
	}

	public String getHow_marital_zh() {
		return how_marital_zh;
	}

	public void setHow_marital_zh(String how_marital_zh) {
		this.how_marital_zh = how_marital_zh;
	}

	public String getHow_marital_en() {
		return how_marital_en;
	}

	public void setHow_marital_en(String how_marital_en) {
		this.how_marital_en = how_marital_en;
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
