// Stand-in for the app's own server (not the real one): the "basic" area of the ElbelorPlugin (lookup lists).
package com.elbelor.stub;

import static com.elbelor.stub.Reply.quote;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /plugins/ElbelorPlugin/basic?type=&lt;table&gt;&amp;last_time=&lt;ms&gt;, one per lookup table, read by the
 * app's BasicManager through HttpRequest.sendGet; POST action=getBasicData with a JSON jsonStr of
 * last times, answered with real JSON (fastjson). Rows are the store's "basic" records (field
 * "table" names the list; stubs/data/basic.tsv); the profession table is the function tree's rows.
 *
 * <p>Per-table answer: result true with all_ids (every id, for the app's deletions) and, for the
 * rows edited after last_time, ids plus parallel lists (names as the app reads them) joined by "§";
 * result no when the table is empty (the app then clears it). HttpRequest.sendGet drops the body's
 * last newline and BlJSON(String) trims what is left, so these bodies may end in two newlines;
 * video_type is read with BlJSON(String, true), which only strips braces, so it ends in one.
 */
final class BasicArea {
    /** Per-table list names (after ids): the app's key for zh, for en, and the extra columns. */
    private static final Map<String, String[]> LISTS = new LinkedHashMap<>();

    static {
        for (String t : new String[]{"sex", "marital", "education", "country", "nation", "shape", "character", "sport",
                "constellation", "monthly", "house", "car", "smoke", "drink", "how_marital", "want_children",
                "experience", "movie", "music", "pet", "houseword", "temper"}) {
            LISTS.put(t, new String[]{t + "_zh_s", t + "_en_s"});
        }
        LISTS.put("have_children", new String[]{"children_zh_s", "children_en_s"});
        LISTS.put("company_size", new String[]{"size_zh_s", "size_en_s"});
        LISTS.put("company_type", new String[]{"type_zh_s", "type_en_s"});
        LISTS.put("str", new String[]{"str_zh_s", "str_en_s", "str_name_s=name"});
        LISTS.put("industry", new String[]{"industry_zh_s", "industry_en_s", "pids=pid", "sids=sid"});
        LISTS.put("function", new String[]{"function_zh_s", "function_en_s", "pids=pid", "mids=mid", "sids=sid", "shows=show"});
        LISTS.put("profession", new String[]{"profession_zh_s", "profession_en_s", "pids=pid", "mids=mid", "sids=sid"});
    }

    /** getBasicData: request key = table, with the model's field prefix for the JSON rows. */
    private static final String[][] BATCH = {{"sex", "sex"}, {"marital", "marital"}, {"function", "function"},
            {"industry", "industry"}, {"profession", "profession"}, {"education", "education"}, {"monthly", "monthly"},
            {"experience", "experience"}, {"have_children", "children"}, {"drink", "drink"},
            {"how_marital", "how_marital"}, {"smoke", "smoke"}, {"want_children", "wantChildren"}, {"house", "house"},
            {"car", "car"}, {"nation", "nation"}, {"constellation", "constellation"}, {"character", "character"},
            {"country", "country"}, {"shape", "shape"}, {"sport", "sport"}, {"movie", "movie"}, {"music", "music"},
            {"pet", "pet"}, {"houseword", "houseWord"}, {"temper", "temper"}};

    private final Store store;

    BasicArea(Store store) {
        this.store = store;
    }

    Reply handle(Req r) {
        if ("getBasicData".equals(r.param("action"))) {
            return getBasicData(r);
        }
        String type = r.param("type");
        if (type == null) {
            return Reply.notFound("basic: no type");
        }
        switch (type) {
            case "level":
                return level();
            case "video_type":
                return videoType();
            case "config":
                return config(r);
            default:
                return LISTS.containsKey(type) ? table(type, r) : Reply.notFound("basic: unknown type " + type);
        }
    }

    /** type=&lt;table&gt;, last_time: the lists of rows edited after last_time, and all_ids. */
    private Reply table(String type, Req r) {
        List<Map<String, String>> all = rows(type);
        String[] names = LISTS.get(type);
        List<String[]> lists = new ArrayList<>(List.of(new String[]{"ids", "id"}, new String[]{names[0], "zh"}, new String[]{names[1], "en"}));
        for (int i = 2; i < names.length; i++) {
            lists.add(names[i].split("="));
        }
        lists.add(new String[]{"create_times", "create_time"});
        lists.add(new String[]{"edit_times", "edit_time"});
        // No changed row: ids is left out, which the app reads as "" (nothing to save).
        return sendGetReply(BlText.changes(all, since(all, r.param("last_time")), lists.toArray(new String[0][]), ""));
    }

    /** type=level: every level (the app replaces its table). */
    private Reply level() {
        List<Map<String, String>> all = rows("level");
        Map<String, String> out = new LinkedHashMap<>();
        out.put("result", "true");
        if (!all.isEmpty()) {
            out.put("ids", column(all, "id"));
            out.put("level_zh_s", column(all, "zh"));
            out.put("level_en_s", column(all, "en"));
        }
        return sendGetReply(out);
    }

    /** type=video_type: every video type, read with BlJSON(String, true). */
    private Reply videoType() {
        List<Map<String, String>> all = rows("video_type");
        Map<String, String> out = new LinkedHashMap<>();
        out.put("result", "true");
        if (!all.isEmpty()) {
            out.put("ids", column(all, "id"));
            out.put("video_type_s", column(all, "video_type"));
            out.put("type_name_zh_s", column(all, "zh"));
            out.put("type_name_en_s", column(all, "en"));
        }
        return Reply.text(200, BlText.encode(out) + "\n");
    }

    /** type=config, last_time: the platform settings (names, values, center_ids). */
    private Reply config(Req r) {
        List<Map<String, String>> all = rows("config");
        return sendGetReply(BlText.changes(all, since(all, r.param("last_time")), new String[][]{{"ids", "id"}, {"names", "name"},
                {"values", "value"}, {"center_ids", "center_id"}, {"create_times", "create_time"}, {"edit_times", "edit_time"}}, ""));
    }

    /**
     * action=getBasicData, jsonStr {"sex":last_time,...}: JSON with all_ids {"sex_all_ids":"1§2",...}
     * and, per table, the rows edited after its last time as objects with the model's field names.
     */
    private Reply getBasicData(Req r) {
        Map<String, Long> last = new LinkedHashMap<>();
        String in = r.param("jsonStr") == null ? "" : r.param("jsonStr");
        for (java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"(\\w+)\"\\s*:\\s*(\\d+)").matcher(in); m.find(); ) {
            last.put(m.group(1), Long.parseLong(m.group(2)));
        }
        StringBuilder ids = new StringBuilder();
        StringBuilder tables = new StringBuilder();
        for (String[] t : BATCH) {
            List<Map<String, String>> all = rows(t[0]);
            ids.append(ids.length() == 0 ? "" : ",").append(quote(t[0] + "_all_ids")).append(':').append(quote(column(all, "id")));
            tables.append(',').append(quote(t[0])).append(":[");
            boolean first = true;
            for (Map<String, String> row : since(all, String.valueOf(last.getOrDefault(t[0], 0L)))) {
                tables.append(first ? "" : ",").append(jsonRow(t[0], t[1], row));
                first = false;
            }
            tables.append(']');
        }
        return Reply.json("{\"result\":true,\"all_ids\":{" + ids + "}" + tables + "}\n");
    }

    /** One row as the app's model reads it: {prefix}_id, {prefix}_zh, {prefix}_en, the tree columns, times. */
    private static String jsonRow(String table, String prefix, Map<String, String> row) {
        Map<String, String> f = new LinkedHashMap<>();
        boolean industry = table.equals("industry");
        f.put(prefix + "_id", row.get("id"));
        f.put(prefix + "_zh", row.get("zh"));
        f.put(prefix + "_en", row.get("en"));
        for (String k : new String[]{"pid", "mid", "sid", "show"}) {
            if (row.containsKey(k) && !(table.equals("profession") && k.equals("show"))) {
                f.put(industry ? "industry_" + k : k, row.get(k));
            }
        }
        f.put("create_time", row.getOrDefault("create_time", row.get("edit_time")));
        f.put("edit_time", row.get("edit_time"));
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, String> e : f.entrySet()) {
            boolean number = e.getValue() != null && e.getValue().matches("-?\\d+") && !e.getKey().endsWith("_time")
                    && !e.getKey().equals("show");
            b.append(b.length() == 1 ? "" : ",").append(quote(e.getKey())).append(':')
                    .append(number ? e.getValue() : quote(e.getValue()));
        }
        return b.append('}').toString();
    }

    /** The rows of a table in id order; profession is the function tree. */
    private List<Map<String, String>> rows(String table) {
        String source = table.equals("profession") ? "function" : table;
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : store.records("basic")) {
            if (source.equals(row.get("table"))) {
                Map<String, String> copy = new LinkedHashMap<>(row);
                copy.putIfAbsent("create_time", row.getOrDefault("edit_time", "0"));
                copy.putIfAbsent("edit_time", "0");
                out.add(copy);
            }
        }
        out.sort((a, b) -> Long.compare(num(a.get("id")), num(b.get("id"))));
        return out;
    }

    /** Rows edited after lastTime (a missing or unreadable time means all of them). */
    private static List<Map<String, String>> since(List<Map<String, String>> rows, String lastTime) {
        long t = num(lastTime);
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : rows) {
            if (num(row.get("edit_time")) > t) {
                out.add(row);
            }
        }
        return out;
    }

    private static long num(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String column(List<Map<String, String>> rows, String key) {
        List<String> v = new ArrayList<>();
        for (Map<String, String> row : rows) {
            v.add(row.getOrDefault(key, ""));
        }
        return BlText.join(v);
    }

    /** BlJSON text for a reply read through HttpRequest.sendGet and BlJSON(String) (see the class comment). */
    private static Reply sendGetReply(Map<String, String> out) {
        return Reply.text(200, BlText.encode(out) + "\n\n");
    }
}
