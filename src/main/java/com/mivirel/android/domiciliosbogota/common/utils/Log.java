/*
 * Static logging facade that forwards every call to LogDelivery: d and debug go to its d, e and
 * error to its e. The three-argument e appends ": " and the throwable's toString to the message
 * instead of passing the throwable, so its stack trace is not passed on.
 */
package com.mivirel.android.domiciliosbogota.common.utils;

import com.mivirel.android.limadelivery.util.LogDelivery;

/**
 * Logging, on and off with the app's dev mode.
 */
public class Log {

    public static void debug(String tag, String message) {
        LogDelivery.d(tag, message);
    }

    public static void error(String tag, String message) {
        LogDelivery.e(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        LogDelivery.e(tag, message + ": " + error);
    }

    public static void d(String tag, String message) {
        LogDelivery.d(tag, message);
    }
}
