/*
 * Collects string keys and values and writes them in the brace-and-pair form that BlJSON's
 * constructors parse, using Const.MARK as the separator. Null strings are stored as "", and ints
 * and booleans are stored as their text.
 */
package com.elbelor.bljson;

import com.elbelor.Const.Const;

import java.util.HashMap;
import java.util.Map;

public class BlJsonObj {
	private Map<String, String> attributes = new HashMap<String, String>();
	public void addAttribute(String one, String two) {
		if (two == null) {
			two = "";
		}
		attributes.put(one, two);
	}

	public void addAttribute(String one, int two) {
		attributes.put(one, two + "");
	}

	public void addAttribute(String one, boolean two) {
		attributes.put(one, two + "");
	}
	
	@Override
	public String toString() {
		String a = "";
		if (attributes != null && attributes.size() > 0) {
			a = "{";
			for (String b : attributes.keySet()) {
				String v = attributes.get(b);
				a += b + Const.MARK + ":" + v + Const.MARK + Const.MARK;
			}
			// Drops the last two characters: the closing separator pair, when Const.MARK is one
			// character.
			a = a.substring(0, a.length() - 2);
			a += "}";
		}

		return a;
	}
}
