/* Stand-in for the Adjust SDK (attribution tracking service, not rebuilt here): keeps what it is given. */
package com.adjust.sdk;

public class Adjust {
    private static AdjustConfig config;
    public static final java.util.List<AdjustEvent> tracked = new java.util.ArrayList<>();

    public static void trackEvent(AdjustEvent event) {
        tracked.add(event);
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static AdjustConfig getConfig() {
        return config;
    }
}
