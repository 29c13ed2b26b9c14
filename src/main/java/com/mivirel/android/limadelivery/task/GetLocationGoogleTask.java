package com.mivirel.android.limadelivery.task;

import com.mivirel.android.limadelivery.AppConstants;
import com.mivirel.android.limadelivery.ui.MultisActivity;
import com.mivirel.android.limadelivery.ws.ConsumerWEBSevices;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reverse geocoding of "lat,lng" (unsigned, AppConstants.URL_GEOCODER): the screen gets the first
 * result (formatted_address, geometry.location) with code 1, or code 0. It reports under the
 * geocoder's public address, the name the screens compare.
 */
public class GetLocationGoogleTask extends WebServiceTask {

	public static final String SERVICE = "http://maps.googleapis.com/maps/api/geocode/json";

	public GetLocationGoogleTask(MultisActivity activity, int mode) {
		super(activity, SERVICE);
	}

	@Override
	protected Integer doInBackground(String... values) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("latlng", values[0]));
		params.add(new BasicNameValuePair("sensor", "true"));
		try {
			JSONArray results = ConsumerWEBSevices.makeHttpRequestNoSigned(AppConstants.URL_GEOCODER, "GET", params).optJSONArray("results");
			if (results != null && results.length() > 0) {
				result = results.optJSONObject(0);
				return 1;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
