/* Stand-in for Play services result types (Play services app absent here). */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/** A result that is already there: the callback gets it at once. */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        callback.onResult(result);
    }
}
