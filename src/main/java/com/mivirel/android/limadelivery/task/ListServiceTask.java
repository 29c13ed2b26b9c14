package com.mivirel.android.limadelivery.task;

import com.mivirel.android.limadelivery.ui.MultisActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A web service whose screen reads a list: it gets the answer's "data" array.
 */
public class ListServiceTask extends WebServiceTask {

	public ListServiceTask(MultisActivity activity, String service, String... paramNames) {
		super(activity, service, paramNames);
	}

	@Override
	protected Object read(JSONObject json) {
		return json.optJSONArray("data") == null ? new JSONArray() : json.optJSONArray("data");
	}
}
