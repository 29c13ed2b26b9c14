/* Stand-in for the Appboy SDK (marketing and in-app messaging service, not rebuilt here): keeps sessions, events and attributes. */
package com.appboy;

import java.util.HashMap;
import java.util.Map;

/**
 * Attributes only stay in this map, and each setter returns true unchecked, whereas the real SDK
 * queues them for upload to its servers.
 */
public class AppboyUser {
    public String userId;
    public final Map<String, Object> attributes = new HashMap<>();

    public boolean setFirstName(String value) {
        attributes.put("first_name", value);
        return true;
    }

    public boolean setEmail(String value) {
        attributes.put("email", value);
        return true;
    }

    public boolean setPhoneNumber(String value) {
        attributes.put("phone", value);
        return true;
    }

    public boolean setCustomUserAttribute(String key, String value) {
        attributes.put(key, value);
        return true;
    }

    public boolean setCustomUserAttribute(String key, boolean value) {
        attributes.put(key, value);
        return true;
    }

    public boolean setCustomAttributeArray(String key, String[] values) {
        attributes.put(key, values);
        return true;
    }

    public boolean unsetCustomUserAttribute(String key) {
        attributes.remove(key);
        return true;
    }
}
