/*
 * Lets the user pick an address by panning a map: camera moves send the map centre as "lat,lng" to
 * a geocoding lookup task, and a matching result shows the first comma-separated part of its
 * formatted address. The camera starts at a location passed in the intent; without one, GeoTracker
 * GPS and network updates are used and the first fix centres the map and starts a lookup itself.
 * The lookup in flight (task), the one-change skip flag (allowSearchPoint) and the last result
 * (currentObject) are shared between the camera, location and result callbacks. After a match, the
 * confirm button fades in, and confirming returns the result JSON to the caller.
 */
package com.mivirel.android.limadelivery.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.geo.GeoTracker;
import com.mivirel.android.limadelivery.task.GetLocationGoogleTask;
import com.mivirel.android.limadelivery.util.EnumScreens;
import com.mivirel.android.limadelivery.util.LogDelivery;
import com.mivirel.android.limadelivery.util.Util;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public class MapForLocationActivity extends MultisActivity implements
GoogleMap.OnCameraChangeListener, View.OnClickListener, GeoTracker.OnLocationChanged, Animation.AnimationListener{

	SupportMapFragment mapFragment;
	GoogleMap map;
	/**
	 * The lookup in flight, or null when none is running; it is cleared when a result arrives and
	 * when a newer camera position cancels it.
	 */
	GetLocationGoogleTask task;
	private JSONObject currentObject;
	private ProgressBar searching;
	private Animation animFadeIn,animFadeOut;
	/**
	 * alreadyfadein is true from the fade-in's start to its end and keeps a second match from
	 * restarting it; allowSearchPoint false makes the next camera change skip its lookup.
	 */
	private boolean alreadyfadein = false, 
			alreadyfadeout = false, allowSearchPoint = true;
	private ImageView imageOkMap;
	private GeoTracker mGeoTracker;
	private Location mCurrentLocation;
	/**
	 * Stays empty until the first location fix is used; after that, further updates only stop
	 * listening.
	 */
	private String locationGPS = "";
	Location locationPrev;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Util.gtmScreenViews(this, EnumScreens.map_location);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_location);
		// The map fragment is created in code and added into frame_map_holder, so map is read from
		// it in onStart rather than here.
		mapFragment = SupportMapFragment.newInstance();
		FragmentTransaction transaction = getSupportFragmentManager()
		.beginTransaction();
		transaction.add(R.id.frame_map_holder, mapFragment);
		transaction.commit();
		findViewById(R.id.button_confirm_address).setOnClickListener(this);
		imageOkMap = (ImageView) findViewById(R.id.img_ok_address_map);
		searching = (ProgressBar) findViewById(R.id.search_bar_map);
		// The OK image and confirm button stay hidden until a lookup matches.
		imageOkMap.setVisibility(View.INVISIBLE);
		mGeoTracker = new GeoTracker(MapForLocationActivity.this);
		findViewById(R.id.button_confirm_address).setVisibility(View.INVISIBLE);
		animFadeIn = AnimationUtils.loadAnimation (this, android.R.anim.fade_in);
		animFadeOut = AnimationUtils.loadAnimation (this, android.R.anim.fade_out);
		// Both animations report to this activity, which tells them apart by identity in the
		// callbacks.
		animFadeIn.setAnimationListener(this);
		animFadeOut.setAnimationListener(this);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes the screen without setting a result; the item is still passed to
		// super.
		if(item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}



	/**
	 * Registers for both GPS and network updates; onLocationChanged prefers the GPS fix when both
	 * exist.
	 */
	private void getLocationBasedGPSFromServer() {
		mGeoTracker.startListeningLocationUpdates();
		mGeoTracker.addOnGPSLocationChanged(MapForLocationActivity.this);
		mGeoTracker.addOnNetworkLocationChanged(MapForLocationActivity.this);

	}

	/** Listening for location ends with the screen's stop; onStart starts it again if needed. */
	@Override
	public void onStop() {
		mGeoTracker.stopListeningLocationUpdates();
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		map = mapFragment.getMap();
		try{
			// No extras, no GPS_LOCATION entry or a null location all throw NullPointerException
			// here, so each case falls back to live location updates in the catch.
			locationPrev = getIntent().getExtras().getParcelable("GPS_LOCATION");
			map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(
					locationPrev.getLatitude(), locationPrev.getLongitude())));
			// Zooms to level 15 over 1000 ms after centring.
			map.animateCamera(CameraUpdateFactory.zoomTo(15), 1000, null);

		}catch (NullPointerException e) {
			LogDelivery.d("LOG DELIVERY", "cant animate to a default location, unexisting GPS, getting new location");
			// the camera move caused by the first fix must not trigger a lookup of its own
			allowSearchPoint = false;
			getLocationBasedGPSFromServer();
		}
		// Runs whether or not the passed location was used, so camera changes always reach
		// onCameraChange.
		map.getUiSettings().setZoomControlsEnabled(false);
		map.setOnCameraChangeListener(this);

	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Until the lookup for this position answers, the spinner shows and confirming is blocked.
		imageOkMap.setVisibility(View.INVISIBLE);
		searching.setVisibility(View.VISIBLE);
		findViewById(R.id.button_confirm_address).setVisibility(View.INVISIBLE);
		LatLng locationCamera = map.getCameraPosition().target;
		// Only the newest camera position may produce a result, so any earlier lookup still
		// running is cancelled first, but for the change that is skipped.
		if(task != null && allowSearchPoint) {
			task.cancel(true);
			task = null;
		}
		// When the flag is false, exactly one camera change is skipped, leaving the lookup the
		// first fix started, and the flag is re-armed for the next one.
		if(allowSearchPoint) {
			task = new GetLocationGoogleTask(MapForLocationActivity.this, 2);
			// The target is sent as latitude and longitude joined by a comma, e.g. -12.0 and -77.0
			// give "-12.0,-77.0".
			task.execute(locationCamera.latitude + "," + locationCamera.longitude);
		}
		else {
			allowSearchPoint = true;
		}
	}
	@Override
	public void onResultTask(Object result, String service, int code) {
		// Only results whose service string equals the geocode URL are handled here (compareTo
		// returns 0 only for equal strings).
		super.onResultTask(result, service, code);

		if (service.compareTo("http://maps.googleapis.com/maps/api/geocode/json") == 0){
			// Stored even for a failed lookup, but confirming is only possible while the OK image
			// is shown, which only a match sets.
			currentObject = (JSONObject) result;
			onResultGoogleConsult(currentObject, code);
		}

	}

	private void onResultGoogleConsult(JSONObject result, int code){
		switch (code) {
		case 1:
			LogDelivery.d("LOG DELIVERY", "match!!!");
			String address = result.optString("formatted_address");
			// Keeps the first part, e.g. "Street 1, District, City" shows "Street 1"; split drops
			// trailing empty strings, so an address made only of commas gives length 0 and the
			// whole address is shown.
			String[] addressClear = address.split(",");
			if(addressClear.length > 0) {
				((TextView) findViewById(R.id.text_view_from_map)).setText(addressClear[0]);
			}else {
				((TextView) findViewById(R.id.text_view_from_map)).setText(address);
			}
			// The button only becomes visible in onAnimationEnd, after the fade-in finishes.
			if(!alreadyfadein) {
				findViewById(R.id.button_confirm_address).startAnimation (animFadeIn);
			}
			imageOkMap.setVisibility(View.VISIBLE);
			searching.setVisibility(View.INVISIBLE);
			LogDelivery.d("LOG DELIVERY", address);
			break;
		default:
			// Any code other than 1 is a failure: the OK image stays hidden, so the confirm click
			// does nothing.
			Toast oToast = Toast.makeText(MapForLocationActivity.this, R.string.msg_retry_map_search,	Toast.LENGTH_SHORT);
			oToast.show();
			searching.setVisibility(View.INVISIBLE);
			LogDelivery.d("LOG DELIVERY", "no match");
			break;

		}
		// Clearing the task means the next camera change has nothing to cancel.
		task = null;
	}

	private void confirmSelectedLocation() {
		// Before any lookup result, a confirm click has no effect.
		if(currentObject != null){
			preferences.edit().putBoolean("USE_MAP_FOR_LOCATE", true).commit();
			Intent intent = new Intent();
			// The caller gets the whole geocode result as JSON text under "map_result_search".
			setResult(RESULT_OK, intent.putExtra("map_result_search", currentObject.toString()));
			finish();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_confirm_address:
			// isShown is false while the image is invisible, which it is from each camera change
			// until a match.
			if(imageOkMap.isShown()){
				confirmSelectedLocation();
			}
			break;

		default:
			break;
		}
	}


	@Override
	public void onLocationChanged() {
		// locationGPS empty means no fix has been used yet; updates without any fix leave it empty
		// and do nothing.
		if(locationGPS.isEmpty()){
			// GPS takes priority; the network fix is used only when there is no GPS fix.
			if(mGeoTracker.getGPSLocation() != null){
				mCurrentLocation = mGeoTracker.getGPSLocation();
				locationGPS = ""+mGeoTracker.getGPSLocation().getLatitude() + "," +
						""+mGeoTracker.getGPSLocation().getLongitude();
				LogDelivery.d("LOG DELIVERY", "location GPS: "+locationGPS);
				map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(
						mGeoTracker.getGPSLocation().getLatitude(), mGeoTracker.getGPSLocation().getLongitude())));
				map.animateCamera(CameraUpdateFactory.zoomTo(14), 1000, null);
				// The lookup for the first fix starts here directly, since the camera change this
				// move causes is skipped.
				task = new GetLocationGoogleTask(this, 2);
				task.execute(mGeoTracker.getGPSLocation().getLatitude() + "," + mGeoTracker.getGPSLocation().getLongitude());
			}else if(mGeoTracker.getNetworkLocation() != null){
				mCurrentLocation = mGeoTracker.getNetworkLocation();
				locationGPS = ""+mGeoTracker.getNetworkLocation().getLatitude() + "," +
						""+mGeoTracker.getNetworkLocation().getLongitude();
				LogDelivery.d("LOG DELIVERY", "location NETWORK: "+locationGPS);
				map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(
						mGeoTracker.getNetworkLocation().getLatitude(), mGeoTracker.getNetworkLocation().getLongitude())));
				map.animateCamera(CameraUpdateFactory.zoomTo(14), 1000, null);
				task = new GetLocationGoogleTask(this, 2);
				task.execute(mGeoTracker.getNetworkLocation().getLatitude() + "," + mGeoTracker.getNetworkLocation().getLongitude());
			}

		}else{
			mGeoTracker.stopListeningLocationUpdates();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Both animations share this listener, so identity comparison picks the flag to set.
		if(animation == animFadeIn){
			alreadyfadein = true;
		}else if(animation == animFadeOut){
			alreadyfadeout = true;
		}
	}


	@Override
	public void onAnimationEnd(Animation animation) {
		if(animation == animFadeIn){
			// The fade-in ends with the button visible and the flag cleared, so a later match can
			// fade it in again.
			findViewById(R.id.button_confirm_address).setVisibility(View.VISIBLE);
			alreadyfadein = false;
		}else if(animation == animFadeOut){
			findViewById(R.id.button_confirm_address).setVisibility(View.INVISIBLE);
			alreadyfadeout = false;
		}
	}

}
