/*
 * Holds one constellation entry as an int id, a _zh and an _en label, and creation and edit
 * timestamps in string form; fields are public, and each accessor reads or assigns one field
 * without checks.
 */
package com.elbelor.basic.model;

/**
 * One row of t_constellation.
 */
public class Constellation {
	/**
	 * A new instance has id 0 and null labels and timestamps until the setters or fields are
	 * assigned.
	 */
	public int constellation_id;
	public String constellation_zh;
	public String constellation_en;
	public String create_time;
	public String edit_time;

	public int getConstellation_id() {
		return constellation_id;
	}

	public void setConstellation_id(int constellation_id) {
		this.constellation_id = constellation_id;
	}

	public String getConstellation_zh() {
		return constellation_zh;
	}

	public void setConstellation_zh(String constellation_zh) {
		this.constellation_zh = constellation_zh;
	}

	public String getConstellation_en() {
		return constellation_en;
	}

	public void setConstellation_en(String constellation_en) {
		this.constellation_en = constellation_en;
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
