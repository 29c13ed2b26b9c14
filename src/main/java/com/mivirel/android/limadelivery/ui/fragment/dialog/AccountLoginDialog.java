/*
 * Collects email and password, checks them with the host LoginActivity's validators and hands them
 * to its login method; showError writes into the view kept in root, so it works only after
 * onCreateView.
 */
package com.mivirel.android.limadelivery.ui.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.ui.LoginActivity;

/**
 * Email and password; the host LoginActivity signs in and reports back through showError or
 * dismisses it.
 */
public class AccountLoginDialog extends DialogFragment implements View.OnClickListener {

	private View root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.text_login);
		root = inflater.inflate(R.layout.dialog_account_login, container, false);
		root.findViewById(R.id.but_login_send).setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		EditText email = (EditText) root.findViewById(R.id.txt_login_email);
		EditText password = (EditText) root.findViewById(R.id.txt_login_password);
		// The host must be a LoginActivity, or this cast fails.
		LoginActivity activity = (LoginActivity) getActivity();
		// && stops at a bad email, so the password is checked only when the email passes; the
		// email is trimmed, the password sent as typed.
		if (activity.validateEmail(email) && activity.validateEditText(password, getString(R.string.msg_required_field))) {
			activity.login(email.getText().toString().trim(), password.getText().toString());
		}
	}

	public void showError(String message) {
		TextView error = (TextView) root.findViewById(R.id.txt_login_error);
		error.setText(message);
		error.setVisibility(View.VISIBLE);
	}
}
