/*
 * Holds one monthly entry: an int id, a _zh and an _en label, and two timestamps kept as strings,
 * each public and paired with an accessor that only reads or assigns it.
 */
package com.elbelor.basic.model;

/**
 * One row of t_monthly.
 */
public class Monthly {
	/**
	 * Reads 0 on a fresh instance.
	 */
	public int monthly_id;
	public String monthly_zh;
	public String monthly_en;
	public String create_time;
	public String edit_time;

	public int getMonthly_id() {
		return monthly_id;
	}

	public void setMonthly_id(int monthly_id) {
		this.monthly_id = monthly_id;
	}

	public String getMonthly_zh() {
		return monthly_zh;
	}

	public void setMonthly_zh(String monthly_zh) {
		this.monthly_zh = monthly_zh;
	}

	public String getMonthly_en() {
		return monthly_en;
	}

	public void setMonthly_en(String monthly_en) {
		this.monthly_en = monthly_en;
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
