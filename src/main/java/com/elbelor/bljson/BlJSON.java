/*
 * Holds string keys and values in a map and converts them to and from a delimited text form:
 * "{k§:v§§k2§:v2}", with MARK+":" between key and value and MARK+MARK between pairs. The
 * constructors parse that text, toString and toJSONString write it back, and the typed getters
 * convert stored text on read. addAttrib and addJoinAttrib store null as the text "null" and "" as
 * EMPTY_VALUE; getStr and getList undo that. addJoinAttrib builds a list under one key, which the
 * indexed getters read through getList. Separately, Obj_To_JsonStr and the list variants write
 * standard JSON from an object's fields by calling its getters through reflection.
 */
package com.elbelor.bljson;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BlJSON {
	/**
	 * Public, static and not final, so one value is shared by every instance. Text must be read
	 * with the same MARK it was written with, and the two-character trims in toString assume MARK
	 * is one character.
	 */
	public static String MARK = "§";
	private String jsonStr = "";
	private String jsonString = "";
	/**
	 * Stands for "" inside stored values. Joined empty items therefore never put two MARKs side by
	 * side, which parsing would read as a pair separator, and String.split never drops them as
	 * trailing empties.
	 */
	private String EMPTY_VALUE = "卐";
	/**
	 * Values may hold the encoded forms: the text "null" for null, EMPTY_VALUE for "", and MARK
	 * between joined items.
	 */
	private Map<String, String> attributes = new HashMap<String, String>();

	public BlJSON() {

	}

	/**
	 * 创建
	 */
	public BlJSON(BlJsonObj args) {
		// Parses the whole of args.toString(); the braces are not removed first.
		String i = args.toString();
		jsonStr = i;
		jsonString = i;
		// Example: "a§:1§§b§:x" splits into "a§:1" and "b§:x", which store a=1 and b=x.
		String[] b1 = i.split(MARK + MARK);
		for (String b : b1) {
			String[] c = b.split(MARK + ":");
			// A piece with no MARK+":", or with more than one, stores its first part under the key
			// with "". An empty text stores the key "".
			if (c.length == 2) {
				attributes.put(c[0], c[1]);
			} else {
				attributes.put(c[0], "");
			}
		}
	}

	public BlJSON(String i) {
		// Drops surrounding whitespace (a reply's trailing newline), then the first and last
		// characters. Input shorter than two characters after that throws
		// StringIndexOutOfBoundsException.
		i = i.trim();
		jsonString = i;
		jsonStr = i.substring(1, i.length() - 1);
		String[] b1 = jsonStr.split(MARK + MARK);
		for (String b : b1) {
			String[] c = b.split(MARK + ":");
			if (c.length == 2) {
				attributes.put(c[0], c[1]);
			} else {
				attributes.put(c[0], "");
			}
		}
	}

	/**
	 * j only selects this overload. Every brace anywhere in the text is removed, including braces
	 * inside values.
	 */
	public BlJSON(String i, boolean j) {
		jsonString = i;
		jsonStr = i.replace("{", "").replace("}", "");
		String[] b1 = jsonStr.split(MARK + MARK);
		for (String b : b1) {
			String[] c = b.split(MARK + ":");
			if (c.length == 2) {
				attributes.put(c[0], c[1]);
			} else {
				attributes.put(c[0], "");
			}
		}
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		// Stores the given map itself, not a copy, so later changes through either reference are
		// seen by both.
		this.attributes = attributes;
	}

	public void addAttributes(Map<String, String> attributes) {
		this.attributes.putAll(attributes);
	}

	public void addAttrib(String one, String two) {
		// null becomes the text "null" and "" becomes EMPTY_VALUE; getStr turns them back into
		// null and "".
		if (two == null) {
			two = "null";
		} else if (two.equals("")) {
			two = EMPTY_VALUE;
		}
		attributes.put(one, two);
	}

	public void addJoinAttrib(String one, String two) {
		// getStr has already decoded the current value. Example: joining "a" and then "" to an
		// absent key gives "a", then "a§" + EMPTY_VALUE, which getList reads as ["a", ""].
		String a = getStr(one);
		if (two == null || two.equals("")) {
			two = EMPTY_VALUE;
		}
		// A key that is absent, holds "null" or holds only EMPTY_VALUE reads as null or "" here,
		// so the new item replaces it rather than being appended.
		if(a==null||a.equals("")){
			a=two;
		}else{
			a=a+MARK+two;
		}
		attributes.put(one, a);
	}

	public void addJoinAttrib(String one, int two) {
		String a = getStr(one);
		if(a==null||a.equals("")){
			a=two+"";
		}else{
			a=a+MARK+two;
		}
		attributes.put(one, a);
	}

	public void addJoinAttrib(String one, long two) {
		String a = getStr(one);
		if(a==null||a.equals("")){
			a=two+"";
		}else{
			a=a+MARK+two;
		}
		attributes.put(one, a);
	}

	public void addJoinAttrib(String one, boolean two) {
		String a = getStr(one);
		if(a==null||a.equals("")){
			a=two+"";
		}else{
			a=a+MARK+two;
		}
		attributes.put(one, a);
	}

	/**
	 * three is the separator placed between items; read the list back with getList(one, three). A
	 * null three throws NullPointerException.
	 */
	public void addJoinAttrib(String one, String two, String three) {
		// An empty separator is replaced by EMPTY_VALUE.
		if (three.equals("")) {
			three = EMPTY_VALUE;
		}
		String a = getStr(one);
		if (two == null || two.equals("")) {
			two = EMPTY_VALUE;
		}
		if (a == null || a.equals("")) {
			a = two;
		} else {
			a = a + three + two;
		}
		attributes.put(one, a);
	}

	public void addJoinAttrib(String one, int two, String three) {
		if (three.equals("")) {
			three = EMPTY_VALUE;
		}
		String a = getStr(one);
		if(a==null||a.equals("")){
			a=two+"";
		}else{
			a=a+three+two;
		}
		attributes.put(one, a);
	}

	public void addJoinAttrib(String one, long two, String three) {
		if (three.equals("")) {
			three = EMPTY_VALUE;
		}
		String a = getStr(one);
		if(a==null||a.equals("")){
			a=two+"";
		}else{
			a=a+three+two;
		}
		attributes.put(one, a);
	}

	public void addJoinAttrib(String one, boolean two, String three) {
		if (three.equals("")) {
			three = EMPTY_VALUE;
		}
		String a = getStr(one);
		if(a==null||a.equals("")){
			a=two+"";
		}else{
			a=a+three+two;
		}
		attributes.put(one, a);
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

	/**
	 * Absent and "null" both give null, EMPTY_VALUE gives "", and any other text is returned as
	 * stored.
	 */
	public String getStr(String one) {
		String a = attributes.get(one);
		if (a == null || a.equals("null")) {
			return null;
		} else {
			if (a.equals(EMPTY_VALUE)) {
				return "";
			} else {
				return attributes.get(one);
			}

		}
	}

	/**
	 * Returns item two of getList(one). An index outside the list gives "", and a "null" item
	 * gives null.
	 */
	public String getStr(String one, int two) {
		List<String> l = getList(one);
		String a = "";
		for (int i = 0; i < l.size(); i++) {
			if (two == i) {
				a = l.get(i);
			}
		}
		return a;
	}

	public String getStr(String one, String mark, int two) {
		List<String> l = getList(one, mark);
		String a = "";
		for (int i = 0; i < l.size(); i++) {
			if (two == i) {
				a = l.get(i);
			}
		}
		return a;
	}

	/**
	 * A stored "null" gives 0 through StrToInt. Any other text that is not an int, EMPTY_VALUE
	 * included, throws NumberFormatException.
	 */
	public int getInt(String one) {
		if (attributes.get(one) == null || attributes.get(one).equals("")) {
			return 0;
		} else {
			return StrToInt(attributes.get(one));
		}

	}

	public int getInt(String one, int two) {
		List<String> l = getList(one);
		int a = 0;
		for (int i = 0; i < l.size(); i++) {
			if (two == i) {
				a = StrToInt(l.get(i));
			}
		}
		return a;
	}

	public int getInt(String one, String mark, int two) {
		List<String> l = getList(one, mark);
		int a = 0;
		for (int i = 0; i < l.size(); i++) {
			if (two == i) {
				a = StrToInt(l.get(i));
			}
		}
		return a;
	}

	public long getLong(String one) {
		if (attributes.get(one) == null || attributes.get(one).equals("null")) {
			return 0;
		} else {
			if (attributes.get(one).equals("")) {
				return 0;
			} else {
				return Long.valueOf(attributes.get(one));
			}

		}

	}

	/**
	 * Long.parseLong throws NumberFormatException on the null or "" that getList makes from "null"
	 * or EMPTY_VALUE items. An index outside the list gives 0.
	 */
	public long getLong(String one, int two) {
		List<String> l = getList(one);
		long a = 0;
		for (int i = 0; i < l.size(); i++) {
			if (two == i) {
				a = Long.parseLong(l.get(i));
			}
		}
		return a;
	}

	public long getLong(String one, String mark, int two) {
		List<String> l = getList(one, mark);
		long a = 0;
		for (int i = 0; i < l.size(); i++) {
			if (two == i) {
				a = Long.parseLong(l.get(i));
			}
		}
		return a;
	}

	/**
	 * Only the exact texts "true", "TRUE" and "True" give true; anything else, or an absent key,
	 * gives false.
	 */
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

	public boolean getBoolean(String one, int two) {
		List<String> l = getList(one);
		boolean a = false;
		for (int i = 0; i < l.size(); i++) {
			if (two == i) {
				if (l.get(i).equals("true") || l.get(i).equals("TRUE") || l.get(i).equals("True")) {
					a = true;
				}
			}
		}
		return a;
	}

	public boolean getBoolean(String one, String mark, int two) {
		if (mark.equals("")) {
			mark = MARK;
		}
		List<String> l = getList(one, mark);
		boolean a = false;
		for (int i = 0; i < l.size(); i++) {
			if (two == i) {
				if (l.get(i).equals("true") || l.get(i).equals("TRUE") || l.get(i).equals("True")) {
					a = true;
				}
			}
		}
		return a;
	}

	/**
	 * Splits the decoded value on MARK. Example: "a§null§b" gives ["a", null, "b"]; an absent key
	 * gives an empty list. String.split drops trailing empty pieces.
	 */
	public List<String> getList(String one) {
		List<String> ls = new ArrayList<String>();
		String a = getStr(one);
		if (a != null) {
			String[] b = a.split(MARK);
			for (int i = 0; i < b.length; i++) {
				if (b[i].equals("null")) {
					ls.add(null);
				} else {
					if (b[i].equals(EMPTY_VALUE)) {
						ls.add("");
					} else {
						ls.add(b[i]);
					}

				}

			}
		}
		return ls;
	}

	/**
	 * mark is used as a regular expression by String.split, so characters such as "|" or "." need
	 * escaping. "" falls back to MARK.
	 */
	public List<String> getList(String one, String mark) {
		List<String> ls = new ArrayList<String>();
		if (mark.equals("")) {
			mark = MARK;
		}
		String a = getStr(one);
		if (a != null) {
			String[] b = a.split(mark);
			for (int i = 0; i < b.length; i++) {
				if (b[i].equals("null")) {
					ls.add(null);
				} else {
					if (b[i].equals(EMPTY_VALUE)) {
						ls.add("");
					} else {
						ls.add(b[i]);
					}

				}

			}
		}
		return ls;
	}

	/**
	 * Stores "" for null and applies no EMPTY_VALUE encoding, unlike addAttrib.
	 */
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

	/**
	 * Returns the stored text undecoded, so "null" and EMPTY_VALUE come back as they are; an
	 * absent key gives "".
	 */
	public String getString(String one) {
		if (attributes.get(one) == null) {
			return "";
		} else {
			return attributes.get(one);

		}
	}

	/**
	 * Gives the same text as toString. Example: {a=1} gives "{a§:1}", and an empty map gives "".
	 * Pair order follows HashMap iteration, which is unspecified.
	 */
	public String toJSONString() {
		String a = "";
		if (attributes != null && attributes.size() > 0) {
			a = "{";
			for (String b : attributes.keySet()) {
				String v = attributes.get(b);
				a += b + MARK + ":" + v + MARK + MARK;
			}
			// Removes the trailing MARK+MARK of the last pair.
			a = a.substring(0, a.length() - 2);
			a += "}";
		}

		return a;
	}

	@Override
	public String toString() {
		String a = "";
		if (attributes != null && attributes.size() > 0) {
			a = "{";
			for (String b : attributes.keySet()) {
				String v = attributes.get(b);
				a += b + MARK + ":" + v + MARK + MARK;
			}
			a = a.substring(0, a.length() - 2);
			a += "}";
		}

		return a;
	}

	/**
	 * Returns the text given to a constructor (trimmed, for the String one), or "" after the
	 * no-argument constructor. It is not updated by later adds.
	 */
	public String getJSONString() {
		return jsonString;
	}

	/**
	 * null, "" and "null" give 0; any other non-numeric text throws NumberFormatException.
	 */
	private int StrToInt(String a) {
		if (a == null || a.equals("") || a.equals("null")) {
			return 0;
		} else {
			return Integer.parseInt(a);
		}

	}

	/**
	 * Example: declared fields int age = 3 and String name = a"b, each with a public getter, give
	 * {"age":3,"name":"a\"b"}. Field order follows getDeclaredFields, which is not sorted. An
	 * object whose fields all write nothing gives "{}".
	 */
	public String Obj_To_JsonStr(Object obj) {

		List<Map> a = getFiledsInfo(obj);

		String as = "{";
		for (int i = 0; i < a.size(); i++) {
			Map b = a.get(i);
			String c = "";
			String e = "";
			Object f = null;
			// Each field map holds the keys type, name and value, read here by name regardless of
			// iteration order.
			for (String h : (Set<String>) b.keySet()) {
				Object d = b.get(h);
				if (h.equals("type")) {
					c = (String) d;
				}
				if (h.equals("name")) {
					e = (String) d;
				}
				if (h.equals("value")) {
					f = d;
				}
			}

			// Every field but the last gets a trailing comma. A middle field that writes "" adds
			// no comma, so no empty slot appears.
			if (i != a.size() - 1) {
				as += addAttribute(c, e, f);
			} else {
				as += addAttribute(c, e, f, "");
			}
		}
		// A last field that writes nothing leaves the comma of the field before it.
		if (as.endsWith(",")) {
			as = as.substring(0, as.length() - 1);
		}
		as += "}";

		return as;
	}

	/**
	 * Joins each object's JSON with commas inside [ ]; an empty list gives "[]".
	 */
	public String OneListObj_To_JsonStr(List<Object> a) {
		String as = "[";
		for (int i = 0; i < a.size(); i++) {
			if (i != a.size() - 1) {
				as += Obj_To_JsonStr(a.get(i)) + ",";
			} else {
				as += Obj_To_JsonStr(a.get(i));
			}
		}
		as += "]";
		return as;
	}

	/**
	 * Example: [[x], []] gives "[[{...}],[]]", with one bracketed array per inner list.
	 */
	public String TwoListObj_To_JsonStr(List<List<Object>> a) {
		String as = "[";
		for (int i = 0; i < a.size(); i++) {
			as += "[";
			for (int j = 0; j < a.get(i).size(); j++) {
				if (j != a.get(i).size() - 1) {
					as += Obj_To_JsonStr(a.get(i).get(j)) + ",";
				} else {
					as += Obj_To_JsonStr(a.get(i).get(j));
				}
			}
			if (i != a.size() - 1) {
				as += "]" + ",";
			} else {
				as += "]";
			}
		}
		as += "]";
		return as;

	}

	/**
	 * The same nesting one level deeper: each middle list becomes an array of the arrays of its
	 * inner lists.
	 */
	public String ThreeListObj_To_JsonStr(List<List<List<Object>>> a) {
		String as = "[";
		for (int i = 0; i < a.size(); i++) {
			as += "[";
			for (int j = 0; j < a.get(i).size(); j++) {
				as += "[";
				for (int k = 0; k < a.get(i).get(j).size(); k++) {
					if (k != a.get(i).get(j).size() - 1) {
						as += Obj_To_JsonStr(a.get(i).get(j).get(k)) + ",";
					} else {
						as += Obj_To_JsonStr(a.get(i).get(j).get(k));
					}
				}
				if (j != a.get(i).size() - 1) {
					as += "]" + ",";
				} else {
					as += "]";
				}
			}
			if (i != a.size() - 1) {
				as += "]" + ",";
			} else {
				as += "]";
			}
		}
		as += "]";
		return as;

	}

	/**
	 * h is appended after the value: "" for the last field of an object.
	 */
	private String addAttribute(String c, String e, Object f, String h) {
		String v = "";
		// Type text is matched by substring, and later branches overwrite earlier ones. A List
		// field ("interface java.util.List") first matches "int", then the List branch replaces v.
		// A type matching no branch gives "", and a null String or List field is dropped. String
		// values are escaped; List items are written with toString, unquoted.
		if (c.contains("int") || c.contains("float")) {
			// f is written through string concatenation, so a missing getter writes the field as
			// null.
			v = "\"" + e + "\"" + ":" + f + h;
		}
		if (c.contains("String")) {
			if (f == null) {
				return "";
			} else {
				v = "\"" + e + "\"" + ":" + "\"" + escape(f) + "\"" + h;
			}
		}
		if (c.contains("List")) {
			if (f == null) {
				return "";
			}
			String a1 = "";
			List<String> a = (List<String>) f;
			for (int i = 0; i < a.size(); i++) {
				if (i != a.size() - 1) {
					a1 += a.get(i) + ",";
				} else {
					a1 += a.get(i);
				}

			}
			v = "\"" + e + "\"" + ":" + "[" + a1 + "]" + h;
		}
		return v;

	}

	/**
	 * Behaves like the four-argument form with h set to ",".
	 */
	private String addAttribute(String c, String e, Object f) {
		String v = "";
		if (c.contains("int") || c.contains("float")) {
			v = "\"" + e + "\"" + ":" + f + ",";
		}
		if (c.contains("String")) {
			if (f == null) {
				return "";
			} else {
				v = "\"" + e + "\"" + ":" + "\"" + escape(f) + "\"" + ",";
			}
		}
		if (c.contains("List")) {
			if (f == null) {
				return "";
			}
			String a1 = "";
			List<String> a = (List<String>) f;
			for (int i = 0; i < a.size(); i++) {
				if (i != a.size() - 1) {
					a1 += a.get(i) + ",";
				} else {
					a1 += a.get(i);
				}

			}
			v = "\"" + e + "\"" + ":" + "[" + a1 + "]" + ",";
		}
		return v;

	}

	/** A String value's backslashes and quotes, escaped for JSON text. */
	private String escape(Object f) {
		// Backslashes are doubled first so that the backslashes added before quotes are not
		// doubled again.
		return f.toString().replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private Object getFieldValueByName(String fieldName, Object o) {
		try {
			// Example: field "age" looks up the public, no-argument method "getAge". A missing
			// method or a failing call gives null.
			String firstLetter = fieldName.substring(0, 1).toUpperCase();
			String getter = "get" + firstLetter + fieldName.substring(1);
			Method method = o.getClass().getMethod(getter, new Class[] {});
			Object value = method.invoke(o, new Object[] {});
			return value;
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings({ "rawtypes", "unused" })
	private String[] getFiledName(Object o) {
		Field[] fields = o.getClass().getDeclaredFields();
		String[] fieldNames = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			fieldNames[i] = fields[i].getName();
		}
		return fieldNames;
	}

	@SuppressWarnings("rawtypes")
	private List<Map> getFiledsInfo(Object o) {
		Field[] fields = o.getClass().getDeclaredFields();
		String[] fieldNames = new String[fields.length];
		List<Map> fieldlist = new ArrayList<Map>();
		for (int i = 0; i < fields.length; i++) {
			Map map = new HashMap();
			map.put("type", fields[i].getType().toString());
			map.put("name", fields[i].getName());
			map.put("value", getFieldValueByName(fields[i].getName(), o));
			fieldlist.add(map);
		}
		return fieldlist;
	}

	@SuppressWarnings("unused")
	private Object[] getFiledValues(Object o) {
		String[] fieldNames = this.getFiledName(o);
		Object[] value = new Object[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
			value[i] = this.getFieldValueByName(fieldNames[i], o);
		}
		return value;
	}

}
