/*
 * Thin pass-throughs to android.util.Log with the same tag and text; i and info both log at info
 * level.
 */
package com.valtalio.device.util;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String text) {
        Log.d(tag, text);
    }

    public static void i(String tag, String text) {
        Log.i(tag, text);
    }

    public static void v(String tag, String text) {
        Log.v(tag, text);
    }

    public static void info(String tag, String text) {
        Log.i(tag, text);
    }

    public static void error(String tag, String text) {
        Log.e(tag, text);
    }
}
