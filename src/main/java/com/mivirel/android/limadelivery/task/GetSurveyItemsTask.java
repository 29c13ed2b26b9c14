package com.mivirel.android.limadelivery.task;

import com.mivirel.android.limadelivery.ui.MultisActivity;

/**
 * get_encuesta: the survey's question and options.
 */
public class GetSurveyItemsTask extends WebServiceTask {

	public GetSurveyItemsTask(MultisActivity activity) {
		super(activity, "get_encuesta");
	}
}
