package com.elbelor.basic.model;

/**
 * One row of t_sport.
 */
public class Sport {
	public int sport_id;
	public String sport_zh;
	public String sport_en;
	public String create_time;
	public String edit_time;
}
