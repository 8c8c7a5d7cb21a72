/*
 * Public-field holder for one country entry, with no accessors.
 */
package com.elbelor.basic.model;

/**
 * One row of t_country.
 */
public class Country {
	public int country_id;
	public String country_zh;
	public String country_en;
	public String create_time;
	public String edit_time;
}
