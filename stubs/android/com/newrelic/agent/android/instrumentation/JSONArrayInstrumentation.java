/* Stand-in for the New Relic agent instrumentation wrappers: each does the wrapped work itself. */
package com.newrelic.agent.android.instrumentation;

import org.json.JSONArray;

public class JSONArrayInstrumentation {
    public static String toString(JSONArray array) {
        return array.toString();
    }
}
