package com.mivirel.android.limadelivery.ui;

import android.content.Intent;
import android.view.View;

import com.mivirel.android.limadelivery.task.GetCoverageRestaurantBasedGPSTask;

/**
 * The checkout of a signed-in user.
 */
public class CheckoutRegisterActivity extends MultisActivity implements View.OnClickListener, View.OnLongClickListener {

	String restaurantID;

	public void goToMapSearch() {
		startActivityForResult(new Intent(this, MapForLocationActivity.class), 16);
	}

	public void onResultValidCheckGpsAgain(String locationGPS) {
		new GetCoverageRestaurantBasedGPSTask(this).execute(restaurantID, preferences.getString("CITY_ID", ""), locationGPS);
	}

	public boolean validateBuildAndSendOrderOptimized(Object unused) {
		return false;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}
}
