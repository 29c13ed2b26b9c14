/*
 * Stand-in for the TVSquared collector (a TV-attribution tracking service, not rebuilt here): it
 * keeps the visits and actions it is given, under the site's hashed visitor id.
 */
package com.mivirel.android.limadelivery.util;

import android.app.Activity;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class TVSquaredCollector {

	public static final List<String> tracked = new ArrayList<String>();
	private final String visitorId;
	private String userId = "";

	public TVSquaredCollector(Activity activity, String hostname, String siteId) throws NoSuchAlgorithmException {
		String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		byte[] hash = MessageDigest.getInstance("SHA-1").digest((siteId + device).getBytes(StandardCharsets.UTF_8));
		visitorId = hostname + "/" + new BigInteger(1, hash).toString(16);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void track() {
		tracked.add(visitorId + " visit " + userId);
	}

	public void track(String action, String product, String orderId, float revenue, String promo) {
		tracked.add(visitorId + " " + action + " " + product + " " + orderId + " " + revenue + " " + promo + " " + userId);
	}
}
