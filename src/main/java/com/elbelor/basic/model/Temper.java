/*
 * Plain data holder of five public fields, each with a getter and setter that pass the value
 * through unchanged, so direct field access and the accessors see the same state.
 */
package com.elbelor.basic.model;

/**
 * One row of t_temper.
 */
public class Temper {
	/**
	 * Reads 0 on a fresh object.
	 */
	public int temper_id;
	public String temper_zh;
	public String temper_en;
	/**
	 * The times are plain strings, not parsed here.
	 */
	public String create_time;
	public String edit_time;

	public int getTemper_id() {
		return temper_id;
	}

	public void setTemper_id(int temper_id) {
		this.temper_id = temper_id;
	}

	public String getTemper_zh() {
		return temper_zh;
	}

	public void setTemper_zh(String temper_zh) {
		this.temper_zh = temper_zh;
	}

	public String getTemper_en() {
		return temper_en;
	}

	public void setTemper_en(String temper_en) {
		this.temper_en = temper_en;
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
