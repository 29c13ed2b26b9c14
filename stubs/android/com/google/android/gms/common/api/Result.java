/* Stand-in for Play services result types (Play services app absent here). */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
