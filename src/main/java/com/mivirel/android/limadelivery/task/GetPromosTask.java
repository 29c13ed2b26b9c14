package com.mivirel.android.limadelivery.task;

import android.content.SharedPreferences;

import com.mivirel.android.limadelivery.ui.MultisActivity;

/**
 * OPERATION_GET_PROMOS_BY_GPS: the promotions of the restaurants that cover a point (a JSONArray).
 */
public class GetPromosTask extends ListServiceTask {

	public GetPromosTask(MultisActivity activity, SharedPreferences preferences) {
		super(activity, "OPERATION_GET_PROMOS_BY_GPS", "usuario_id", "gps", "ciudad_id");
	}
}
