package com.mivirel.android.limadelivery.task;

import android.content.SharedPreferences;

import com.mivirel.android.limadelivery.ui.MultisActivity;

/**
 * The user's saved addresses (user, lat, lng, distance, city). With a distance it asks only for
 * those that near the point and reports as OPERATION_GET_SAVED_ADDRESS_LIST_NEARBY.
 */
public class GetSavedAddressListTask extends WebServiceTask {

	private boolean nearby;

	public GetSavedAddressListTask(MultisActivity activity, SharedPreferences preferences) {
		super(activity, "OPERATION_GET_SAVED_ADDRESS_LIST", "usuario_id", "lat", "lng", "distancia", "ciudad_id");
	}

	@Override
	protected Integer doInBackground(String... values) {
		nearby = values.length > 3 && values[3] != null && !values[3].isEmpty();
		return super.doInBackground(values);
	}

	@Override
	protected String reportedName() {
		return nearby ? service + "_NEARBY" : service;
	}
}
