package com.elbelor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.elbelor.Const.BolaawApplication;

import org.greenrobot.eventbus.EventBus;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Session values kept in SharedPreferences, server addresses and small text helpers. String
 * getters return "" when nothing is stored.
 */
public class Utils {

    private static final String PREFS = "session";
    private static final String AREA_CODE = "areaCode";

    private static Utils instance;

    public static Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    public static Context getContext() {
        return BolaawApplication.getContext();
    }

    /**
     * The first call lays out the data files no code creates: the "areaCode" SQLite asset is
     * copied to files/areaCode when that file is missing.
     */
    public static Resources getResources() {
        File areaCode = new File(getContext().getFilesDir(), AREA_CODE);
        if (!areaCode.exists()) {
            try (InputStream in = getContext().getAssets().open(AREA_CODE);
                 OutputStream out = new FileOutputStream(areaCode)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
                areaCode.delete();
            }
        }
        return getContext().getResources();
    }

    public static String getString(int id) {
        return getContext().getString(id);
    }

    public static String getPackegeName() {
        return getContext().getPackageName();
    }

    /** Time the app was first installed, in milliseconds; 0 when unknown. */
    public static long getIntallTime() {
        try {
            return getContext().getPackageManager().getPackageInfo(getPackegeName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getExtPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public String getFilesPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /********** session *************/

    private static SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String getStr(String key) {
        return prefs().getString(key, "");
    }

    private static void putStr(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getUsername() {
        return getStr("username");
    }

    public static void setUsername(String username) {
        putStr("username", username);
    }

    public static String getPassword() {
        return getStr("password");
    }

    public static void setPassword(String password) {
        putStr("password", password);
    }

    /** The account as typed at login, without the zone. */
    public static String getMobile() {
        return getStr("mobile");
    }

    public static String getZone() {
        return prefs().getString("zone", "+86");
    }

    public static String getCountry() {
        return getStr("country");
    }

    public static void setCountry(String country) {
        putStr("country", country);
    }

    public static String getServerHost() {
        return getStr("serverHost");
    }

    public static void setServerHost(String host) {
        putStr("serverHost", host);
    }

    public static boolean getIsLogined() {
        return prefs().getBoolean("isLogined", false);
    }

    public static void setIsLogined(boolean isLogined) {
        prefs().edit().putBoolean("isLogined", isLogined).apply();
    }

    public static String getDbName() {
        return getStr("dbName");
    }

    public static void setDbName(String dbName) {
        putStr("dbName", dbName);
    }

    /** Stores the session after a successful login; the local database is named after the user. */
    public static void setLoginedData(String username, String zone, String account, String password) {
        prefs().edit()
                .putString("username", username)
                .putString("zone", zone)
                .putString("mobile", account)
                .putString("password", password)
                .putString("dbName", username)
                .putBoolean("isLogined", true)
                .apply();
    }

    /** Ends the session. Zone and account stay, so the login screen is prefilled. */
    public static void setLogoutedData() {
        prefs().edit()
                .putBoolean("isLogined", false)
                .putString("password", "")
                .apply();
    }

    public static void setLastMsgID(String msgID) {
        putStr("lastMsgID_" + getUsername(), msgID);
    }

    /** Start time of the next missing-message check for the current user; 0 when never set. */
    public static long getMsgBeginCheckTime() {
        return prefs().getLong("msgBeginCheckTime_" + getUsername(), 0);
    }

    public static void setMsgBeginCheckTime(long time) {
        prefs().edit().putLong("msgBeginCheckTime_" + getUsername(), time).apply();
    }

    /** XMPP resource of this install, made once and kept. */
    public static Resourcepart getBlResource() throws XmppStringprepException {
        String resource = getStr("resource");
        if (resource.isEmpty()) {
            resource = "Elbelor-" + UUID.randomUUID().toString().substring(0, 8);
            putStr("resource", resource);
        }
        return Resourcepart.from(resource);
    }

    /********** server *************/

    public static String getServerUrl() {
        return "http://" + getServerHost();
    }

    public static String getServerPluginUrl() {
        return getServerUrl() + ":9090/plugins/ElbelorPlugin/";
    }

    /** No trailing slash: stored image paths start with "/", e.g. "/photo/a.jpg". */
    public static String getServerImagesUrl() {
        return getServerUrl() + "/images";
    }

    /********** helpers *************/

    /** Ids of local that are no longer in all (the server's list). */
    public static List<String> getDeletedID(List<String> local, List<String> all) {
        List<String> deleted = new ArrayList<>();
        for (String id : local) {
            if (!all.contains(id)) {
                deleted.add(id);
            }
        }
        return deleted;
    }

    public static List<String> getDeletedID(List<String> local, String[] all) {
        return getDeletedID(local, Arrays.asList(all));
    }

    /** Appends item to a comma-separated list, e.g. ("a", "b") gives "a,b" and ("", "b") gives "b". */
    public static String addToSQL(String set, String item) {
        if (set == null || set.isEmpty()) {
            return item;
        }
        return set + "," + item;
    }

    public static String[] ListToArr(List<String> list) {
        return list.toArray(new String[0]);
    }

    public static String ListToString(List<String> list, String mark) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(mark);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** Removes tabs and carriage returns; null gives "". */
    public static String removeAllSpace(String str) {
        if (str == null) {
            return "";
        }
        return str.replaceAll("\t|\r", "");
    }

    /** Turns the two characters \n sent inside pushed jsonStr attributes back into line breaks. */
    public static String replaceEnter(String str) {
        return str.replace("\\n", "\n");
    }

    /** The first line of the content. */
    public static String getContentToTitle(String content) {
        String text = removeAllSpace(content);
        int i = text.indexOf("\n");
        return i >= 0 ? text.substring(0, i) : text;
    }

    public static String UrlEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    public static String dateFormat(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" with an astronomical, signed year of at least four digits: 1 BC is
     * "0000" and 2 BC is "-0001".
     */
    public static String longTimeToDateStr(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int year = c.get(Calendar.YEAR);
        if (c.get(Calendar.ERA) == GregorianCalendar.BC) {
            year = 1 - year;
        }
        return (year < 0 ? "-" : "") + String.format(Locale.US, "%04d", Math.abs(year))
                + new SimpleDateFormat("-MM-dd HH:mm:ss", Locale.US).format(c.getTime());
    }

    /** Counts of ten thousand and more in units of "w", e.g. 12345 gives "1.2w". */
    public static String getTikTokCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.US, "%.1fw", count / 10000f);
    }

    /** 2 for a center room, 1 for a group room, 0 for a one-to-one chat, read from the JID or name. */
    public static int getChatType(String name) {
        if (name.contains("center")) {
            return 2;
        }
        if (name.contains("group")) {
            return 1;
        }
        return 0;
    }

    public static void removeViewFormParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Keeps the subscriber registered on the default EventBus while the view is attached to a window. */
    public static void registerWhileAttached(View view, Object subscriber) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!EventBus.getDefault().isRegistered(subscriber)) {
                    EventBus.getDefault().register(subscriber);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(subscriber);
            }
        });
    }
}
