/*
 * Runs the launch sequence: restore a signed-in user's session from preferences, load the app
 * configuration in the background, then route to the first real screen. start shows the progress
 * state and runs InitialLoad, which opens the OAuth session and posts cargar_app with the stored
 * point. Its onPostExecute saves the configuration and calls route, or on any failure shows the
 * retry button, whose click calls start again. route picks the next activity from hadCity, the
 * guest flag and a deep link, forwards link and push extras, and finishes this screen.
 */
package com.mivirel.android.limadelivery.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivirel.android.limadelivery.AppConstants;
import com.mivirel.android.limadelivery.ClickDeliveryAplication;
import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.UserSession;
import com.mivirel.android.limadelivery.util.EnumScreens;
import com.mivirel.android.limadelivery.util.LogDelivery;
import com.mivirel.android.limadelivery.util.Util;
import com.mivirel.android.limadelivery.ws.ConsumerWEBSevices;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher. It opens the OAuth session, loads the countries, cities and city configuration
 * (cargar_app), then routes: no city chosen yet to the country and city choice, a signed-in user
 * without a link to Home, anyone else to "where are you". A link (the intent's data, or a push's)
 * goes along as DEEP_LINK_URL; a feedback push opens the feedback mail.
 */
public class SplashScreenActivity extends MultisActivity implements View.OnClickListener {

	/**
	 * Whether a city was stored before this launch; read once in onCreate, before the initial load
	 * runs, and used by route.
	 */
	private boolean hadCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		ClickDeliveryAplication.screenBreadCrumb = "[" + EnumScreens.splash.getScreenName() + "]";
		Util.gtmScreenViews(this, EnumScreens.splash);
		findViewById(R.id.but_retry).setOnClickListener(this);
		ConsumerWEBSevices.setAppContext(getApplicationContext());
		ConsumerWEBSevices.setAlreadyResetApp(false);
		hadCity = !preferences.getString("CITY_ID", "").isEmpty();
		// IS_GUEST defaults to true, so only a stored false restores the user into UserSession,
		// with the id falling back to "0".
		if (!preferences.getBoolean("IS_GUEST", true)) {
			UserSession.setUserId(preferences.getString("User", "0"));
			UserSession.setUserName(preferences.getString("nombre", ""));
			UserSession.setUserEmail(preferences.getString("email", ""));
		}
		start();
	}

	/**
	 * Shared by launch and retry: hides the retry button, shows the spinner and loading text, and
	 * starts a new InitialLoad.
	 */
	private void start() {
		findViewById(R.id.but_retry).setVisibility(View.GONE);
		findViewById(R.id.progress_splash).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.text_splash_status)).setText(R.string.msg_loading);
		new InitialLoad().execute(preferences.getString("gps", ""));
	}

	@Override
	public void onClick(View v) {
		start();
	}

	/** OAuth session, then cargar_app; the answer, or null when either failed. */
	private class InitialLoad extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... gps) {
			try {
				// Runs off the main thread; the OAuth session is opened before cargar_app is
				// requested.
				Util.startOAuthSession(preferences);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("gps", gps[0]));
				JSONObject answer = ConsumerWEBSevices.makeHttpRequest(AppConstants.URL_BASE, "cargar_app", "POST", params, 0L);
				// A reply whose code is not 1 counts as failure, as does any exception, so
				// onPostExecute only sees a good answer or null.
				return answer.optInt("code") == 1 ? answer : null;
			} catch (Exception e) {
				LogDelivery.e("LOG DELIVERY", "initial loading failed: " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject initialData) {
			// The activity may have been closed while loading; then nothing is shown or started.
			if (isFinishing()) {
				return;
			}
			try {
				if (initialData == null) {
					// A null answer is raised as JSONException so it takes the same retry path as
					// a JSONException from saveInitialConfig.
					throw new JSONException("no initial data");
				}
				saveInitialConfig(initialData);
				route();
			} catch (JSONException e) {
				findViewById(R.id.progress_splash).setVisibility(View.GONE);
				((TextView) findViewById(R.id.text_splash_status)).setText(R.string.msg_error_initial_loading);
				findViewById(R.id.but_retry).setVisibility(View.VISIBLE);
			}
		}
	}

	private String deepLink() {
		Uri data = getIntent().getData();
		// The link is the intent's data URI as a string, or null when the launch carried none.
		return data == null ? null : data.toString();
	}

	private void route() {
		Bundle extras = getIntent().getExtras();
		// The feedback mail is opened and routing still goes on afterwards.
		if (extras != null && extras.getBoolean("isfeedback", false)) {
			feedbackAppListener();
		}
		String link = deepLink();
		Intent next;
		// No stored city wins over everything, even a link; the choice screen gets caller code 9.
		if (!hadCity) {
			next = new Intent(this, ChangeLocationActivity.class).putExtra("CALL_FROM_ACTIVITY", 9);
		} else if (!preferences.getBoolean("IS_GUEST", true) && link == null) {
			next = new Intent(this, HomeActivity.class);
		} else {
			next = new Intent(this, WhereAreYouActivity.class);
			if (!preferences.getString("gps", "").isEmpty()) {
				next.putExtra("gps", preferences.getString("gps", ""));
			}
		}
		if (link != null) {
			next.putExtra("DEEP_LINK_URL", link);
		}
		if (extras != null && extras.getBoolean("isPush", false)) {
			next.putExtra("message", extras.getString("message"));
		}
		startActivity(next);
		// Finishing keeps the splash out of the back stack.
		finish();
	}
}
