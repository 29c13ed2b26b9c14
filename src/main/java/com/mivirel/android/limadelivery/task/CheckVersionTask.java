package com.mivirel.android.limadelivery.task;

import com.mivirel.android.limadelivery.ui.MultisActivity;

/**
 * get_version: the current app version and its update level.
 */
public class CheckVersionTask extends WebServiceTask {

	public CheckVersionTask(MultisActivity activity) {
		super(activity, "get_version", "ciudad_id", "app");
	}
}
