/*
 * Reports whether brand or manufacturer equals "Sony" ignoring case, or the fingerprint starts
 * with "Sony" exactly.
 */
package com.telderen.netspeed.util;

import android.os.Build;

public class SonyDevice {
    public static boolean isSonyDevice() {
        return ("Sony".equalsIgnoreCase(Build.BRAND) || "Sony".equalsIgnoreCase(Build.MANUFACTURER)) || Build.FINGERPRINT.startsWith("Sony");
    }
}
