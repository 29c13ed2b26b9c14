package com.mivirel.android.limadelivery.task;

import com.mivirel.android.limadelivery.ui.MultisActivity;

/**
 * get_establecimiento_info: one restaurant (data.Establecimiento).
 */
public class GetRestaurantInfoTask extends WebServiceTask {

	public GetRestaurantInfoTask(MultisActivity activity) {
		super(activity, "get_establecimiento_info", "establecimiento_id", "usuario_id", "gps", "favorito", "extra");
	}
}
