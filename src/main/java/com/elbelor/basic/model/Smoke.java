/*
 * Plain data holder whose public fields are also exposed through matching getters and setters; the
 * accessor names keep the underscores of the field names.
 */
package com.elbelor.basic.model;

/**
 * One row of t_smoke.
 */
public class Smoke {
	/**
	 * Primitive id, so it reads 0 until set.
	 */
	public int smoke_id;
	public String smoke_zh;
	public String smoke_en;
	/**
	 * Time values are stored as given, with no parsing or format check.
	 */
	public String create_time;
	public String edit_time;

	public int getSmoke_id() {
		return smoke_id;
	}

	public void setSmoke_id(int smoke_id) {
		this.smoke_id = smoke_id;
	}

	public String getSmoke_zh() {
		return smoke_zh;
	}

	public void setSmoke_zh(String smoke_zh) {
		this.smoke_zh = smoke_zh;
	}

	public String getSmoke_en() {
		return smoke_en;
	}

	public void setSmoke_en(String smoke_en) {
		this.smoke_en = smoke_en;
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
