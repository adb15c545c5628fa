/*
 * Opens SharedPreferences files by name through the App instance, in private mode. The static
 * methods read or write a single value at once. An instance from getInstance instead holds one
 * editor that collects puts, and nothing it collects is stored until apply. The instance's getters
 * read the stored file, not its pending puts.
 */
package com.valtalio.device.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtalio.device.App;

/**
 * @function: SharedPreferences by file name; an instance collects puts until apply()
 */
public class PrefsUtil {

    final SharedPreferences prefs;
    final SharedPreferences.Editor editor;

    PrefsUtil(String name) {
        this.prefs = prefs(name);
        // Each instance owns its own editor, so two instances on the same file batch their puts
        // separately.
        this.editor = prefs.edit();
    }

    static SharedPreferences prefs(String name) {
        return App.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PrefsUtil getInstance(String name) {
        return new PrefsUtil(name);
    }

    /**
     * A missing key reads as empty text, false, 0 or 0L, never null, so a caller cannot tell an
     * unset key from a stored default.
     */
    public static String getString(String name, String key) {
        return prefs(name).getString(key, "");
    }

    public static boolean getBoolean(String name, String key) {
        return prefs(name).getBoolean(key, false);
    }

    public static long getLong(String name, String key) {
        return prefs(name).getLong(key, 0L);
    }

    public static void putBoolean(String name, String key, boolean value) {
        // apply updates the in-memory values at once and writes the file later in the background.
        prefs(name).edit().putBoolean(key, value).apply();
    }

    public static void putLong(String name, String key, long value) {
        prefs(name).edit().putLong(key, value).apply();
    }

    /**
     * Written at once, before this returns.
     */
    public static void commitBoolean(String name, String key, boolean value) {
        prefs(name).edit().putBoolean(key, value).commit();
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public void apply() {
        editor.apply();
    }
}
