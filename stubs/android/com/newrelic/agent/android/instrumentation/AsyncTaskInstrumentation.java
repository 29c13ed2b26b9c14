/* Stand-in for the New Relic agent instrumentation wrappers: each does the wrapped work itself. */
package com.newrelic.agent.android.instrumentation;

import android.os.AsyncTask;

import java.util.Arrays;

public class AsyncTaskInstrumentation {

    /**
     * Executes the task. Call sites written against this wrapper pass their arguments as an
     * Object[], where the task they wrap was called with a String[]: the arguments go on as a
     * String[] when they are all Strings, as the task's doInBackground(String...) expects.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static AsyncTask execute(AsyncTask task, Object... params) {
        for (Object param : params) {
            if (param != null && !(param instanceof String)) {
                return task.execute(params);
            }
        }
        return task.execute((Object[]) Arrays.copyOf(params, params.length, String[].class));
    }
}
