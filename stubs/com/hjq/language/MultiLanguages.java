// Stand-in for the MultiLanguages library: stores the app language and applies it to the app's resources.
package com.hjq.language;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;

import java.util.Locale;

/**
 * Stand-in for the MultiLanguages library: stores the app language and applies it to the app's
 * and every new activity's resources.
 */
public final class MultiLanguages {

    private static final String KEY = "language";

    /** Applies the stored language now and to each activity as it is created */
    public static void init(Application application) {
        if (prefs(application).contains(KEY)) apply(application, getAppLanguage());
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (prefs(activity).contains(KEY)) apply(activity, getAppLanguage());
            }

            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }

    /** The stored language, else the system's */
    public static Locale getAppLanguage() {
        String tag = prefs(Utils.getApp()).getString(KEY, null);
        return tag != null ? Locale.forLanguageTag(tag) : Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /** Stores the language and applies it to the context and the application */
    public static void setAppLanguage(Context context, Locale locale) {
        prefs(context).edit().putString(KEY, locale.toLanguageTag()).apply();
        apply(context, locale);
        apply(context.getApplicationContext(), locale);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("multi_languages", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("deprecation")
    private static void apply(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
