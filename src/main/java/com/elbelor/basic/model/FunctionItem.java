package com.elbelor.basic.model;

/**
 * One t_function entry as shown in the function lists.
 */
public class FunctionItem {
	public int id;
	public int function_id;
	public int sid;
	public int pid;
	public int mid;
	public String function_zh;
	public String function_en;
}
