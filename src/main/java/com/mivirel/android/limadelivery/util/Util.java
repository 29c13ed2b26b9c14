package com.mivirel.android.limadelivery.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.mivirel.android.limadelivery.ClickDeliveryAplication;
import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.UserSession;
import com.mivirel.android.limadelivery.ws.ConsumerWEBSevices;

/**
 * Shared helpers: app identity and keys, OAuth state, Tag Manager events.
 */
public class Util {

	private static final String KEY_OAUTH = "limadelivery-android";
	private static final String SECRET_OAUTH = "c1d8e0a7f4b24d3e9a65b0f1c27e9d44";

	public static String getKeyOAUTH() {
		return KEY_OAUTH;
	}

	public static String getSecretOAUTH() {
		return SECRET_OAUTH;
	}

	/**
	 * Epoch seconds corrected by the offset between the server's clock and this device's.
	 */
	public static long currentUnixTimeStamp(long difference) {
		return System.currentTimeMillis() / 1000 + difference;
	}

	/**
	 * Puts the access token kept in the preferences back into the session and the request signer.
	 */
	public static void loadDataOAuth(SharedPreferences prefs) {
		String token = prefs.getString("OAUTH_TOKEN", "");
		String secret = prefs.getString("OAUTH_TOKEN_SECRET", "");
		UserSession.setUserOAuthToken(token);
		UserSession.setUserOAuthTokenSecret(secret);
		if (ConsumerWEBSevices.getOauthHelper() != null && !token.isEmpty()) {
			ConsumerWEBSevices.getOauthHelper().getConsumer().setTokenWithSecret(token, secret);
		}
	}

	public static String getAdjustToken(Resources res) {
		return res.getString(R.string.adjust_app_token);
	}

	public static String gtmGetContainerId(Context context) {
		return context.getString(R.string.gtm_container_id);
	}

	public static int gtmGetResourseId() {
		return R.raw.gtm_default_container;
	}

	/**
	 * Sends the install attribution once; later attribution changes are not sent again.
	 */
	public static void gtmFirstAppLaunchAfterInstall(Context context) {
		SharedPreferences prefs = getGCMPreferences(context);
		if (prefs.getBoolean("FIRST_LAUNCH_SENT", false) || ClickDeliveryAplication.mAttribution == null) {
			return;
		}
		TagManager.getInstance(context).getDataLayer().pushEvent("app.first_launch", DataLayer.mapOf(
				"network", ClickDeliveryAplication.mAttribution.network,
				"campaign", ClickDeliveryAplication.mAttribution.campaign,
				"adgroup", ClickDeliveryAplication.mAttribution.adgroup,
				"creative", ClickDeliveryAplication.mAttribution.creative));
		prefs.edit().putBoolean("FIRST_LAUNCH_SENT", true).commit();
	}

	public static SharedPreferences getGCMPreferences(Context context) {
		return context.getSharedPreferences("push_settings", Context.MODE_PRIVATE);
	}

	public static int getAppVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionApp(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
