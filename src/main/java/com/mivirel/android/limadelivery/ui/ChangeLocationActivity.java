/*
 * Lets the user pick a country and then a city from two pages in a ViewFlipper, or opens straight
 * on the city page when the caller code CALL_FROM_ACTIVITY is 12, using the country from the
 * cached city config. Picking a city starts GetInfoCiudadTask, and onResultTask hands a successful
 * reply to loadNewCityData. That method stores the city JSON, city id and country id in
 * preferences, sends the change for a non-guest user, and routes onward by caller code. The title
 * is swapped by chaining fadeOut into fadeIn through onAnimationEnd. After each page change the
 * flipper's animations are reset so the next move slides the opposite way.
 */
package com.mivirel.android.limadelivery.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.mivirel.android.limadelivery.ClickDeliveryAplication;
import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.adapters.LocationListListenerAndAdapter;
import com.mivirel.android.limadelivery.task.GetInfoCiudadTask;
import com.mivirel.android.limadelivery.task.UpdateUserInfoTask;
import com.mivirel.android.limadelivery.ui.fragment.dialog.AlertDialogDelivery;
import com.mivirel.android.limadelivery.util.EnumScreens;
import com.mivirel.android.limadelivery.util.LogDelivery;
import com.mivirel.android.limadelivery.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLocationActivity extends MultisActivity implements Animation.AnimationListener {

	/**
	 * Holds two pages whose order depends on the caller code: by default child 0 is the country
	 * list and child 1 the city list, while code 12 adds the city page first.
	 */
	ViewFlipper flipperLocation;
	LocationListListenerAndAdapter countryAdapter, cityAdapter;
	Animation slideInLeft, slideOutRight, slideOutLeft, slideInRight;
	Animation fadeIn, fadeOut;
	/**
	 * The chosen country and city ids; idCity is passed to GetInfoCiudadTask as text.
	 */
	Integer idCountry = 0, idCity = 0;
	/**
	 * Set once the deep-link dialog has been shown, and forwarded to WhereAreYouActivity as
	 * ALREADY_SHOWN_DIALOG_LOCATE_DEEPLINK.
	 */
	boolean alreadyShowDialogForDeepLink=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_location);
		// Appends this screen's name in brackets to the app-wide breadcrumb string.
		ClickDeliveryAplication.screenBreadCrumb += "["
				+ EnumScreens.change_location.getScreenName() + "]";
		Util.gtmScreenViews(ChangeLocationActivity.this,
				EnumScreens.change_location);
		getActivityActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActivityActionBar().setCustomView(R.layout.title_action_bar_change_location);
		((TextView) getActivityActionBar().getCustomView().findViewById(
				R.id.text_title_bar)).setText(R.string.text_title_bar_select_country);
		mProgressDialog.setMessage(getString(R.string.text_loading_new_city));
		flipperLocation = (ViewFlipper) findViewById(R.id.flipper_location);
		// With code 12 the city view is inflated first, so it is the displayed child, and
		// onBackPressed then leaves without ever flipping to the country page.
		switch (getIntent().getIntExtra("CALL_FROM_ACTIVITY", 0)) {
		case 12:
			flipperLocation.addView(getLayoutInflater().inflate(
					R.layout.view_change_city, null));
			flipperLocation.addView(getLayoutInflater().inflate(
					R.layout.view_change_country, null));
			((TextView) getActivityActionBar().getCustomView().findViewById(
					R.id.text_title_bar)).setText(R.string.text_title_bar_select_city);
			// Must run after the city view is added, because it finds list_view_city with
			// findViewById.
			goToCityListDirect();
			break;

		default:
			flipperLocation.addView(getLayoutInflater().inflate(
					R.layout.view_change_country, null));
			flipperLocation.addView(getLayoutInflater().inflate(
					R.layout.view_change_city, null));
			break;
		}
		slideInLeft = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		slideOutRight = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
		slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		fadeIn.setAnimationListener(this);
		fadeOut.setAnimationListener(this);
		// The starting direction for a forward move: the new page enters from the right and the
		// old one leaves to the left.
		flipperLocation.setInAnimation(slideInRight);
		flipperLocation.setOutAnimation(slideOutLeft);
		// The country list is filled even for code 12, where its page comes second; the adapter
		// also serves as the item click listener, built with true here and false for city lists.
		countryAdapter = new LocationListListenerAndAdapter(this, ((ClickDeliveryAplication) getApplicationContext()).getListCountries(), true);
		((ListView) findViewById(R.id.list_view_country)).setAdapter(countryAdapter);
		((ListView) findViewById(R.id.list_view_country)).setOnItemClickListener(countryAdapter);
		
		if (getIntent().hasExtra("DEEP_LINK_URL"))
		{
			//If we are from a deeplink we have to show the dialog asking to select a location
			showDialogFromDeepLink();
		}
	}
	
	/**
	 * Adds an alert tagged noLocDialog; commitAllowingStateLoss keeps the commit from throwing if
	 * the activity state has already been saved.
	 */
	private void showDialogFromDeepLink()
	{
		alreadyShowDialogForDeepLink=true;
		AlertDialogDelivery alert = new AlertDialogDelivery(this);
		alert.setTxtMessage(R.string.text_cant_reach_location);
		alert.setTxtBtnOk(R.string.text_continue);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(alert, "noLocDialog");
		ft.commitAllowingStateLoss();
	}

	/**
	 * Reads pais_id from the cached city config and looks up that country's cities in the app-wide
	 * map, whose keys are the id as a string (3 becomes "3"). If the stored config is empty or
	 * malformed, the JSONObject constructor throws, the exception is only printed, and the city
	 * list gets no adapter.
	 */
	public void goToCityListDirect() {
		try {
			JSONObject jsonConfig = new JSONObject(preferences.getString("JSON_INIT_CONFIG_CITY", ""));
			idCountry = Integer.parseInt(jsonConfig.getString("pais_id"));
			SparseArray<JSONObject> hashSpecificCities = ((ClickDeliveryAplication) getApplicationContext()).
					getHashCities().get(idCountry + "");
			cityAdapter = new LocationListListenerAndAdapter(this, hashSpecificCities, false);		
			((ListView) findViewById(R.id.list_view_city)).setAdapter(cityAdapter);
			((ListView) findViewById(R.id.list_view_city)).setOnItemClickListener(cityAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Reads the "id" of the country at position, fills the city list from the map, flips forward,
	 * and fades out the title so onAnimationEnd can swap its text.
	 */
	public void goToCityListFromPrevList(int position) {
		JSONObject jsonCountry;
		try {
			jsonCountry = (JSONObject) ((ListView) findViewById(R.id.list_view_country)).getItemAtPosition(position);
			idCountry = jsonCountry.getInt("id");
			SparseArray<JSONObject> hashSpecificCities = ((ClickDeliveryAplication) getApplicationContext()).
					getHashCities().get(idCountry + "");
			cityAdapter = new LocationListListenerAndAdapter(this, hashSpecificCities, false);		
			((ListView) findViewById(R.id.list_view_city)).setAdapter(cityAdapter);
			((ListView) findViewById(R.id.list_view_city)).setOnItemClickListener(cityAdapter);
			flipperLocation.showNext();
			// Set after showNext so they apply to the next flip, which is the move back to
			// countries.
			flipperLocation.setInAnimation(slideInLeft);
			flipperLocation.setOutAnimation(slideOutRight);
			((TextView) getActivityActionBar().getCustomView().findViewById(R.id.text_title_bar)).startAnimation(fadeOut);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Flips back to the country page and restores the forward animations for the next country
	 * pick.
	 */
	public void goToCountryList() {
		flipperLocation.showPrevious();
		flipperLocation.setInAnimation(slideInRight);
		flipperLocation.setOutAnimation(slideOutLeft);
		((TextView) getActivityActionBar().getCustomView().findViewById(R.id.text_title_bar)).startAnimation(fadeOut);
	}

	/**
	 * Reads the "id" of the city at position, shows the progress dialog if it is not already
	 * showing, and fetches the city's full data asynchronously; the reply comes back through
	 * onResultTask as service "get_ciudad".
	 */
	public void confirmSelectionLocation(int position) {
		JSONObject jsonCity;
		try {
			jsonCity = (JSONObject) (((ListView) findViewById(R.id.list_view_city)).getItemAtPosition(position));
			idCity = jsonCity.getInt("id");
			LogDelivery.d("LOG DELIVERY", "show progress dialog");
			if(mProgressDialog != null && !mProgressDialog.isShowing()){
				mProgressDialog.show();	
			}
			GetInfoCiudadTask getInfoCityTask = new GetInfoCiudadTask(this);
			getInfoCityTask.execute(idCity.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects data.ciudad holding id and pais_id. commit() writes synchronously, so the new
	 * CITY_ID is in place before the user update below reads it back.
	 */
	private void loadNewCityData(JSONObject objectNew) {
		try {
			String currentCountry = objectNew.getJSONObject("data").getJSONObject("ciudad").getString("pais_id");
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("JSON_INIT_CONFIG_CITY",objectNew.getJSONObject("data").getJSONObject("ciudad").toString()).
			putString("CITY_ID", objectNew.getJSONObject("data").getJSONObject("ciudad").getString("id")).
			putString("COUNTRY_ID", currentCountry).commit();
			// IS_GUEST defaults to true, so a missing flag is treated as a guest and no update is
			// sent.
			if(!preferences.getBoolean("IS_GUEST", true)){
				UpdateUserInfoTask infoTask = new UpdateUserInfoTask(this);
				infoTask.execute(preferences.getString("CITY_ID", ""),preferences.getString("User", "0"));
			}
			// Code 6 or 12 returns RESULT_OK and closes; code 9 opens the next screen; any other
			// code keeps this screen open.
			switch (getIntent().getIntExtra("CALL_FROM_ACTIVITY", 0)) {
			case 6:
				setResult(RESULT_OK);
				finish();
				break;
			case 9:
				// A registered user with a deep link goes to WhereAreYouActivity and this screen
				// closes at once; without one, HomeActivity opens with request 6 and
				// onActivityResult closes this screen on RESULT_OK.
				if(!preferences.getBoolean("IS_GUEST", true)){
					Intent intent = null;
					Intent activityIntent=getIntent();
					if(activityIntent.hasExtra("DEEP_LINK_URL"))
					{
						intent = new Intent(ChangeLocationActivity.this, WhereAreYouActivity.class);
						intent.putExtra("DEEP_LINK_URL", activityIntent.getStringExtra("DEEP_LINK_URL").toString());
						intent.putExtra("ALREADY_SHOWN_DIALOG_LOCATE_DEEPLINK",alreadyShowDialogForDeepLink);
						// Removing the extra from this activity's own intent stops the URL from
						// being forwarded again on a later selection.
						activityIntent.removeExtra("DEEP_LINK_URL");
						startActivityForResult(intent, 6);
						setResult(RESULT_OK);
						finish();
					}
					else
					{
						intent = new Intent(ChangeLocationActivity.this, HomeActivity.class);
						startActivityForResult(intent, 6);
					}
				}else{
					// A guest always goes to WhereAreYouActivity with request 15, carrying the
					// deep link if there is one.
					Intent intent = new Intent(ChangeLocationActivity.this, WhereAreYouActivity.class);
					Intent activityIntent=getIntent();
					if(activityIntent.hasExtra("DEEP_LINK_URL"))
					{
						intent.putExtra("DEEP_LINK_URL", activityIntent.getStringExtra("DEEP_LINK_URL").toString());	
						intent.putExtra("ALREADY_SHOWN_DIALOG_LOCATE_DEEPLINK",alreadyShowDialogForDeepLink);		
						activityIntent.removeExtra("DEEP_LINK_URL");
					}					
					startActivityForResult(intent, 15);
				}
				setResult(RESULT_OK);
				break;
			case 12:
				setResult(RESULT_OK);
				finish();
				break;
			}
			mProgressDialog.dismiss();
		} catch(JSONException je) {
			je.printStackTrace();
			Toast.makeText(this, R.string.msg_error_loading_city, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onAnimationEnd(android.view.animation.Animation animation) {
		// Only the end of fadeOut matters: the flipper has already changed page, so child 0 gets
		// the country title and any other child the city title before the title fades back in.
		if(animation == fadeOut) {
			if(flipperLocation.getDisplayedChild() == 0) {
				((TextView) getActivityActionBar().getCustomView().findViewById(R.id.text_title_bar)).setText(R.string.text_title_bar_select_country);
			} else {
				((TextView) getActivityActionBar().getCustomView().findViewById(R.id.text_title_bar)).setText(R.string.text_title_bar_select_city);
			}
			((TextView) getActivityActionBar().getCustomView().findViewById(R.id.text_title_bar)).startAnimation(fadeIn);
		}
	}
	@Override
	public void onAnimationStart(android.view.animation.Animation animation) {		
	}
	@Override
	public void onAnimationRepeat(android.view.animation.Animation animation) {		
	}
	
	@Override
	public void onBackPressed() {
		// Code 12 has no country page to go back to, so back leaves the screen; otherwise back
		// from the city page (child 1) flips to countries instead of closing.
		switch (getIntent().getIntExtra("CALL_FROM_ACTIVITY", 0)) {
		case 12:
			super.onBackPressed();
			break;
		default:
			if(flipperLocation.getDisplayedChild() == 1) {
				goToCountryList();
			} else {
				super.onBackPressed();
			}
			break;
		}
	}
	
	@Override
	public void onResultTask(Object result, String service, int status) {
		// Only get_ciudad replies are handled; status 0 or 2 is treated as a failure and only
		// shows a toast.
		if(service.equalsIgnoreCase("get_ciudad")) {
			if(mProgressDialog != null){
				mProgressDialog.dismiss();
			}
			if(status == 2 || status == 0) {
				Toast.makeText(this, R.string.msg_error_loading_city, Toast.LENGTH_LONG).show();
			} else {
				loadNewCityData((JSONObject) result);
			}
		}
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests 6 and 15 come from loadNewCityData; RESULT_OK from either one closes this
		// screen too.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case 6:
				finish();
				break;
			case 15:
				finish();
				break;
			default:
				break;
			}
		}		
	}
	
	@Override
	public void onClickOkButton(String tag) {
		if(tag.compareTo("noLocDialog") ==0 )
		{
			
		}
	}

	@Override
	public void onClickCancelButton(String tag) {
		
	}
	
	@Override
	public void onClickNeutralButton(String tag) {
		
	}
}
