/*
 * Converts hour counts between floats and "HH:mm" text, and shifts dates by the device's UTC
 * offset.
 */
package com.briroto.odoo.projectpanda.core.utils;

import java.util.Date;
import java.util.TimeZone;

/**
 * Hours as floats and the shift between the device's time zone and the server's, which keeps UTC.
 */
public class ODateUtils {

    /**
     * 1.5 gives "01:30".
     */
    public static String convertFloatToTime(float time) {
        // Rounding to whole minutes before splitting avoids "00:60": 0.999 gives 60 minutes, so
        // "01:00".
        int minutes = Math.round(time * 60);
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * "01" and "30" give 1.5.
     */
    public static float convertTimeToFloat(String hours, String minutes) {
        // Non-numeric text throws NumberFormatException; "00" and "45" give 0.75.
        return Integer.parseInt(hours) + Integer.parseInt(minutes) / 60f;
    }

    public static Date convertDeviceTimeZoneToServer(Date date) {
        if (date == null) {
            return null;
        }
        // The offset is taken at the date itself, so daylight saving counts. On a device at UTC+2,
        // 14:00 becomes 12:00.
        return new Date(date.getTime() - TimeZone.getDefault().getOffset(date.getTime()));
    }

    public static Date convertFromServerTimeZoneToDevice(Date date) {
        if (date == null) {
            return null;
        }
        return new Date(date.getTime() + TimeZone.getDefault().getOffset(date.getTime()));
    }
}
