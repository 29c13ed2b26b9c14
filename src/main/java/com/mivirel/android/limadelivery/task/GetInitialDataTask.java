package com.mivirel.android.limadelivery.task;

import com.mivirel.android.limadelivery.ui.MultisActivity;

/**
 * cargar_app: countries, cities and the configuration of the city of a point.
 */
public class GetInitialDataTask extends WebServiceTask {

	public GetInitialDataTask(MultisActivity activity) {
		super(activity, "cargar_app", "gps");
	}
}
