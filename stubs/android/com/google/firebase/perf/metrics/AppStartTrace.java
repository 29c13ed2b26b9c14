/* Stand-in for Firebase Performance's app start trace (a monitoring service, not rebuilt here): keeps the times it is told. */
package com.google.firebase.perf.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppStartTrace {
    public static final Map<String, Long> times = new LinkedHashMap<>();

    public static void setLauncherActivityOnCreateTime(String activity) {
        times.put(activity + ".onCreate", System.currentTimeMillis());
    }

    public static void setLauncherActivityOnStartTime(String activity) {
        times.put(activity + ".onStart", System.currentTimeMillis());
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
        times.put(activity + ".onResume", System.currentTimeMillis());
    }
}
