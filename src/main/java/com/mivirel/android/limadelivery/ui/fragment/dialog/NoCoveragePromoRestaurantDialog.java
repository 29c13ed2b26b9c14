/*
 * Explains why a deep link or push could not be opened and offers three ways out, each calling the
 * host DeepLinkOrPushResultActivity. Both the message and the neutral button depend on FROM_PROMO;
 * the buttons call the host's goToChangeAddress, goToRestaurantsListOrPromo and
 * finishDeepLinkAndRestart.
 */
package com.mivirel.android.limadelivery.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.ui.DeepLinkOrPushResultActivity;

/**
 * A link's promotion was not found, or its restaurant is closed or does not cover the point. The
 * three ways out: another address, the list (of promotions, for a promo link), or start over.
 */
public class NoCoveragePromoRestaurantDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		final boolean fromPromo = args.getBoolean("FROM_PROMO");
		final DeepLinkOrPushResultActivity activity = (DeepLinkOrPushResultActivity) getActivity();
		String message;
		// Closed comes first: KEY_IS_CLOSED shows the closed text with abre_en, empty when absent,
		// even for a promotion; then a promotion shows not-found; otherwise the server's msg, or
		// the no-coverage text when msg is null or empty.
		if (args.getBoolean("KEY_IS_CLOSED")) {
			message = getString(R.string.text_restaurant_closed, args.getString("abre_en", ""));
		} else if (fromPromo) {
			message = getString(R.string.text_promo_not_found);
		} else {
			String msg = args.getString("msg");
			message = msg == null || msg.isEmpty() ? getString(R.string.text_address_no_coverage) : msg;
		}
		return new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setPositiveButton(R.string.text_change_address, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.goToChangeAddress();
					}
				})
				.setNeutralButton(fromPromo ? R.string.text_see_promotions : R.string.text_see_restaurants, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// FROM_PROMO picks promotions or restaurants both in the label and in this
						// call.
						activity.goToRestaurantsListOrPromo(fromPromo);
					}
				})
				.setNegativeButton(R.string.text_start_over, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finishDeepLinkAndRestart();
					}
				})
				.create();
	}
}
