/*
 * Holds one level entry as an id with a _zh and an _en label, exposed both as public fields and
 * through plain getters and setters.
 */
package com.elbelor.basic.model;

/**
 * One row of t_level.
 */
public class BlLevel {
	public int level_id;
	public String level_zh;
	public String level_en;

	public int getLevel_id() {
		return level_id;
	}

	public void setLevel_id(int level_id) {
		this.level_id = level_id;
	}

	public String getLevel_zh() {
		return level_zh;
	}

	public void setLevel_zh(String level_zh) {
		this.level_zh = level_zh;
	}

	public String getLevel_en() {
		return level_en;
	}

	public void setLevel_en(String level_en) {
		this.level_en = level_en;
	}
}
