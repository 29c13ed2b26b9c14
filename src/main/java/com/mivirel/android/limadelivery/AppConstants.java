package com.mivirel.android.limadelivery;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide settings. The base URLs are the one place the app takes its hosts from; a test or
 * a run on another machine points them elsewhere before the first request.
 */
public class AppConstants {

	/** Log tags that LogDelivery keeps silent. */
	public static List<String> EXCLUDE_CLASSES = new ArrayList<>();

	/** Base of the API; OAuth endpoints and web services are paths below it. */
	public static String URL_BASE = "https://food-orders.example/api/";

	/** The support chat's Socket.IO server. */
	public static String URL_CHAT = "https://chat.food-orders.example";

	/** Reverse geocoder (latlng to address). */
	public static String URL_GEOCODER = "http://maps.googleapis.com/maps/api/geocode/json";
}
