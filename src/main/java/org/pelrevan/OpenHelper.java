/*
 * Passes each call unchanged to OPEN and returns its result, so OPEN's library loading and logging
 * apply to every call made through here.
 */
package org.pelrevan;

import android.content.Context;

public class OpenHelper {
    public static String changeIp(Context context, String username, String password, int nettype, int returnis) {
        return OPEN.changeIp(context, username, password, nettype, returnis);
    }

    public static String init(Context context) {
        return OPEN.init(context);
    }

    public static String close(Context context) {
        return OPEN.close(context);
    }
}
