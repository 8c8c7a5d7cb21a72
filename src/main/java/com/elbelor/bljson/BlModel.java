/*
 * Stores string keys and values, parsed from and written to a flat text form. The text joins key
 * and value with "≫" and separates pairs with "∯", with no braces. There is no null or empty-value
 * encoding, so getStr returns "" for an absent key, and the numeric getters return 0 for absent,
 * "" or "null".
 */
package com.elbelor.bljson;

import java.util.HashMap;
import java.util.Map;

public class BlModel {
	private String modelStr = "";
	/**
	 * Protected, so subclasses read and write the map directly.
	 */
	protected Map<String, String> attributes = new HashMap<String, String>();

	public BlModel() {

	}

	public BlModel(String i) {
		modelStr = i;
		// Example: "a≫1∯b≫x" stores a=1 and b=x. A piece without exactly one "≫" stores its first
		// part with "", and an empty text stores the key "".
		String[] b1 = i.split("∯");
		for (String b : b1) {
			String[] c = b.split("≫");
			if (c.length == 2) {
				attributes.put(c[0], c[1]);
			} else {
				attributes.put(c[0], "");
			}
		}
	}

	public void addAttrib(String one, String two) {
		attributes.put(one, two);
	}

	public void addAttrib(String one, int two) {
		attributes.put(one, two + "");
	}

	public void addAttrib(String one, long two) {
		attributes.put(one, two + "");
	}

	public void addAttrib(String one, boolean two) {
		attributes.put(one, two + "");
	}

	public String getStr(String one) {
		return (attributes.get(one) == null) ? "" : attributes.get(one);
	}

	public int getInt(String one) {
		if (attributes.get(one) == null || attributes.get(one).equals("")) {
			return 0;
		} else {
			return StrToInt(attributes.get(one));
		}

	}

	public long getLong(String one) {
		// This first test checks the key name itself; the stored value is checked on the next
		// branch.
		if (one == null || one.equals("null")) {
			return 0;
		} else {
			if (attributes.get(one) == null || attributes.get(one).equals("") || attributes.get(one).equals("null")) {
				return 0;
			} else {
				return Long.valueOf(attributes.get(one));
			}

		}

	}

	public boolean getBoolean(String one) {
		boolean a = false;
		if (attributes.get(one) != null) {
			String b = attributes.get(one);
			if (b.equals("true") || b.equals("TRUE") || b.equals("True")) {
				a = true;
			}
		}
		return a;
	}

	@Override
	public String toString() {
		String a = "";
		if (attributes != null && attributes.size() > 0) {
			for (String b : attributes.keySet()) {
				a += b + "≫" + attributes.get(b) + "∯";
			}
			// Removes the final "∯" separator. An empty map gives "".
			a = a.substring(0, a.length() - 1);
		}
		return a;
	}

	private int StrToInt(String a) {
		if (a.equals(null) || a.equals("") || a.equals("null")) {
			return 0;
		} else {
			return Integer.parseInt(a);
		}

	}
}
