/* Stand-in for Play services common (needs the Play services app, absent here): reports the services as available. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
