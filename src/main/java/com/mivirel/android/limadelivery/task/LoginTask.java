/*
 * Signs the user in by email and password. On code 1 with a data object, it stores the user in the
 * preferences and in UserSession, then restarts the OAuth session for that user. The screen then
 * receives code 1, or 0 if the OAuth step throws.
 */
package com.mivirel.android.limadelivery.task;

import android.content.SharedPreferences;

import com.mivirel.android.limadelivery.UserSession;
import com.mivirel.android.limadelivery.ui.MultisActivity;
import com.mivirel.android.limadelivery.util.LogDelivery;
import com.mivirel.android.limadelivery.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * login (email, password): on success the user is kept in the preferences and the session, and
 * the OAuth tokens are traded again as that user, before the screen hears of it.
 */
public class LoginTask extends WebServiceTask {

	/**
	 * Receives the user's id, name, email and authorization token, and is handed to
	 * Util.startOAuthSession.
	 */
	private final SharedPreferences preferences;

	public LoginTask(MultisActivity activity, SharedPreferences preferences) {
		super(activity, "login", "email", "password");
		this.preferences = preferences;
	}

	@Override
	protected Integer doInBackground(String... values) {
		int code = super.doInBackground(values);
		// The task keeps the default read, so result holds the whole answer and the cast holds; a
		// network failure leaves result an empty JSONObject, so data is null.
		JSONObject data = ((JSONObject) result).optJSONObject("data");
		// Any other code, or an answer without data, reaches the screen unchanged and nothing is
		// stored.
		if (code != 1 || data == null) {
			return code;
		}
		JSONObject user = data.optJSONObject("User");
		// IS_GUEST false marks the stored user as signed in; commit writes synchronously before
		// the session is updated.
		preferences.edit().putBoolean("IS_GUEST", false)
				.putString("User", user.optString("id"))
				.putString("nombre", user.optString("nombre"))
				.putString("email", user.optString("email"))
				.putString("authorization_token", data.optString("authorization_token"))
				.commit();
		UserSession.setUserId(user.optString("id"));
		UserSession.setUserName(user.optString("nombre"));
		UserSession.setUserEmail(user.optString("email"));
		UserSession.setUserDocument(user.optString("documento"));
		UserSession.setUserPhone(user.optString("celular"));
		try {
			// A missing tarjetas array stores an empty card list.
			UserSession.setUserCreditCards(data.optJSONArray("tarjetas") == null ? new JSONArray() : data.optJSONArray("tarjetas"));
		} catch (JSONException e) {
			LogDelivery.e("LOG DELIVERY", "saved cards unreadable: " + e.getMessage());
		}
		try {
			// This runs after the preferences are committed; if it throws, the login is reported
			// as code 0 even though the user stays stored.
			Util.startOAuthSession(preferences);
		} catch (Exception e) {
			LogDelivery.e("LOG DELIVERY", "OAuth as the signed-in user failed: " + e.getMessage());
			return 0;
		}
		return code;
	}
}
