package com.mivirel.android.limadelivery.task;

import android.os.AsyncTask;

import com.mivirel.android.limadelivery.AppConstants;
import com.mivirel.android.limadelivery.ui.MultisActivity;
import com.mivirel.android.limadelivery.util.LogDelivery;
import com.mivirel.android.limadelivery.ws.ConsumerWEBSevices;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One signed call to a web service of the API: the execute arguments are sent under the given
 * parameter names, and the screen gets onResultTask(result, service name, code), where the code
 * is the answer's "code" (0 on a network or server error).
 */
public class WebServiceTask extends AsyncTask<String, Void, Integer> {

	protected final MultisActivity activity;
	protected final String service;
	private final String[] paramNames;
	protected Object result = new JSONObject();

	public WebServiceTask(MultisActivity activity, String service, String... paramNames) {
		this.activity = activity;
		this.service = service;
		this.paramNames = paramNames;
	}

	@Override
	protected Integer doInBackground(String... values) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < paramNames.length; i++) {
			params.add(new BasicNameValuePair(paramNames[i], i < values.length && values[i] != null ? values[i] : ""));
		}
		try {
			JSONObject json = ConsumerWEBSevices.makeHttpRequest(AppConstants.URL_BASE, service, "POST", params, 0L);
			result = read(json);
			return json.optInt("code", 0);
		} catch (IOException e) {
			LogDelivery.e("LOG DELIVERY", service + " failed: " + e.getMessage());
			return 0;
		}
	}

	/** What the screen gets: the whole answer, unless a task hands on a part of it. */
	protected Object read(JSONObject json) {
		return json;
	}

	protected String reportedName() {
		return service;
	}

	@Override
	protected void onPostExecute(Integer code) {
		if (!isCancelled()) {
			activity.onResultTask(result, reportedName(), code);
		}
	}
}
