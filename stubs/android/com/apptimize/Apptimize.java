/* Stand-in for the Apptimize SDK (A/B testing service, not rebuilt here): keeps the app key. */
package com.apptimize;

import android.content.Context;

public class Apptimize {
    private static String appKey;

    public static void setup(Context context, String key) {
        appKey = key;
    }

    public static String getAppKey() {
        return appKey;
    }
}
