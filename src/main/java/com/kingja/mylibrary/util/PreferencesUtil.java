/*
 * Each put or get method looks up the same private preferences file through getPreferences and
 * then writes or reads one typed value. Writes go through apply(), so they return before the value
 * reaches disk.
 */
package com.kingja.mylibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's shared preferences file. A null context reads the default value and
 * writes nothing.
 */
public class PreferencesUtil {
    private static final String FILE_NAME = "mylibrary_preferences";

    private PreferencesUtil() {
    }

    private static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }
        // Both branches open the file named FILE_NAME in private mode. The application context is
        // used when it exists; otherwise the context passed in is used.
        return context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                : context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = getPreferences(context);
        if (sp != null) {
            // apply() changes the in-memory values at once and saves them in the background, so a
            // get right after this already sees the new value.
            sp.edit().putString(key, value).apply();
        }
    }

    /**
     * Returns "" when the key is missing.
     */
    public static String getString(Context context, String key) {
        SharedPreferences sp = getPreferences(context);
        // A null context also gives "", so a caller cannot tell a missing key from a missing
        // context.
        return sp == null ? "" : sp.getString(key, "");
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = getPreferences(context);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = getPreferences(context);
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences sp = getPreferences(context);
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds a value of another type, such
     * as one stored by putString.
     */
    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences sp = getPreferences(context);
        return sp == null ? defValue : sp.getInt(key, defValue);
    }
}
