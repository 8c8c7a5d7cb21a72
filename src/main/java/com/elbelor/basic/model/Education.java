/*
 * Holds one education entry as an id, a _zh and an _en label, and creation and edit timestamps as
 * strings; its getters and setters do nothing beyond reading and assigning the public fields.
 */
package com.elbelor.basic.model;

/**
 * One row of t_education.
 */
public class Education {
	/**
	 * An unset id reads as 0, the int default.
	 */
	public int education_id;
	public String education_zh;
	public String education_en;
	public String create_time;
	public String edit_time;

	public int getEducation_id() {
		return education_id;
	}

	public void setEducation_id(int education_id) {
		this.education_id = education_id;
	}

	public String getEducation_zh() {
		return education_zh;
	}

	public void setEducation_zh(String education_zh) {
		this.education_zh = education_zh;
	}

	public String getEducation_en() {
		return education_en;
	}

	public void setEducation_en(String education_en) {
		this.education_en = education_en;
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
