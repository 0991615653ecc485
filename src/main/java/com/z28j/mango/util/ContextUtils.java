/*
 * Applies a chosen locale to contexts and resources. wrapContext gives a copy of a context whose
 * configuration carries the locale. setLocale changes the JVM default locale and updates the given
 * resources and the app resources in place. The static fields are set elsewhere. setLocale reaches
 * the app resources only after appResources has been assigned.
 */
package com.z28j.mango.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Locale override of the app and its activities: attachBaseContext wraps each base context in the
 * chosen locale, and setLocale switches the running app to another one.
 */
public class ContextUtils {
    /**
     * The application's own base context and its resources, kept from before the locale wrapper.
     */
    public static Context contextHelper;
    /**
     * This stays null until assigned; while it is null, setLocale updates only the resources of
     * the context it is passed.
     */
    public static Resources appResources;

    public static Context createHelper(Context base) {
        // The context is returned unchanged.
        return base;
    }

    /**
     * A null locale leaves the context as it is.
     */
    public static Context wrapContext(Context base, Locale locale) {
        if (locale == null) {
            return base;
        }
        // The configuration is copied, so the base context's own configuration is not changed.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Updates the given context's resources and the app's own, for texts read before the restart
     * that attaches the new locale everywhere.
     */
    public static void setLocale(Context context, Locale locale) {
        // The JVM default changes too, so formatting that uses Locale.getDefault() follows the new
        // locale.
        Locale.setDefault(locale);
        update(context.getResources(), locale);
        if (appResources != null) {
            update(appResources, locale);
        }
    }

    private static void update(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        // updateConfiguration changes these Resources in place, so every holder of this object
        // sees the new locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
