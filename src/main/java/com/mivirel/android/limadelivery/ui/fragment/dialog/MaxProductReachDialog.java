/*
 * Shows a one-button message with the "restringir" argument put into msg_max_product_reach.
 */
package com.mivirel.android.limadelivery.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.mivirel.android.limadelivery.R;

/**
 * Tells that a product can be ordered at most "restringir" times.
 */
public class MaxProductReachDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// OK has no listener, so it only closes the dialog.
		return new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.msg_max_product_reach, getArguments().getString("restringir")))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
