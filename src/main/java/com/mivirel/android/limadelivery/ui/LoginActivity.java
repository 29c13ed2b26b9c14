/*
 * Encrypts the password with an RSA public key read from the app's assets, runs LoginTask, and
 * reacts to its "login" answer in onResultTask. login must come first, because it shows the
 * progress dialog that onResultTask dismisses. On failure the server's msg, or a default text,
 * goes to the login dialog when it is attached, and to a toast otherwise.
 */
package com.mivirel.android.limadelivery.ui;

import android.content.Intent;
import android.widget.Toast;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.task.LoginTask;
import com.mivirel.android.limadelivery.util.Util;

import org.json.JSONObject;

/**
 * A screen a guest may sign in from (AccountLoginDialog). Once signed in, the guest's checkout
 * goes on as the signed-in checkout, and any other screen gives way to Home.
 */
public class LoginActivity extends MultisActivity {

	public void login(String email, String password) {
		String sent = password;
		try {
			sent = Util.encryptStringRSA(password, getAssets().open("api4.pem"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mProgressDialog.show();
		new LoginTask(this, preferences).execute(email, sent);
	}

	@Override
	public void onResultTask(Object result, String service, int code) {
		// This callback is shared by every task, so answers from other services are ignored here.
		if (!"login".equals(service)) {
			return;
		}
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (code != 1) {
			String message = ((JSONObject) result).optString("msg", getString(R.string.msg_login_failed));
			if (loginDialog != null && loginDialog.isAdded()) {
				loginDialog.showError(message);
			} else {
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
			return;
		}
		if (loginDialog != null && loginDialog.isAdded()) {
			loginDialog.dismissAllowingStateLoss();
		}
		// When this screen is the guest checkout, its extras are copied so that the signed-in
		// checkout receives the same order data.
		Intent next = new Intent(this, this instanceof CheckoutGuestActivity ? CheckoutRegisterActivity.class : HomeActivity.class);
		if (this instanceof CheckoutGuestActivity) {
			next.putExtras(getIntent());
		}
		startActivity(next);
		// Finishing keeps back navigation from returning to the screen that was used to sign in.
		finish();
	}
}
