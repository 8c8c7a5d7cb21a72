package com.elbelor.basic.model;

/**
 * One t_industry entry as shown in the industry lists.
 */
public class IndustryItem {
	public int id;
	public int industry_id;
	public int pid;
	public int sid;
	public String industry_zh;
	public String industry_en;
}
