/*
 * Formats a millisecond timestamp held as text using the given SimpleDateFormat pattern, in the
 * default locale and time zone.
 */
package com.valtalio.device.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtil {

    /**
     * @param timestamp milliseconds as text; empty before any sign-in, which gives ""
     */
    public static String formatTimestamp(String timestamp, String pattern) {
        if (TextUtils.isEmpty(timestamp)) {
            return "";
        }
        // Non-numeric text throws NumberFormatException; "0" formats as the epoch in the device's
        // time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(timestamp)));
    }
}
