/*
 * Builds a plain alert from string resource ids set before it is shown and reports each button to
 * the host activity, which must implement OnClickDialogDeliveryListener. Passing the fragment's
 * tag back lets one activity tell several of these dialogs apart.
 */
package com.mivirel.android.limadelivery.ui.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A message with up to three buttons; only the buttons given a text are shown. Each button calls
 * the host activity back with this dialog's tag.
 */
public class AlertDialogDelivery extends DialogFragment {

	public interface OnClickDialogDeliveryListener {
		void onClickOkButton(String tag);

		void onClickCancelButton(String tag);

		void onClickNeutralButton(String tag);
	}

	/**
	 * String resource ids; 0, the default, leaves that title, message or button out.
	 */
	private int txtTittle, txtMessage, txtBtnOk, txtBtnCancel, txtBtnNeutral;

	public AlertDialogDelivery() {
	}

	public AlertDialogDelivery(Activity activity) {
	}

	public void setTxtTittle(int txtTittle) {
		this.txtTittle = txtTittle;
	}

	public void setTxtMessage(int txtMessage) {
		this.txtMessage = txtMessage;
	}

	public void setTxtBtnOk(int txtBtnOk) {
		this.txtBtnOk = txtBtnOk;
	}

	public void setTxtBtnCancel(int txtBtnCancel) {
		this.txtBtnCancel = txtBtnCancel;
	}

	public void setTxtBtnNeutral(int txtBtnNeutral) {
		this.txtBtnNeutral = txtBtnNeutral;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The host is cast once here, so a host without the listener fails as the dialog is built,
		// not on a click.
		final OnClickDialogDeliveryListener listener = (OnClickDialogDeliveryListener) getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (txtTittle != 0) {
			builder.setTitle(txtTittle);
		}
		if (txtMessage != 0) {
			builder.setMessage(txtMessage);
		}
		if (txtBtnOk != 0) {
			builder.setPositiveButton(txtBtnOk, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onClickOkButton(getTag());
				}
			});
		}
		if (txtBtnCancel != 0) {
			builder.setNegativeButton(txtBtnCancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onClickCancelButton(getTag());
				}
			});
		}
		if (txtBtnNeutral != 0) {
			builder.setNeutralButton(txtBtnNeutral, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onClickNeutralButton(getTag());
				}
			});
		}
		return builder.create();
	}
}
