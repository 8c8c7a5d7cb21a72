// Stand-in for the app's own server (not the real one): the "abo" area of the ElbelorPlugin.
package com.elbelor.stub;

import static com.elbelor.stub.Reply.quote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * POST/GET /plugins/ElbelorPlugin/abo, one method per {@code type}. The notes of the seven plates
 * are the "abo" records of the store (id = the app's item_id, plate, username, content, token,
 * come, author, create_time, edit_time in milliseconds). getAllAbosFromWeb answers a JSON array
 * (the app reads it with fastjson); the other types answer BlJSON.
 */
final class AboArea {
    static final Set<String> PLATES = new HashSet<>(Arrays.asList(
            "StoryNote", "Goal", "Strategy", "Abo12", "Results", "Todo", "Wisdom"));

    private final Store store;
    private long lastTime;

    AboArea(Store store) {
        this.store = store;
    }

    Reply handle(Req r) {
        String type = r.param("type");
        if (type == null) {
            return Reply.notFound("abo: no type");
        }
        switch (type) {
            case "save":
                return save(r);
            case "getAbosFromWeb":
                return getAbosFromWeb(r);
            case "getAllAbosFromWeb":
                return getAllAbosFromWeb(r);
            case "delAboFromWeb":
                return delete(r, BlText.str(BlText.decode(r.param("jsonStr")), "item_ids"));
            case "delAboFromWebForItemID":
                return delete(r, BlText.str(BlText.decode(r.param("jsonStr")), "item_id"));
            default:
                return Reply.notFound("abo: unknown type " + type);
        }
    }

    /**
     * jsonStr {plate, username, content, token, [come], [action Add|Edit, item_id, OtherChange,
     * edit_user]}. Edit changes the named note (refused when it is missing, or when OtherChange is
     * set and edit_user has neither role 10 nor can_change_other_abo). Add (or no action) stores a
     * new note, or changes the one already sent with the same token (a resend). A note saved with
     * OtherChange is pushed to its owner (PushABO_Edit). result true with item_id, create_time and
     * edit_time; result false otherwise.
     */
    private Reply save(Req r) {
        Map<String, String> in = BlText.decode(r.param("jsonStr"));
        String plate = BlText.str(in, "plate");
        String username = BlText.str(in, "username");
        String content = BlText.str(in, "content");
        if (plate == null || !PLATES.contains(plate) || store.user(username) == null || content == null) {
            return result(false);
        }
        Map<String, String> note = null;
        if ("Edit".equals(BlText.str(in, "action"))) {
            note = find(plate, BlText.str(in, "item_id"));
            if (note == null || !username.equals(note.get("username"))) {
                return result(false);
            }
            if (BlText.bool(in, "OtherChange") && !mayChangeOthers(BlText.str(in, "edit_user"))) {
                return result(false);
            }
        } else {
            String token = BlText.str(in, "token");
            for (Map<String, String> a : store.records("abo")) {
                if (token != null && !token.isEmpty() && token.equals(a.get("token"))
                        && plate.equals(a.get("plate")) && username.equals(a.get("username"))) {
                    note = a;
                }
            }
            if (note == null) {
                note = new LinkedHashMap<>();
                note.put("id", Long.toString(store.nextId("abo")));
                note.put("plate", plate);
                note.put("username", username);
                note.put("token", token == null ? "" : token);
                note.put("author", username);
                note.put("create_time", now());
                store.records("abo").add(note);
            }
        }
        note.put("content", content);
        if (plate.equals("Results") && BlText.str(in, "come") != null) {
            note.put("come", BlText.str(in, "come"));
        }
        note.put("edit_time", now());
        if (BlText.bool(in, "OtherChange")) {
            // the owner's app stores the change from a PushABO_Edit IQ (xmpp/PushMessageIQProvider)
            Map<String, String> edit = new LinkedHashMap<>();
            edit.put("plate", plate);
            edit.put("edit_user", BlText.str(in, "edit_user"));
            edit.put("item_id", note.get("id"));
            for (String k : new String[]{"username", "content", "create_time", "edit_time", "token"}) {
                edit.put(k, note.get(k));
            }
            Push.send(username, "PushABO_Edit", BlText.encode(edit));
        }
        Map<String, String> out = new LinkedHashMap<>();
        out.put("result", "true");
        out.put("item_id", note.get("id"));
        out.put("create_time", note.get("create_time"));
        out.put("edit_time", note.get("edit_time"));
        return Reply.bl(out);
    }

