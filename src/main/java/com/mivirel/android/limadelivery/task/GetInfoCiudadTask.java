/*
 * Asks the get_ciudad service for one city's configuration, sending the first execute argument as
 * ciudad_id.
 */
package com.mivirel.android.limadelivery.task;

import com.mivirel.android.limadelivery.ui.MultisActivity;

/**
 * get_ciudad: a city's configuration.
 */
public class GetInfoCiudadTask extends WebServiceTask {

	public GetInfoCiudadTask(MultisActivity activity) {
		super(activity, "get_ciudad", "ciudad_id");
	}
}
