/*
 * Two static checks that read system services from the given context: whether a named location
 * provider is enabled, and whether the active network is connected. Each check gives false when
 * its service is unavailable.
 */
package com.mivirel.android.limadelivery.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity and location-provider state.
 */
public class AppStatus {

	public static boolean isLocationProviderEnable(String provider, Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager != null && manager.isProviderEnabled(provider);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, info is null. A network that is still connecting is not counted
		// as available.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
