/*
 * Detects root by file presence only: the first existing path in SU_PATHS gives true, and none
 * gives false. An su binary anywhere else goes unnoticed.
 */
package com.valtalio.device.util;

import java.io.File;

public class RootUtil {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};

    /**
     * Whether an su binary stands in one of Android's usual places.
     */
    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
