/*
 * Loads the signed-in user's last orders, taking the user and city from the preferences instead of
 * from the execute arguments; the screen gets the answer's data array.
 */
package com.mivirel.android.limadelivery.task;

import android.content.SharedPreferences;

import com.mivirel.android.limadelivery.ui.MultisActivity;

/**
 * get_ultimos_pedidos: the signed-in user's last orders (a JSONArray).
 */
public class GetOrderHistoricalTask extends ListServiceTask {

	private final SharedPreferences preferences;

	public GetOrderHistoricalTask(SharedPreferences preferences, MultisActivity activity) {
		super(activity, "get_ultimos_pedidos", "usuario_id", "ciudad_id");
		this.preferences = preferences;
	}

	@Override
	protected Integer doInBackground(String... values) {
		// Any execute arguments are ignored; with no stored user it sends "0", and with no stored
		// city an empty ciudad_id.
		return super.doInBackground(preferences.getString("User", "0"), preferences.getString("CITY_ID", ""));
	}
}
