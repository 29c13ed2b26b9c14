/*
 * Asks to confirm deleting a saved address, showing its name above its address; yes passes the
 * address id to the host HomeActivity's onConfirmRemoveAddress, and no only closes.
 */
package com.mivirel.android.limadelivery.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.ui.HomeActivity;

/**
 * Asks before a saved address (arguments nombre, direccion, id) is deleted.
 */
public class ConfirmDeleteAddressDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Reads nombre, direccion and id from the arguments; a missing name or address prints as
		// "null" in the message.
		final Bundle args = getArguments();
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.text_delete_address)
				.setMessage(args.getString("nombre") + "\n" + args.getString("direccion"))
				.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((HomeActivity) getActivity()).onConfirmRemoveAddress(args.getString("id"));
					}
				})
				.setNegativeButton(R.string.text_no, null)
				.create();
	}
}
