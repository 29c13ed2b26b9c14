/*
 * Converts chat times. parseDate reads the server's UTC timestamps with milliseconds and a literal
 * Z. formatTime prints a Date as 24-hour hours and minutes in the device's time zone and locale.
 */
package com.mivirel.android.domiciliosbogota.ui.view.chat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The chat server's dates (ISO 8601, UTC) and the time shown beside a message.
 */
public class ChatUtils {

    public static Date parseDate(String date) throws ParseException {
        // SimpleDateFormat is not thread-safe, so a new one per call lets the connection's threads
        // parse at the same time. Locale.ROOT keeps the digits ASCII, and text without the
        // milliseconds part throws ParseException.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(date);
    }

    public static String formatTime(Date date) {
        // No time zone is set, so the time shown is in the device's zone, not UTC.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }
}
