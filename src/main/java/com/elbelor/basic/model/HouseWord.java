/*
 * Holds one houseword entry as an int id, a _zh and an _en label, and string timestamps, with
 * public fields and accessors that add no checks.
 */
package com.elbelor.basic.model;

/**
 * One row of t_houseword.
 */
public class HouseWord {
	/**
	 * Fields and accessors keep the mixed-case houseWord prefix, so getHouseWord_id reads
	 * houseWord_id.
	 */
	public int houseWord_id;
	public String houseWord_zh;
	public String houseWord_en;
	public String create_time;
	public String edit_time;

	public int getHouseWord_id() {
		return houseWord_id;
	}

	public void setHouseWord_id(int houseWord_id) {
		this.houseWord_id = houseWord_id;
	}

	public String getHouseWord_zh() {
		return houseWord_zh;
	}

	public void setHouseWord_zh(String houseWord_zh) {
		this.houseWord_zh = houseWord_zh;
	}

	public String getHouseWord_en() {
		return houseWord_en;
	}

	public void setHouseWord_en(String houseWord_en) {
		this.houseWord_en = houseWord_en;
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
