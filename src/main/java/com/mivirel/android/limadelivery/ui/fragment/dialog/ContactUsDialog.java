/*
 * Shows the support options for one order from its arguments and forwards the chosen option to the
 * host activity, which must implement ContactUsDialogListener, then closes.
 */
package com.mivirel.android.limadelivery.ui.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivirel.android.limadelivery.R;

/**
 * The ways to reach support about one order: mail to the call centre, or chat when the order
 * allows it (argument contactar_chat).
 */
public class ContactUsDialog extends DialogFragment implements View.OnClickListener {

	public interface ContactUsDialogListener {
		void onClickOptionListener(int idLayout, String phone, String supportMessage);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.text_contact_us);
		View root = inflater.inflate(R.layout.dialog_contact_us, container, false);
		// The phone line is filled from telefono_inbound and numero_orden.
		Bundle args = getArguments();
		((TextView) root.findViewById(R.id.text_contact_phone)).setText(
				getString(R.string.text_contact_phone, args.getString("telefono_inbound"), args.getString("numero_orden")));
		root.findViewById(R.id.layout_call_center_mail).setOnClickListener(this);
		View chat = root.findViewById(R.id.layout_chat);
		chat.setOnClickListener(this);
		// Boolean.parseBoolean shows chat only for the text "true", in any letter case; a missing
		// argument hides it.
		chat.setVisibility(Boolean.parseBoolean(args.getString("contactar_chat")) ? View.VISIBLE : View.GONE);
		return root;
	}

	@Override
	public void onClick(View v) {
		((ContactUsDialogListener) getActivity()).onClickOptionListener(v.getId(),
				getArguments().getString("numero_orden"), getArguments().getString("correo_inbound"));
		// The host learns the option from the clicked view's id and receives numero_orden as the
		// phone argument and correo_inbound as the support message; the dialog then closes.
		dismiss();
	}
}
