/*
 * Plain data holder: public fields plus getter and setter pairs over the same fields, with no
 * validation anywhere.
 */
package com.elbelor.basic.model;

/**
 * One row of t_sex.
 */
public class Sex {
	/**
	 * Defaults to 0 when never set.
	 */
	public int sex_id;
	public String sex_zh;
	public String sex_en;
	/**
	 * Timestamps are unparsed strings, null until assigned.
	 */
	public String create_time;
	public String edit_time;

	public int getSex_id() {
		return sex_id;
	}

	public void setSex_id(int sex_id) {
		this.sex_id = sex_id;
	}

	public String getSex_zh() {
		return sex_zh;
	}

	public void setSex_zh(String sex_zh) {
		this.sex_zh = sex_zh;
	}

	public String getSex_en() {
		return sex_en;
	}

	public void setSex_en(String sex_en) {
		this.sex_en = sex_en;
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
