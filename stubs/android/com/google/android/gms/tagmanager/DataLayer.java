/* Stand-in for Google Tag Manager of Play services (Play services app absent here): loads the bundled default container and keeps what is pushed. */
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {
    public static final String EVENT_KEY = "event";
    public final List<Map<String, Object>> pushed = new ArrayList<>();

    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    public void push(Map<String, Object> update) {
        pushed.add(new HashMap<>(update));
    }

    public void pushEvent(String event, Map<String, Object> update) {
        Map<String, Object> map = new HashMap<>(update);
        map.put(EVENT_KEY, event);
        pushed.add(map);
    }
}
