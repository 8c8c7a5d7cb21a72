/*
 * Holds one drink entry: an int id, a _zh and an _en label, and two timestamps kept as strings,
 * reachable through public fields or matching getters and setters.
 */
package com.elbelor.basic.model;

/**
 * One row of t_drink.
 */
public class Drink {
	public int drink_id;
	public String drink_zh;
	public String drink_en;
	/**
	 * Timestamps are not parsed here, so any format passes through unchanged.
	 */
	public String create_time;
	public String edit_time;

	public int getDrink_id() {
		return drink_id;
	}

	public void setDrink_id(int drink_id) {
		this.drink_id = drink_id;
	}

	public String getDrink_zh() {
		return drink_zh;
	}

	public void setDrink_zh(String drink_zh) {
		this.drink_zh = drink_zh;
	}

	public String getDrink_en() {
		return drink_en;
	}

	public void setDrink_en(String drink_en) {
		this.drink_en = drink_en;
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
