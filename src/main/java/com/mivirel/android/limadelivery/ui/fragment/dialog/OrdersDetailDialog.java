/*
 * Shows the adapter's rows as a list inside an alert dialog titled with the payments string.
 * Tapping a row passes the click's own arguments and the row's JSONObject to the listener, then
 * closes the dialog. The listener and the adapter are held only in fields set by the
 * three-argument constructor, so the dialog must be built that way before it is shown.
 */
package com.mivirel.android.limadelivery.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.adapters.OrdersListAdapter;

import org.json.JSONObject;

/**
 * The user's online payments; a tap hands the payment to the listener.
 */
public class OrdersDetailDialog extends DialogFragment {

	public interface OnClickOrdersDialogListener {
		void onItemClickOrdersButton(AdapterView<?> parent, View view, int position, long id, JSONObject item);
	}

	private OnClickOrdersDialogListener listener;
	private OrdersListAdapter adapter;

	public OrdersDetailDialog() {
	}

	public OrdersDetailDialog(SharedPreferences preferences, OnClickOrdersDialogListener listener, OrdersListAdapter adapter) {
		this.listener = listener;
		this.adapter = adapter;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		// A fixed id lets the list be found in the dialog's view tree.
		list.setId(R.id.list_orders_detail);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's items must be JSONObjects, or this cast throws ClassCastException.
				// The listener runs before dismiss, while the dialog is still attached.
				listener.onItemClickOrdersButton(parent, view, position, id, (JSONObject) adapter.getItem(position));
				dismiss();
			}
		});
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.text_my_payments).setView(list).create();
	}
}
