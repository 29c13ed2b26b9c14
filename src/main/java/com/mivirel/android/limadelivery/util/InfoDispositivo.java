package com.mivirel.android.limadelivery.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The device's description, and its push registration: the token and the app version it was
 * taken for are kept in the push preferences.
 */
public class InfoDispositivo {

	private static final String SENDER_ID = "101";
	private final Context context;

	public InfoDispositivo(Context context) {
		this.context = context;
	}

	/**
	 * Registers the device for push and returns what is known of it.
	 */
	public JSONObject getInfoDispositivo() {
		JSONObject info = new JSONObject();
		try {
			SharedPreferences prefs = Util.getGCMPreferences(context);
			String token = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
			prefs.edit().putString("PUSH_TOKEN", token).putInt("APP_VERSION", Util.getAppVersion(context)).commit();
			info.put("modelo", Build.MODEL);
			info.put("so", "Android " + Build.VERSION.RELEASE);
			info.put("version_app", Util.getVersionApp(context));
			info.put("push_token", token);
		} catch (JSONException | IOException e) {
			e.printStackTrace();
		}
		return info;
	}
}
