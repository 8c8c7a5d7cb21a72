/*
 * Holds one nation entry as an int id, a _zh and an _en label, and creation and edit timestamps
 * kept as strings, through public fields and pass-through getters and setters.
 */
package com.elbelor.basic.model;

/**
 * One row of t_nation.
 */
public class Nation {
	/**
	 * A new instance has id 0 and null labels until set.
	 */
	public int nation_id;
	public String nation_zh;
	public String nation_en;
	public String create_time;
	public String edit_time;

	public int getNation_id() {
		return nation_id;
	}

	public void setNation_id(int nation_id) {
		this.nation_id = nation_id;
	}

	public String getNation_zh() {
		return nation_zh;
	}

	public void setNation_zh(String nation_zh) {
		this.nation_zh = nation_zh;
	}

	public String getNation_en() {
		return nation_en;
	}

	public void setNation_en(String nation_en) {
		this.nation_en = nation_en;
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
