/*
 * Mutable data holder for an area record, with public fields and no logic.
 */
package com.elbelor.basic.model;

public class Area {
	public int id;
	public String area_en;
	public String area_zh;
	public int pid;
	public int mid;
	public int sid;
	public String zip;
}