    /**
     * Parameters username, plate, last_time, allIDs. result no when the user has no note in the
     * plate; else result true, the notes edited after last_time or missing from allIDs as parallel
     * lists (item_ids, create_times, edit_times, contents, tokens, comes; left out when there is
     * none), and all_ids, every id the server holds.
     */
    private Reply getAbosFromWeb(Req r) {
        List<Map<String, String>> notes = notes(r.param("plate"), r.param("username"));
        long last = number(r.param("last_time"));
        Set<String> known = new HashSet<>(Arrays.asList((r.param("allIDs") == null ? "" : r.param("allIDs")).split(",")));
        List<Map<String, String>> changed = new ArrayList<>();
        for (Map<String, String> a : notes) {
            if (number(a.get("edit_time")) > last || !known.contains(a.get("id"))) {
                changed.add(a);
            }
        }
        return Reply.bl(BlText.changes(notes, changed, new String[][]{{"item_ids", "id"}, {"create_times", "create_time"},
                {"edit_times", "edit_time"}, {"contents", "content"}, {"tokens", "token"}, {"comes", "come"}}, ""));
    }

    /** Parameters username, plate, page (from 1), pageSize: that page of the notes as a JSON array of AboItem fields. */
    private Reply getAllAbosFromWeb(Req r) {
        List<Map<String, String>> notes = notes(r.param("plate"), r.param("username"));
        int size = (int) Math.max(1, number(r.param("pageSize")));
        int from = (int) Math.max(0, (number(r.param("page")) - 1) * size);
        StringBuilder b = new StringBuilder("[");
        for (int i = from; i < Math.min(notes.size(), from + size); i++) {
            Map<String, String> a = notes.get(i);
            if (i > from) {
                b.append(',');
            }
            b.append("{\"item_id\":").append(a.get("id"))
                    .append(",\"state\":0");
            for (String k : new String[]{"username", "content", "create_time", "edit_time", "token", "author", "come"}) {
                b.append(",\"").append(k).append("\":").append(quote(a.getOrDefault(k, "")));
            }
            b.append('}');
        }
        return Reply.json(b.append(']').toString());
    }

    /** jsonStr {plate, item_ids (comma-separated) or item_id}: removes those notes of the plate; result true. */
    private Reply delete(Req r, String ids) {
        String plate = BlText.str(BlText.decode(r.param("jsonStr")), "plate");
        if (plate == null || !PLATES.contains(plate) || ids == null) {
            return result(false);
        }
        Set<String> gone = new HashSet<>(Arrays.asList(ids.split(",")));
        store.records("abo").removeIf(a -> plate.equals(a.get("plate")) && gone.contains(a.get("id")));
        return result(true);
    }

    private List<Map<String, String>> notes(String plate, String username) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> a : store.records("abo")) {
            if (plate != null && plate.equals(a.get("plate")) && username != null && username.equals(a.get("username"))) {
                out.add(a);
            }
        }
        out.sort((x, y) -> Long.compare(number(x.get("id")), number(y.get("id"))));
        return out;
    }

    private Map<String, String> find(String plate, String id) {
        for (Map<String, String> a : store.records("abo")) {
            if (plate.equals(a.get("plate")) && id != null && id.equals(a.get("id"))) {
                return a;
            }
        }
        return null;
    }

    private boolean mayChangeOthers(String editor) {
        Map<String, String> u = store.user(editor);
        return u != null && ("10".equals(u.get("roleid")) || "1".equals(u.get("can_change_other_abo")));
    }

    /** Milliseconds, never twice the same, so that "edited after last_time" tells every change apart. */
    private String now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return Long.toString(lastTime);
    }

    private static Reply result(boolean ok) {
        Map<String, String> out = new LinkedHashMap<>();
        out.put("result", Boolean.toString(ok));
        return Reply.bl(out);
    }

    static long number(String v) {
        try {
            return v == null ? 0 : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
