package com.elbelor.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date text helpers. Story times are kept as "yyyyMMddHHmmss" digits, with a leading "-" for a
 * negative (astronomical) year, e.g. "-00440315083005".
 */
public class DateUtil {

    public static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static String now_yyyy_MM_dd_HH_mm_ss() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    /** Formats a millisecond time given as text. */
    public static String timeMillisToDateStr(String timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(timeMillis)));
    }

    /** An edit time in milliseconds, as text, shown as "yyyy/MM/dd HH:mm:ss". */
    public static String formatData(String timeMillis) {
        return timeMillisToDateStr(timeMillis, "yyyy/MM/dd HH:mm:ss");
    }

    /** The device's time zone id, e.g. "Asia/Shanghai". */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** A duration in milliseconds as "mm:ss", e.g. 65000 gives "01:05". */
    public static String secondToMinute(long duration) {
        long seconds = duration / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A story time shown as "yyyy-MM-dd HH:mm:ss", keeping the sign, e.g. "-0044-03-15 08:30:05". */
    public static String changeStoryTime(String storyTime) {
        String sign = storyTime.startsWith("-") ? "-" : "";
        String t = storyTime.substring(sign.length());
        return sign + t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + " "
                + t.substring(8, 10) + ":" + t.substring(10, 12) + ":" + t.substring(12, 14);
    }

    /**
     * The story time one second before the given one, so a story inserted there sorts right after
     * it in the newest-first story line.
     */
    public static String insertStoryTime(String storyTime) {
        boolean negative = storyTime.startsWith("-");
        String t = storyTime.substring(negative ? 1 : 0);
        int year = Integer.parseInt(t.substring(0, 4)) * (negative ? -1 : 1);

        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(Calendar.ERA, year > 0 ? GregorianCalendar.AD : GregorianCalendar.BC);
        c.set(year > 0 ? year : 1 - year, Integer.parseInt(t.substring(4, 6)) - 1, Integer.parseInt(t.substring(6, 8)),
                Integer.parseInt(t.substring(8, 10)), Integer.parseInt(t.substring(10, 12)), Integer.parseInt(t.substring(12, 14)));
        c.add(Calendar.SECOND, -1);

        int newYear = c.get(Calendar.YEAR);
        if (c.get(Calendar.ERA) == GregorianCalendar.BC) {
            newYear = 1 - newYear;
        }
        return (newYear < 0 ? "-" : "") + String.format(Locale.US, "%04d", Math.abs(newYear))
                + String.format(Locale.US, "%02d%02d%02d%02d%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }
}
