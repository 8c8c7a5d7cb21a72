// Stand-in for the app's own server (not the real one): the "happy" area of the ElbelorPlugin.
package com.elbelor.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POST/GET /plugins/ElbelorPlugin/happy, one method per {@code type}, BlJSON replies. A user's
 * six-plate split (weights in percent, total 100) is one "happy_base" record; each scoring is a
 * "happy_value" record (the six scores, meaning, efficiency and value). Both have id, username,
 * person, family, friend, help, money, hobby, create_time and edit_time (milliseconds).
 */
final class HappyArea {
    static final String[] PLATES = {"person", "family", "friend", "help", "money", "hobby"};

    private final Store store;
    private long lastTime;

    HappyArea(Store store) {
        this.store = store;
    }

    Reply handle(Req r) {
        String type = r.param("type");
        if (type == null) {
            return Reply.notFound("happy: no type");
        }
        switch (type) {
            case "save":
                return save(r);
            case "getHappyBaseFromWeb":
                return changes(r, "happy_base", "hb_ids", PLATES);
            case "getHappyItemsFromWeb":
                String[] cols = new String[PLATES.length + 3];
                System.arraycopy(PLATES, 0, cols, 0, PLATES.length);
                cols[PLATES.length] = "value";
                cols[PLATES.length + 1] = "meaning";
                cols[PLATES.length + 2] = "efficiency";
                return changes(r, "happy_value", "hv_ids", cols);
            default:
                return Reply.notFound("happy: unknown type " + type);
        }
    }

    /**
     * jsonStr {username, hb_person..hb_hobby (weights), hv_person..hv_hobby (scores), hv_meaning,
     * hv_efficiency}. Weights and scores are whole numbers from 0 to 100 and the weights total 100;
     * meaning and efficiency may be missing (stored as 0). Keeps the weights as the user's base
     * (one record per user), stores a new value record whose value is the weighted score
     * sum(weight * score) / 100, rounded, and answers result true with hb_id, hv_id, hv_value,
     * create_time and edit_time; result false for an unknown user or values out of these rules.
     */
    private Reply save(Req r) {
        Map<String, String> in = BlText.decode(r.param("jsonStr"));
        String username = BlText.str(in, "username");
        Map<String, String> out = new LinkedHashMap<>();
        out.put("result", "false");
        if (store.user(username) == null) {
            return Reply.bl(out);
        }
        int[] weight = new int[PLATES.length];
        int[] score = new int[PLATES.length];
        int total = 0;
        long sum = 0;
        for (int i = 0; i < PLATES.length; i++) {
            weight[i] = percent(BlText.str(in, "hb_" + PLATES[i]));
            score[i] = percent(BlText.str(in, "hv_" + PLATES[i]));
            if (weight[i] < 0 || score[i] < 0) {
                return Reply.bl(out);
            }
            total += weight[i];
            sum += (long) weight[i] * score[i];
        }
        String meaning = BlText.str(in, "hv_meaning");
        String efficiency = BlText.str(in, "hv_efficiency");
        int m = meaning == null ? 0 : percent(meaning);
        int e = efficiency == null ? 0 : percent(efficiency);
        if (total != 100 || m < 0 || e < 0) {
            return Reply.bl(out);
        }
        String time = now();
        Map<String, String> base = null;
        for (Map<String, String> b : store.records("happy_base")) {
            if (username.equals(b.get("username"))) {
                base = b;
            }
        }
        if (base == null) {
            base = new LinkedHashMap<>();
            base.put("id", Long.toString(store.nextId("happy_base")));
            base.put("username", username);
            base.put("create_time", time);
            store.records("happy_base").add(base);
        }
        Map<String, String> value = new LinkedHashMap<>();
        value.put("id", Long.toString(store.nextId("happy_value")));
        value.put("username", username);
        for (int i = 0; i < PLATES.length; i++) {
            base.put(PLATES[i], Integer.toString(weight[i]));
            value.put(PLATES[i], Integer.toString(score[i]));
        }
        value.put("value", Long.toString(Math.round(sum / 100.0)));
        value.put("meaning", Integer.toString(m));
        value.put("efficiency", Integer.toString(e));
        value.put("create_time", time);
        value.put("edit_time", time);
        base.put("edit_time", time);
        store.records("happy_value").add(value);

        out.put("result", "true");
        out.put("hb_id", base.get("id"));
        out.put("hv_id", value.get("id"));
        out.put("hv_value", value.get("value"));
        out.put("create_time", time);
        out.put("edit_time", time);
        return Reply.bl(out);
    }

    /**
     * Parameters username and last_time. result no when the user has no record of the kind; else
     * result true, the records edited after last_time as parallel lists (the ids under idsKey, each
     * column under its name plus "s", create_times, edit_times; left out when there is none) and
     * all_ids, every id the server holds.
     */
    private Reply changes(Req r, String kind, String idsKey, String[] cols) {
        String username = r.param("username");
        long last = AboArea.number(r.param("last_time"));
        List<Map<String, String>> changed = new ArrayList<>();
        List<Map<String, String>> all = new ArrayList<>();
        for (Map<String, String> rec : store.records(kind)) {
            if (username != null && username.equals(rec.get("username"))) {
                all.add(rec);
                if (AboArea.number(rec.get("edit_time")) > last) {
                    changed.add(rec);
                }
            }
        }
        String[][] lists = new String[cols.length + 3][];
        lists[0] = new String[]{idsKey, "id"};
        for (int i = 0; i < cols.length; i++) {
            lists[i + 1] = new String[]{cols[i] + "s", cols[i]};
        }
        lists[cols.length + 1] = new String[]{"create_times", "create_time"};
        lists[cols.length + 2] = new String[]{"edit_times", "edit_time"};
        // numbers as stored; a missing one as 0 (the app draws every column as a number)
        return Reply.bl(BlText.changes(all, changed, lists, "0"));
    }

    /** A whole number from 0 to 100, or -1. */
    private static int percent(String v) {
        if (v == null || !v.trim().matches("\\d{1,3}")) {
            return -1;
        }
        int n = Integer.parseInt(v.trim());
        return n <= 100 ? n : -1;
    }

    private String now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return Long.toString(lastTime);
    }
}
