package com.elbelor.basic.model;

/**
 * One row of t_shape.
 */
public class Shape {
	public int shape_id;
	public String shape_zh;
	public String shape_en;
	public String create_time;
	public String edit_time;
}
