// Stand-in for the app's own server (not the real one): the "tiktok" area of the ElbelorPlugin (short videos).
package com.elbelor.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GET/POST /plugins/ElbelorPlugin/tiktok, one method per {@code type} (TikTokManager). Works are the
 * "tiktok" records (id, username, title, video_type, hide: 0 public, 1 private, 2 friends only,
 * img_path and video_path as /images/tiktok/... paths that the app puts after http://&lt;app host&gt;,
 * play/comment/share counts, create_time), made by fileupload type=tiktok ({@link FileuploadArea});
 * a work without its video yet is not listed. Likes and collects are "tiktok_like" and
 * "tiktok_collect" records (tiktok_id, username) and are counted from them. The lists are JSON
 * (fastjson and Gson read them), the answers to changes BlJSON.
 */
final class TiktokArea {
    /** Works per page of the feed. */
    static final int PAGE_SIZE = 10;

    private final Store store;

    TiktokArea(Store store) {
        this.store = store;
    }

    Reply handle(Req r) {
        String type = r.param("type");
        if (type == null) {
            return Reply.notFound("tiktok: no type");
        }
        switch (type) {
            case "getUserTikToks":
                return userTikToks(r);
            case "getPageTikToks":
                return pageTikToks(r);
            case "editTikTok":
                return editTikTok(r);
            case "setLike":
                return toggle(r, "tiktok_like", "like_user", "isLike", "like_count");
            case "setCollect":
                return toggle(r, "tiktok_collect", "collect_user", "isCollect", "collect_count");
            default:
                return Reply.notFound("tiktok: unknown type " + type);
        }
    }

    /**
     * username, isSelf: JSON {userWorks, likeCount (likes on the user's works), followCount and
     * followersCount (the user's friend records each way)}. Others see only the public works.
     */
    private Reply userTikToks(Req r) {
        String username = r.param("username");
        boolean self = "1".equals(r.param("isSelf"));
        List<Map<String, String>> works = new ArrayList<>();
        int likes = 0;
        for (Map<String, String> w : works()) {
            if (w.get("username").equals(username) && (self || "0".equals(w.get("hide")))) {
                works.add(w);
                likes += count("tiktok_like", w.get("id"), null);
            }
        }
        int follow = 0;
        int followers = 0;
        for (Map<String, String> f : store.records("friend")) {
            follow += f.get("username").equals(username) ? 1 : 0;
            followers += f.get("friend").equals(username) ? 1 : 0;
        }
        return Reply.json("{\"userWorks\":" + json(works, self ? username : null) + ",\"likeCount\":" + likes
                + ",\"followCount\":" + follow + ",\"followersCount\":" + followers + "}");
    }

