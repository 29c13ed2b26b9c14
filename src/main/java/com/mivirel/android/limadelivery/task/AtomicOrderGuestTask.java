package com.mivirel.android.limadelivery.task;

import com.mivirel.android.limadelivery.ui.MultisActivity;

/**
 * pedido_atomico: in one call the server creates the user and places the order (address, user,
 * order, city), picked up at the restaurant when takeout is set.
 */
public class AtomicOrderGuestTask extends WebServiceTask {

	private final boolean takeout;

	public AtomicOrderGuestTask(MultisActivity activity, boolean takeout) {
		super(activity, "pedido_atomico", "direccion", "usuario", "pedido", "ciudad_id", "para_llevar");
		this.takeout = takeout;
	}

	@Override
	protected Integer doInBackground(String... values) {
		return super.doInBackground(values[0], values[1], values[2], values[3], String.valueOf(takeout));
	}
}
