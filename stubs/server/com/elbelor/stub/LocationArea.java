// Stand-in for the app's own server (not the real one): the "location" area of the ElbelorPlugin.
package com.elbelor.stub;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * POST/GET /plugins/ElbelorPlugin/location, one method per {@code type}, as location/BlLocationManager
 * sends them. saveLocationToWeb posts a BlJSON {@code jsonStr}; the readers take plain parameters
 * (username, date_str yyyy-MM-dd, users, time_zone: a time-zone id that sets where a day begins).
 * Fixes are the "location" records of the store (the columns saveLocationToWeb sends, time in ms).
 * Replies are BlJSON: result true with parallel "§" lists, or result false when there is nothing,
 * since the app reads every list by index and cannot take an empty one.
 */
final class LocationArea {
    /** Columns saveLocationToWeb sends, kept as they come. */
    static final String[] COLUMNS = {"username", "clock_in", "time", "provider", "location_type", "latitude",
            "longitude", "accuracy", "address", "country", "province", "city", "district", "street", "street_num",
            "city_code", "ad_code", "aoi_name", "building_id", "floor", "gps_status"};
    /** Reply lists of the point readers, with the column each is taken from. */
    static final String[][] POINT_LISTS = {{"usernames", "username"}, {"times", "time"}, {"providers", "provider"},
            {"lats", "latitude"}, {"lons", "longitude"}, {"addrs", "address"}, {"countrys", "country"},
            {"provinces", "province"}, {"citys", "city"}};

    private final Store store;

    LocationArea(Store store) {
        this.store = store;
    }

    Reply handle(Req r) {
        String type = r.param("type");
        if (type == null) {
            return Reply.notFound("location: no type");
        }
        switch (type) {
            case "saveLocationToWeb":
                return saveLocationToWeb(r);
            case "getUserOnDayTrail":
                return onDay(r, false);
            case "getUserOnDayClockIn":
                return onDay(r, true);
            case "getUserAllTrails":
                return allDays(r, false);
            case "getUserAllClockIns":
                return allDays(r, true);
            case "getAllUserLastDayTrail":
                return allUserLastDayTrail(r);
            default:
                return Reply.notFound("location: unknown type " + type);
        }
    }

    /** Stores one fix of a known user (clock_in 1 marks a clock-in); result true, false for an unknown user or no time. */
    private Reply saveLocationToWeb(Req r) {
        Map<String, String> in = BlText.decode(r.param("jsonStr"));
        String username = BlText.str(in, "username");
        String time = BlText.str(in, "time");
        if (store.user(username) == null || time == null || !time.matches("\\d+")) {
            return result(false);
        }
        Map<String, String> rec = new LinkedHashMap<>();
        for (String c : COLUMNS) {
            String v = BlText.str(in, c);
            rec.put(c, v == null ? "" : v);
        }
        if (!"1".equals(rec.get("clock_in"))) {
            rec.put("clock_in", "0");
        }
        String id = Long.toString(store.nextId("location"));
        rec.put("id", id);
        rec.put("location_id", id);
        store.records("location").add(rec);
        return result(true);
    }

    /** A user's fixes (or clock-ins) on one day of the given time zone, oldest first. */
    private Reply onDay(Req r, boolean clockIns) {
        ZoneId zone = zone(r.param("time_zone"));
        LocalDate day;
        try {
            day = LocalDate.parse(r.param("date_str"));
        } catch (Exception e) {
            return result(false);
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> l : of(r.param("username"), clockIns)) {
            if (day(l, zone).equals(day)) {
                rows.add(l);
            }
        }
        return points(rows);
    }

    /**
     * The days a user has fixes on (the first fix of each day), or every clock-in: usernames and
     * times, for the app's date picker.
     */
    private Reply allDays(Req r, boolean clockIns) {
        ZoneId zone = zone(r.param("time_zone"));
        List<Map<String, String>> rows = new ArrayList<>();
        Set<LocalDate> days = new LinkedHashSet<>();
        for (Map<String, String> l : of(r.param("username"), clockIns)) {
            if (clockIns || days.add(day(l, zone))) {
                rows.add(l);
            }
        }
        if (rows.isEmpty()) {
            return result(false);
        }
        Map<String, String> out = new LinkedHashMap<>();
        out.put("result", "true");
        out.put("usernames", column(rows, "username"));
        out.put("times", column(rows, "time"));
        return Reply.bl(out);
    }

    /**
     * The newest fix of each user asked for: users "All" (everyone with a fix, honoured only for
     * role 10 or can_see_all_location 1; otherwise the asker alone) or a comma list.
     */
    private Reply allUserLastDayTrail(Req r) {
        String asker = r.param("username");
        String users = r.param("users") == null ? "" : r.param("users").trim();
        Set<String> wanted = new LinkedHashSet<>();
        boolean all = false;
        if (users.equals("All")) {
            Map<String, String> u = store.user(asker);
            all = u != null && ("10".equals(u.get("roleid")) || "1".equals(u.get("can_see_all_location")));
            if (!all) {
                wanted.add(asker);
            }
        } else if (!users.isEmpty()) {
            wanted.addAll(Arrays.asList(users.split(",")));
        }
        Map<String, Map<String, String>> last = new LinkedHashMap<>();
        for (Map<String, String> l : sorted(store.records("location"))) {
            if (all || wanted.contains(l.get("username"))) {
                last.put(l.get("username"), l);
            }
        }
        return points(new ArrayList<>(last.values()));
    }

    /** A user's fixes (only clock-ins when asked), oldest first. */
    private List<Map<String, String>> of(String username, boolean clockIns) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> l : sorted(store.records("location"))) {
            if (java.util.Objects.equals(l.get("username"), username) && (!clockIns || "1".equals(l.get("clock_in")))) {
                rows.add(l);
            }
        }
        return rows;
    }

    private static List<Map<String, String>> sorted(List<Map<String, String>> rows) {
        List<Map<String, String>> copy = new ArrayList<>(rows);
        copy.sort(Comparator.comparingLong(l -> Long.parseLong(l.get("time"))));
        return copy;
    }

    private static Reply points(List<Map<String, String>> rows) {
        if (rows.isEmpty()) {
            return result(false);
        }
        Map<String, String> out = new LinkedHashMap<>();
        out.put("result", "true");
        for (String[] list : POINT_LISTS) {
            out.put(list[0], column(rows, list[1]));
        }
        return Reply.bl(out);
    }

    private static LocalDate day(Map<String, String> l, ZoneId zone) {
        return Instant.ofEpochMilli(Long.parseLong(l.get("time"))).atZone(zone).toLocalDate();
    }

    private static ZoneId zone(String id) {
        try {
            return ZoneId.of(id);
        } catch (Exception e) {
            return ZoneId.of("UTC");
        }
    }

    private static String column(List<Map<String, String>> rows, String key) {
        List<String> v = new ArrayList<>();
        for (Map<String, String> l : rows) {
            v.add(l.getOrDefault(key, ""));
        }
        return BlText.join(v);
    }

    private static Reply result(boolean ok) {
        Map<String, String> out = new LinkedHashMap<>();
        out.put("result", Boolean.toString(ok));
        return Reply.bl(out);
    }
}
