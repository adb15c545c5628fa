/*
 * Wraps three native calls from the library loaded when the class initializes. Each wrapper writes
 * the native String result to the debug log under tag "dev" and then returns it.
 */
package org.pelrevan;

import android.content.Context;
import android.util.Log;

public class OPEN {
    public static String changeIp(Context context, String username, String password, int nettype, int returnis) {
        String result = openchangeip(context, username, password, nettype, returnis);
        Log.d("dev", result);
        return result;
    }

    static {
        // Runs once, when the class is first used, so the native methods below are bound before
        // any wrapper calls them. If the library cannot be loaded, class initialization fails.
        System.loadLibrary("open");
    }

    /**
     * Public, so callers can also call the native method directly and skip the logging in the
     * wrapper.
     */
    public static native String openchangeip(Context context, String username, String password, int nettype, int returnis);

    public static String init(Context context) {
        String result = openinit(context);
        Log.d("dev", result);
        return result;
    }

    public static native String openinit(Context context);

    public static String close(Context context) {
        String result = opencloseip(context);
        Log.d("dev", result);
        return result;
    }

    public static native String opencloseip(Context context);
}
