/*
 * Shows one of three address-change messages chosen by the type argument and reports the positive
 * button to the host activity, which must implement RedirectDialogListener. newInstance packs the
 * type, both prices and the restaurant id into the arguments; onCreateDialog reads them back, and
 * both the message and the positive action branch on the same type.
 */
package com.mivirel.android.limadelivery.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.mivirel.android.limadelivery.R;

/**
 * After a changed address: the new delivery price (type 19), or the way out when the restaurant no
 * longer covers it: to another branch (TYPE_REDIRECT_RESTAURANT) or back to the list
 * (TYPE_REDIRECT_LIST).
 */
public class AddressChangedDeliveryDialog extends DialogFragment {

	public static final int TYPE_DELIVERY_COST = 19;
	/**
	 * 18 and 17 equal the result codes RestaurantsListActivity checks after request code 13 to
	 * reopen a menu or reload.
	 */
	public static final int TYPE_REDIRECT_RESTAURANT = 18;
	public static final int TYPE_REDIRECT_LIST = 17;

	public interface RedirectDialogListener {
		void redirectRestaurantListener(String idRestaurant);

		void redirectListListener();

		void continueDeliveryAddressChanged();

		void showPopupDeliveryCostVariation(String newPrice, String oldPrice);
	}

	public static AddressChangedDeliveryDialog newInstance(int type, String newPrice, String oldPrice, String restaurantId) {
		AddressChangedDeliveryDialog dialog = new AddressChangedDeliveryDialog();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("newPrice", newPrice);
		args.putString("oldPrice", oldPrice);
		args.putString("restaurantId", restaurantId);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final RedirectDialogListener listener = (RedirectDialogListener) getActivity();
		final Bundle args = getArguments();
		final int type = args.getInt("type");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.text_address_changed);
		if (type == TYPE_DELIVERY_COST) {
			// The format takes the old price first, then the new one.
			builder.setMessage(getString(R.string.text_delivery_cost_changed, args.getString("oldPrice"), args.getString("newPrice")));
		} else {
			// Any type other than 19 or 18 gets the no-coverage text, matching the positive
			// button's fallback to redirectListListener.
			builder.setMessage(type == TYPE_REDIRECT_RESTAURANT ? R.string.text_redirect_restaurant : R.string.text_address_no_coverage);
		}
		builder.setPositiveButton(R.string.text_continue, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (type == TYPE_DELIVERY_COST) {
					listener.continueDeliveryAddressChanged();
				} else if (type == TYPE_REDIRECT_RESTAURANT) {
					listener.redirectRestaurantListener(args.getString("restaurantId"));
				} else {
					listener.redirectListListener();
				}
			}
		});
		// No only closes the dialog; no listener method runs.
		builder.setNegativeButton(R.string.text_no, null);
		return builder.create();
	}
}
