// Stand-in for the app's own server (not the real one): the "story" area of the ElbelorPlugin.
package com.elbelor.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GET/POST /plugins/ElbelorPlugin/story, one method per {@code type}, BlJSON replies. Stories are
 * the "story" records of the store: id (the app's story_id), username, content, story_time
 * ("yyyyMMddHHmmss", "-" first for years before 0), photos (stored paths joined by ","),
 * create_time and edit_time (milliseconds). Stories are written by the app's photo upload
 * ({@code fileupload} with {@code type=photo}, {@link FileuploadArea}), which stores the files too.
 */
final class StoryArea {
    private final Store store;

    StoryArea(Store store) {
        this.store = store;
    }

    Reply handle(Req r) {
        String type = r.param("type");
        if (type == null) {
            return Reply.notFound("story: no type");
        }
        switch (type) {
            case "getStorysFromWeb":
                return getStorysFromWeb(r);
            case "delStoryFromWeb":
                return delStoryFromWeb(r);
            default:
                return Reply.notFound("story: unknown type " + type);
        }
    }

    /**
     * Parameter username. result true with the user's stories as parallel columns joined by "§"
     * (story_ids, contents, photos, story_times, create_times, edit_times), newest story time first;
     * result "no" when the user has none (the app then clears its copy).
     */
    private Reply getStorysFromWeb(Req r) {
        String username = r.param("username");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> s : store.records("story")) {
            if (username != null && username.equals(s.get("username"))) {
                rows.add(s);
            }
        }
        Map<String, String> out = new LinkedHashMap<>();
        if (rows.isEmpty()) {
            out.put("result", "no");
            return Reply.bl(out);
        }
        rows.sort((a, b) -> Long.compare(Long.parseLong(b.get("story_time")), Long.parseLong(a.get("story_time"))));
        out.put("result", "true");
        String[][] cols = {{"story_ids", "id"}, {"contents", "content"}, {"photos", "photos"},
                {"story_times", "story_time"}, {"create_times", "create_time"}, {"edit_times", "edit_time"}};
        for (String[] c : cols) {
            List<String> v = new ArrayList<>();
            for (Map<String, String> s : rows) {
                v.add(s.getOrDefault(c[1], ""));
            }
            out.put(c[0], BlText.join(v));
        }
        return Reply.bl(out);
    }

    /** jsonStr {story_id, username}. result true when the story was the user's and is gone; false otherwise. */
    private Reply delStoryFromWeb(Req r) {
        Map<String, String> in = BlText.decode(r.param("jsonStr"));
        Map<String, String> s = find(BlText.str(in, "story_id"));
        boolean ok = s != null && s.get("username").equals(BlText.str(in, "username"));
        if (ok) {
            store.records("story").remove(s);
        }
        return result(ok);
    }

    private Map<String, String> find(String id) {
        for (Map<String, String> s : store.records("story")) {
            if (id != null && id.equals(s.get("id"))) {
                return s;
            }
        }
        return null;
    }

    private static Reply result(boolean ok) {
        Map<String, String> out = new LinkedHashMap<>();
        out.put("result", Boolean.toString(ok));
        return Reply.bl(out);
    }
}