    /**
     * username, page (from 1): JSON {success, data: the works the user may see, newest first,
     * PAGE_SIZE a page; currentPage, totalPages, totalCount}. A page past the end has no data.
     */
    private Reply pageTikToks(Req r) {
        String viewer = r.param("username");
        int page = Math.max(1, intOf(r.param("page")));
        List<Map<String, String>> seen = new ArrayList<>();
        for (Map<String, String> w : works()) {
            if (maySee(viewer, w)) {
                seen.add(w);
            }
        }
        int from = Math.min(seen.size(), (page - 1) * PAGE_SIZE);
        List<Map<String, String>> data = seen.subList(from, Math.min(seen.size(), from + PAGE_SIZE));
        int pages = (seen.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        return Reply.json("{\"success\":true,\"data\":" + json(data, viewer) + ",\"currentPage\":" + page
                + ",\"totalPages\":" + pages + ",\"totalCount\":" + seen.size() + "}");
    }

    /** jsonStr {tiktok_id, title, video_type, hide}: stores them; result and the stored values, false for no such work. */
    private Reply editTikTok(Req r) {
        Map<String, String> in = BlText.decode(r.param("jsonStr"));
        Map<String, String> w = work(BlText.str(in, "tiktok_id"));
        Map<String, String> out = new LinkedHashMap<>();
        if (w == null) {
            out.put("result", "false");
            return Reply.bl(out);
        }
        for (String k : new String[]{"title", "video_type"}) {
            if (BlText.str(in, k) != null) {
                w.put(k, BlText.str(in, k));
            }
        }
        String hide = BlText.str(in, "hide");
        if (hide != null && hide.matches("[012]")) {
            w.put("hide", hide);
        }
        out.put("result", "true");
        out.put("tiktok_id", w.get("id"));
        out.put("title", w.get("title"));
        out.put("video_type", w.get("video_type"));
        out.put("hide", w.get("hide"));
        return Reply.bl(out);
    }

    /**
     * setLike / setCollect, jsonStr {tiktok_id, position, the user, isLike or isCollect 1/0}: adds or
     * removes the user's record; result, tiktok_id, position, the flag and the new count.
     */
    private Reply toggle(Req r, String kind, String userKey, String flag, String countKey) {
        Map<String, String> in = BlText.decode(r.param("jsonStr"));
        Map<String, String> w = work(BlText.str(in, "tiktok_id"));
        String user = BlText.str(in, userKey);
        String on = BlText.str(in, flag);
        Map<String, String> out = new LinkedHashMap<>();
        if (w == null || user == null || user.isEmpty() || !("1".equals(on) || "0".equals(on))) {
            out.put("result", "false");
            return Reply.bl(out);
        }
        store.records(kind).removeIf(x -> x.get("tiktok_id").equals(w.get("id")) && x.get("username").equals(user));
        if ("1".equals(on)) {
            Map<String, String> rec = new LinkedHashMap<>();
            rec.put("id", Long.toString(store.nextId(kind)));
            rec.put("tiktok_id", w.get("id"));
            rec.put("username", user);
            rec.put("create_time", Long.toString(System.currentTimeMillis()));
            store.records(kind).add(rec);
        }
        out.put("result", "true");
        out.put("tiktok_id", w.get("id"));
        out.put("position", Integer.toString(intOf(BlText.str(in, "position"))));
        out.put(flag, on);
        out.put(countKey, Integer.toString(count(kind, w.get("id"), null)));
        return Reply.bl(out);
    }

    /** Works that have their video, newest first. */
    private List<Map<String, String>> works() {
        List<Map<String, String>> all = new ArrayList<>();
        for (Map<String, String> w : store.records("tiktok")) {
            if (!w.getOrDefault("video_path", "").isEmpty()) {
                all.add(w);
            }
        }
        all.sort(Comparator.comparingLong((Map<String, String> w) -> longOf(w.get("create_time")))
                .thenComparingLong(w -> longOf(w.get("id"))).reversed());
        return all;
    }

    private Map<String, String> work(String id) {
        for (Map<String, String> w : store.records("tiktok")) {
            if (w.get("id").equals(id)) {
                return w;
            }
        }
        return null;
    }

    /** Own works always; others' when public, or friends-only and the owner has the viewer as a friend. */
    private boolean maySee(String viewer, Map<String, String> w) {
        String owner = w.get("username");
        String hide = w.getOrDefault("hide", "0");
        if (owner.equals(viewer) || hide.equals("0")) {
            return true;
        }
        if (hide.equals("2")) {
            for (Map<String, String> f : store.records("friend")) {
                if (f.get("username").equals(owner) && f.get("friend").equals(viewer)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Records of a kind for a work, of one user when user is not null. */
    private int count(String kind, String tiktokId, String user) {
        int n = 0;
        for (Map<String, String> x : store.records(kind)) {
            if (x.get("tiktok_id").equals(tiktokId) && (user == null || user.equals(x.get("username")))) {
                n++;
            }
        }
        return n;
    }

    /** The works as a JSON array of the app's TiktokBean fields; isLike/isCollect for the viewer (0 when null). */
    private String json(List<Map<String, String>> works, String viewer) {
        StringBuilder b = new StringBuilder("[");
        for (Map<String, String> w : works) {
            if (b.length() > 1) {
                b.append(',');
            }
            String id = w.get("id");
            b.append("{\"id\":").append(intOf(id));
            for (String k : new String[]{"username", "video_type", "title", "img_path", "video_path"}) {
                b.append(",\"").append(k).append("\":").append(Reply.quote(w.getOrDefault(k, "")));
            }
            b.append(",\"hide\":").append(intOf(w.get("hide")));
            b.append(",\"type\":").append(intOf(w.get("type")));
            b.append(",\"isLike\":").append(viewer == null ? 0 : count("tiktok_like", id, viewer));
            b.append(",\"isCollect\":").append(viewer == null ? 0 : count("tiktok_collect", id, viewer));
            b.append(",\"like_count\":").append(count("tiktok_like", id, null));
            b.append(",\"collect_count\":").append(count("tiktok_collect", id, null));
            for (String k : new String[]{"play_count", "comment_count", "share_count"}) {
                b.append(",\"").append(k).append("\":").append(intOf(w.get(k)));
            }
            b.append(",\"create_time\":").append(longOf(w.get("create_time"))).append('}');
        }
        return b.append(']').toString();
    }

    private static int intOf(String v) {
        return v != null && v.matches("-?\\d{1,9}") ? Integer.parseInt(v) : 0;
    }

    private static long longOf(String v) {
        return v != null && v.matches("-?\\d{1,18}") ? Long.parseLong(v) : 0;
    }
}
