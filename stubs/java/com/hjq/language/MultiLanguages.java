// Stand-in for com.hjq.language.MultiLanguages (the MultiLanguages library, not served here):
// keeps the language the user picked in SharedPreferences and applies it to contexts.
package com.hjq.language;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

public final class MultiLanguages {

    private static final String PREFS = "multi_languages";
    private static final String KEY_TAG = "app_language_tag";

    private static Application sApplication;

    private MultiLanguages() {
    }

    /** Applies the chosen language to the application's resources, now and after configuration changes. */
    public static void init(Application application) {
        sApplication = application;
        if (!isSystemLanguage(application)) {
            applyToResources(application.getResources(), getAppLanguage(application));
        }
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                if (!isSystemLanguage(application)) {
                    applyToResources(application.getResources(), getAppLanguage(application));
                }
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    /**
     * For attachBaseContext: a context whose configuration uses the chosen language. With no
     * choice stored, the base context is returned as is and follows the system locale.
     */
    public static Context attach(Context base) {
        if (base == null || isSystemLanguage(base)) {
            return base;
        }
        Locale locale = getAppLanguage(base);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        if (locale.equals(firstLocale(config))) {
            return base;
        }
        setLocale(config, locale);
        return base.createConfigurationContext(config);
    }

    /** The chosen language, or the system's when none is chosen. */
    public static Locale getAppLanguage(Context context) {
        String tag = prefs(context).getString(KEY_TAG, null);
        if (TextUtils.isEmpty(tag)) {
            Locale locale = firstLocale(Resources.getSystem().getConfiguration());
            return locale != null ? locale : Locale.getDefault();
        }
        return Locale.forLanguageTag(tag);
    }

    /** Stores the language and applies it to the application; returns whether it changed. */
    public static boolean setAppLanguage(Context context, Locale locale) {
        boolean changed = !locale.equals(getAppLanguage(context)) || isSystemLanguage(context);
        prefs(context).edit().putString(KEY_TAG, locale.toLanguageTag()).commit();
        applyToResources(appContext(context).getResources(), locale);
        return changed;
    }

    private static boolean isSystemLanguage(Context context) {
        return TextUtils.isEmpty(prefs(context).getString(KEY_TAG, null));
    }

    private static SharedPreferences prefs(Context context) {
        return appContext(context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Context appContext(Context context) {
        if (sApplication != null) {
            return sApplication;
        }
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    private static Locale firstLocale(Configuration config) {
        LocaleList list = config.getLocales();
        return list.isEmpty() ? null : list.get(0);
    }

    private static void setLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
        config.setLocales(new LocaleList(locale));
    }

    @SuppressWarnings("deprecation")
    private static void applyToResources(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        if (locale.equals(firstLocale(config))) {
            return;
        }
        setLocale(config, locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
