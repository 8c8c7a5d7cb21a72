/*
 * Mutable data holder pairing a country string with a code string, no logic.
 */
package com.elbelor.main.model;

public class AreaCode {
	public int id;
	public String country;
	public String code;
}
