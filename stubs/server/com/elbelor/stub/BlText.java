// Stand-in for the app's own server (not the real one): the BlJSON text form, read and written here
// without the app's classes so that the server runs on its own.
package com.elbelor.stub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's BlJSON wire text: "{key§:value§§key2§:value2}". List items are joined with a single
 * "§"; an empty value travels as "卐"; a null one as the text "null"; booleans as "true"/"false".
 * A reply is this text plus one newline, as the app's HttpRequest reads every reply line with one;
 * the app's BlJSON(String) trims it, then drops the braces.
 */
public final class BlText {
    public static final String MARK = "§";
    public static final String EMPTY = "卐";

    private BlText() {
    }

    /** Reads text written by BlJSON.toJSONString()/toString(): outer braces, then pairs. Values stay raw. */
    public static Map<String, String> decode(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) {
            return m;
        }
        s = s.strip();
        if (s.startsWith("{")) {
            s = s.substring(1);
        }
        if (s.endsWith("}")) {
            s = s.substring(0, s.length() - 1);
        }
        if (s.isEmpty()) {
            return m;
        }
        for (String pair : s.split(MARK + MARK)) {
            int i = pair.indexOf(MARK + ":");
            if (i < 0) {
                m.put(pair, "");
            } else {
                m.put(pair.substring(0, i), pair.substring(i + 2));
            }
        }
        return m;
    }

    /** As BlJSON.getStr: a missing key or "null" gives null, "卐" gives "". */
    public static String str(Map<String, String> m, String key) {
        String v = m.get(key);
        if (v == null || v.equals("null")) {
            return null;
        }
        return v.equals(EMPTY) ? "" : v;
    }

    /** As BlJSON.getBoolean. */
    public static boolean bool(Map<String, String> m, String key) {
        String v = m.get(key);
        return "true".equalsIgnoreCase(v);
    }

    /** Writes the pairs; null values as "null", empty ones as "卐". No trailing newline. */
    public static String encode(Map<String, String> m) {
        StringBuilder b = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, String> e : m.entrySet()) {
            if (!first) {
                b.append(MARK).append(MARK);
            }
            first = false;
            b.append(e.getKey()).append(MARK).append(':').append(value(e.getValue()));
        }
        return b.append('}').toString();
    }

    /** Joins list items with one "§"; empty items become "卐". An empty list gives "" (sent as "卐"). */
    public static String join(Collection<String> items) {
        List<String> out = new ArrayList<>();
        for (String s : items) {
            out.add(value(s));
        }
        return String.join(MARK, out);
    }

    /**
     * A pull's answer of the changes since its last time: result no when there is no row; else result
     * true, for each {list name, field} pair the field of every changed row (a missing or empty one
     * as missing) as one list, left out when no row changed, and all_ids, the id of every row.
     */
    public static Map<String, String> changes(List<Map<String, String>> all, List<Map<String, String>> changed,
                                              String[][] lists, String missing) {
        Map<String, String> out = new LinkedHashMap<>();
        if (all.isEmpty()) {
            out.put("result", "no");
            return out;
        }
        out.put("result", "true");
        for (String[] l : changed.isEmpty() ? new String[0][] : lists) {
            List<String> v = new ArrayList<>();
            for (Map<String, String> row : changed) {
                String s = row.get(l[1]);
                v.add(s == null || s.isEmpty() ? missing : s);
            }
            out.put(l[0], join(v));
        }
        List<String> ids = new ArrayList<>();
        for (Map<String, String> row : all) {
            ids.add(row.get("id"));
        }
        out.put("all_ids", join(ids));
        return out;
    }

    private static String value(String v) {
        if (v == null) {
            return "null";
        }
        return v.isEmpty() ? EMPTY : v;
    }
}
