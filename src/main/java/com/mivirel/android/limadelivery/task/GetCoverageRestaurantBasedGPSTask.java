package com.mivirel.android.limadelivery.task;

import com.mivirel.android.limadelivery.ui.MultisActivity;

/**
 * validar_cobertura: whether a restaurant (or another branch of it) covers a point.
 */
public class GetCoverageRestaurantBasedGPSTask extends WebServiceTask {

	public GetCoverageRestaurantBasedGPSTask(MultisActivity activity) {
		super(activity, "validar_cobertura", "establecimiento_id", "ciudad_id", "gps");
	}
}
