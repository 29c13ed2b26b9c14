package com.mivirel.android.limadelivery.task;

import com.mivirel.android.limadelivery.ui.MultisActivity;

/**
 * validar_cobertura_app_factory: the restaurant of the city that covers a point (code 4: none).
 */
public class CheckCoverageAppFactoryTask extends WebServiceTask {

	public CheckCoverageAppFactoryTask(MultisActivity activity, boolean brand) {
		super(activity, "validar_cobertura_app_factory", "gps", "direccion", "ciudad_id");
	}
}
