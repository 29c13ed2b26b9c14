/*
 * Fetches one restaurant's information, sending five parameters in execute order, and hands the
 * screen only the answer's data object.
 */
package com.mivirel.android.limadelivery.task;

import com.mivirel.android.limadelivery.ui.MultisActivity;

import org.json.JSONObject;

/**
 * get_establecimiento_info: one restaurant; the screen gets data (its Establecimiento).
 */
public class GetRestaurantInfoTask extends WebServiceTask {

	public GetRestaurantInfoTask(MultisActivity activity) {
		super(activity, "get_establecimiento_info", "establecimiento_id", "usuario_id", "gps", "favorito", "extra");
	}

	@Override
	protected Object read(JSONObject json) {
		// An answer without a data object yields an empty JSONObject, so the screen's result is a
		// JSONObject even then.
		return json.optJSONObject("data") == null ? new JSONObject() : json.optJSONObject("data");
	}
}
