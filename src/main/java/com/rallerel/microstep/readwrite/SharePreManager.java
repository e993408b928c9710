/*
 * Keeps one SharedPreferences file named "microstep" in a static field and wraps its typed getters
 * and setters. Setters use apply, so the next get sees the new value at once while the disk write
 * runs in the background. Until init has run, every call dereferences a null field.
 */
package com.rallerel.microstep.readwrite;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's preferences. init must run before any other call.
 */
public class SharePreManager {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("microstep", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public static void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
