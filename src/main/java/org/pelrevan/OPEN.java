package org.pelrevan;

import android.content.Context;
import android.util.Log;

public class OPEN {
    public static String changeIp(Context context, String HOST, String PACKAGE_NAME, int nettype, int returnis) {
        String asbc = openchangeip(context, HOST, PACKAGE_NAME, nettype, returnis);
        // Each native result is logged under tag "dev" before being returned unchanged.
        Log.d("dev", asbc);
        return asbc;
    }

    static {
        // Runs once when the class is first used; each native method fails with
        // UnsatisfiedLinkError if the "open" library cannot load.
        System.loadLibrary("open");
    }

    public static native String openchangeip(Context context, String HOST, String PACKAGE_NAME, int nettype, int returnis);

    public static String init(Context context) {
        String asbc = openinit(context);
        Log.d("dev", asbc);
        return asbc;
    }

    public static native String openinit(Context context);

    public static String close(Context context) {
        String asbc = opencloseip(context);
        Log.d("dev", asbc);
        return asbc;
    }

    public static native String opencloseip(Context context);
}
