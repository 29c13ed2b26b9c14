/* Stand-in for the Appboy SDK (marketing and in-app messaging service, not rebuilt here): keeps sessions, events and attributes. */
package com.appboy.models.outgoing;

import java.util.HashMap;
import java.util.Map;

public class AppboyProperties {
    public final Map<String, Object> properties = new HashMap<>();

    public AppboyProperties addProperty(String key, String value) {
        properties.put(key, value);
        return this;
    }

    public AppboyProperties addProperty(String key, boolean value) {
        properties.put(key, value);
        return this;
    }
}
