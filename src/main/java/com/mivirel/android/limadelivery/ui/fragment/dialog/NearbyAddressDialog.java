/*
 * Lists saved addresses from the adapter given to the constructor and reports the choice to the
 * listener given with it. onCreateDialog puts a ListView into an alert: a row tap forwards the
 * click and closes the dialog, the positive button asks to use the current location, and the
 * negative one only closes.
 */
package com.mivirel.android.limadelivery.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.adapters.AddressesListAdapter;

/**
 * The saved addresses near the current location: pick one, or go on with the current location.
 */
public class NearbyAddressDialog extends DialogFragment {

	public interface OnClickNearbyAddressDialogListener {
		void onItemClickNearbyAddressButton(AdapterView<?> parent, View view, int position, long id);

		void onClickPostiveNearbyAddressDialog();
	}

	/**
	 * Set only by the three-argument constructor; its preferences argument is not kept.
	 */
	private OnClickNearbyAddressDialogListener listener;
	private AddressesListAdapter adapter;

	public NearbyAddressDialog() {
	}

	public NearbyAddressDialog(SharedPreferences preferences, OnClickNearbyAddressDialogListener listener, AddressesListAdapter adapter) {
		this.listener = listener;
		this.adapter = adapter;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		list.setId(R.id.list_nearby_address);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The raw click arguments go to the listener before the dialog closes.
				listener.onItemClickNearbyAddressButton(parent, view, position, id);
				dismiss();
			}
		});
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.text_nearby_address)
				.setView(list)
				.setPositiveButton(R.string.text_use_current_location, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onClickPostiveNearbyAddressDialog();
					}
				})
				.setNegativeButton(R.string.text_no, null)
				.create();
	}
}
