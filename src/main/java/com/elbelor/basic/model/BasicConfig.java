/*
 * Holds one configuration entry as public fields plus plain accessors: a config_id, a center_id,
 * the entry's name and value, and its creation and edit timestamps as strings.
 */
package com.elbelor.basic.model;

/**
 * One row of t_basic_config: a named value set by the platform.
 */
public class BasicConfig {
	public int config_id;
	public int center_id;
	public String name;
	/**
	 * The value is kept as a string whatever it represents, so callers convert it themselves.
	 */
	public String value;
	public String create_time;
	public String edit_time;

	public int getConfig_id() {
		return config_id;
	}

	public void setConfig_id(int config_id) {
		this.config_id = config_id;
	}

	public int getCenter_id() {
		return center_id;
	}

	public void setCenter_id(int center_id) {
		this.center_id = center_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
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
