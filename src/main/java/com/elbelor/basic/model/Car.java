/*
 * Holds one car entry as an id, a _zh and an _en label, and creation and edit timestamps kept as
 * strings; every field is public and also has a getter and setter that only read or assign it.
 */
package com.elbelor.basic.model;

/**
 * One row of t_car.
 */
public class Car {
	public int car_id;
	public String car_zh;
	public String car_en;
	public String create_time;
	public String edit_time;

	public int getCar_id() {
		return car_id;
	}

	public void setCar_id(int car_id) {
		this.car_id = car_id;
	}

	public String getCar_zh() {
		return car_zh;
	}

	public void setCar_zh(String car_zh) {
		this.car_zh = car_zh;
	}

	public String getCar_en() {
		return car_en;
	}

	public void setCar_en(String car_en) {
		this.car_en = car_en;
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
