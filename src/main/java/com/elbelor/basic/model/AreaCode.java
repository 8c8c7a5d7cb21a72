package com.elbelor.basic.model;

/**
 * One row of the zone picker: a country name and its calling code.
 */
public class AreaCode {
	public String country;
	public String code;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
