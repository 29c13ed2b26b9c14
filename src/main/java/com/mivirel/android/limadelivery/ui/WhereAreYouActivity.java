/*
 * Lets the user set a delivery location and then routes to the restaurant list, a restaurant menu
 * or a deep-link target. The location can come from address fields built from the selected city's
 * config, from a country or city picked in ChangeLocationActivity, from a map search, or from the
 * device's current position. On the first resume, a fade-out animation runs on the progress view,
 * and its end callback performs the first load of country, city and address inputs from the city
 * config saved in preferences. GeoTracker callbacks fill the current GPS string. Server replies
 * arrive through onResultTask, keyed by web service name, and their handlers read the deep-link
 * intent stored by startDeepLinkCheck.
 */
package com.mivirel.android.limadelivery.ui;

import android.app.ActionBar;
import android.app.Service;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivirel.android.limadelivery.ClickDeliveryAplication;
import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.geo.GeoTracker;
import com.mivirel.android.limadelivery.task.CheckCoverageAppFactoryTask;
import com.mivirel.android.limadelivery.ui.fragment.dialog.AccountLoginDialog;
import com.mivirel.android.limadelivery.ui.fragment.dialog.AlertDialogDelivery;
import com.mivirel.android.limadelivery.util.AppStatus;
import com.mivirel.android.limadelivery.util.EnumScreens;
import com.mivirel.android.limadelivery.util.LogDelivery;
import com.mivirel.android.limadelivery.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements click, animation, location-change and dialog listener interfaces so that each of
 * those callbacks lands on this activity. Sign-in, progress dialog, preferences and the GPS string
 * come from LoginActivity.
 */
public class WhereAreYouActivity extends LoginActivity implements View.OnClickListener, Animation.AnimationListener, GeoTracker.OnLocationChanged, AlertDialogDelivery.OnClickDialogDeliveryListener {

    /**
     * Set by startFirstLoad from the city config's "pais_id". loadDataChangeCityUI then uses it as
     * the key into the application's city map.
     */
    Integer idCountry = 0;
    Integer idCity = 0;
    /**
     * Stays true until startFirstLoad succeeds once. While it is true, onResume restarts the
     * fade-out animation, and onAnimationEnd retries the first load.
     */
    boolean firstStart = true;
    /**
     * Target intent produced by startDeepLinkCheck. The deep-link result handlers read and extend
     * it, so it must be set before their web service replies arrive.
     */
    Intent intentLinkAct = null;
    Intent fallBackIntentLinkAct = null;
    /**
     * Second element of the array returned by the deep-link check, paired with intentLinkAct when
     * the link is executed.
     */
    AsyncTask<String, Void, Integer> deepLinkTaskAct = null;
    private GeoTracker mGeoTracker;
	private boolean useFacebook = false;
    /**
     * Marks that a location request started from the current-location button. onLocationChanged
     * uses it to resume that flow once a fix arrives.
     */
    private boolean cameFromCurrentLocButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_where_are_you);

        // The tracker must exist before getLocationBasedGPSFromServer can run a few lines below,
        // and before onDestroy stops it.
        mGeoTracker = new GeoTracker(this);

        // OR-ing with 0 leaves DISPLAY_SHOW_CUSTOM as the only flag, so only the custom title view
        // is shown and the default title and home elements are hidden.
        getActivityActionBar().setDisplayOptions(
                0 | ActionBar.DISPLAY_SHOW_CUSTOM);
        getActivityActionBar().setCustomView(R.layout.title_action_bar_where_are_you);
        Util.gtmScreenViews(this, EnumScreens.change_location);

        findViewById(R.id.layout_country_select_button).setOnClickListener(this);
        Util.loadLogoActionBar((ViewGroup) getActivityActionBar().getCustomView());
        findViewById(R.id.button_confirm_address).setOnClickListener(this);

        // The listener is attached here, before onResume first starts the animation.
        // onAnimationEnd then matches on this exact instance.
        animFadeOutProgress = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        animFadeOutProgress.setAnimationListener(this);
        findViewById(R.id.layout_city_select_button).setOnClickListener(this);

        // A position passed by the launching screen as a "gps" extra is used directly. Without
        // one, location updates start, and the first fix is stored in onLocationChanged.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("gps") != null) {
            setCurrentUserGps(getIntent().getExtras().getString("gps"));
        } else {
            LogDelivery.d("LOG DELIVERY", "no GPS, start listening again");
            getLocationBasedGPSFromServer();
        }

        mProgressDialog.setMessage(getString(R.string.msg_loading));


        findViewById(R.id.layout_button_current_loc_where_are_you).setOnClickListener(this);

        // A missing IS_GUEST key counts as guest. Guests get the login icon, and the
        // current-location button appears only when a non-empty "gps" preference is already saved.
        if (preferences.getBoolean("IS_GUEST", true)) {
            getActivityActionBar().getCustomView().findViewById(R.id.image_login).setOnClickListener(this);
            getActivityActionBar().getCustomView().findViewById(R.id.image_login).setVisibility(View.VISIBLE);
            if (!preferences.getString("gps", "").isEmpty()) {
                findViewById(R.id.layout_button_current_loc_where_are_you).setVisibility(View.VISIBLE);
            }
        } else {
            getActivityActionBar().getCustomView().findViewById(R.id.image_login).setVisibility(View.GONE);
        }

        Tracker t = ((ClickDeliveryAplication) getApplication()).getDefaultTracker();
        t.setScreenName("WhereAreYouScreen");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        Intent intentActivity = getIntent();
        //opened from a deep link: show the location dialog unless it was already shown
        if (intentActivity.hasExtra("DEEP_LINK_URL") && !intentActivity.getBooleanExtra("ALREADY_SHOWN_DIALOG_LOCATE_DEEPLINK", false)) {
            showDialogFromDeepLink();
        }
    }

    /**
     * Tells the user the location could not be reached and adds the dialog through a transaction.
     * commitAllowingStateLoss lets it be added even after the activity state is saved, at the cost
     * of the dialog not being restored if that state is later reused.
     */
    private void showDialogFromDeepLink() {
        AlertDialogDelivery alert = new AlertDialogDelivery(this);
        alert.setTxtMessage(R.string.text_cant_reach_location);
        alert.setTxtBtnOk(R.string.text_continue);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(alert, "noLocDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * Starts GeoTracker updates and registers this activity for both GPS and network fixes. Each
     * fix then arrives through onLocationChanged.
     */
    private void getLocationBasedGPSFromServer() {
        mGeoTracker.startListeningLocationUpdates();
        mGeoTracker.addOnGPSLocationChanged(this);
        mGeoTracker.addOnNetworkLocationChanged(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow closes the screen, and the item is still passed on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both the fade-out and the login icon refresh repeat on every resume until the first load
        // has succeeded.
        if (firstStart) {
            findViewById(R.id.progress_get_city_info).startAnimation(animFadeOutProgress);

            if (preferences.getBoolean("IS_GUEST", true)) {
                getActivityActionBar().getCustomView().findViewById(R.id.image_login).setOnClickListener(this);
                getActivityActionBar().getCustomView().findViewById(R.id.image_login).setVisibility(View.VISIBLE);
            } else {
                getActivityActionBar().getCustomView().findViewById(R.id.image_login).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Validates the address inputs first and does nothing when validation fails. Otherwise it
     * merges the typed values into the city's "estructura_geolocalizacion" template, saves the raw
     * values under VALUES_FROM_SEARCH and starts the inherited JavaScript geolocation search with
     * resultEntryJS reset.
     */
    private void goToSearchAddress() {
        LogDelivery.d("LOG DELIVERY", "search click!");
        if (validateInputFillUI(((LinearLayout) findViewById(R.id.layout_input_address)), "buscar")) {
            mProgressDialog.show();
            try {
                JSONObject objectValues = new JSONObject();
                objectValues = Util.buildDataToSend(
                        ((LinearLayout) findViewById(R.id.layout_input_address)), objectValues, true);

                // If no city config is saved, the default "" fails to parse and throws
                // JSONException. The catch below then dismisses the progress dialog so the screen
                // is not left blocked.
                JSONObject structReadyToSend = Util.buildAddressStructGeoloc(new JSONObject(preferences.getString("JSON_INIT_CONFIG_CITY", "")).getJSONObject("estructura_geolocalizacion"), objectValues);
                preferences.edit().putString("VALUES_FROM_SEARCH", objectValues.toString()).commit();
                resultEntryJS = false;
                useJavaScriptSearchGeoLoc(structReadyToSend, true);

            } catch (JSONException e) {
                e.printStackTrace();
                mProgressDialog.dismiss();
            } catch (NullPointerException e) {
                e.printStackTrace();
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * City and country changes share request code 6 and differ only in the CALL_FROM_ACTIVITY
     * extra (12 here, 6 for country). On return, onActivityResult reruns startFirstLoad and
     * dismisses the progress shown here.
     */
    private void goToChangeCity() {
        if (!mProgressDialog.isShowing()) mProgressDialog.show();
        Intent intent = new Intent(this, ChangeLocationActivity.class);
        Bundle extra = new Bundle();
        extra.putInt("CALL_FROM_ACTIVITY", 12);
        intent.putExtras(extra);
        startActivityForResult(intent, 6);
    }

    private void goToChangeCountry() {
        Intent intent = new Intent(this, ChangeLocationActivity.class);
        Bundle extra = new Bundle();
        extra.putInt("CALL_FROM_ACTIVITY", 6);
        intent.putExtras(extra);
        startActivityForResult(intent, 6);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_confirm_address:
                goToSearchAddress();
                break;
            case R.id.layout_button_current_loc_where_are_you:
                // The flag is set before the call so that, if no position is known yet, the fix
                // that arrives later re-enters the same flow.
                cameFromCurrentLocButton = true;
                goToRestaurantsListFromCurrentLocButton();
                break;
            case R.id.layout_country_select_button:
                goToChangeCountry();
                break;
            case R.id.layout_city_select_button:
                goToChangeCity();
                break;
			case R.id.image_login:
                onOpenDialogLogin();
				// Set only after the login dialog is shown. In this class it is read only by the
				// log in onActivityResult.
				useFacebook = true;
                break;
        }
    }

    private void onOpenDialogLogin() {
        loginDialog = new AccountLoginDialog();
        loginDialog.show(getSupportFragmentManager(), "login");
        Util.gtmScreenViews(this, EnumScreens.login);
    }

    /**
     * Handles the "get_ciudad" reply. It takes "data.ciudad", saves its config, id and country id
     * in one commit, then rebuilds the address inputs from its "estructura_direccion". The
     * fade-out runs only when the progress view is still visible.
     */
    private void loadNewCityData(JSONObject object) {

        String newCountryId = "";
        try {
            if (findViewById(R.id.progress_get_city_info).isShown()) {
                findViewById(R.id.progress_get_city_info).startAnimation(animFadeOutProgress);
            }
            // Read before the commit because the same value is stored as COUNTRY_ID. A missing key
            // throws before any preference is written.
            newCountryId = object.getJSONObject("data").getJSONObject("ciudad").getString("pais_id");

            preferences.edit().putString("JSON_INIT_CONFIG_CITY", object.getJSONObject("data").getJSONObject("ciudad").toString())
                    .putString("CITY_ID", object.getJSONObject("data").getJSONObject("ciudad").getString("id"))
                    .putString("COUNTRY_ID", newCountryId).commit();

            ((LinearLayout) findViewById(R.id.layout_input_address)).removeAllViews();

            loadInputAddressInUI(object.getJSONObject("data").getJSONObject("ciudad").getJSONArray("estructura_direccion"),
                    ((LinearLayout) findViewById(R.id.layout_input_address)), "buscar");

            findViewById(R.id.layout_container_input_address).setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.msg_error_loading_city, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Has three outcomes. With no position and a provider enabled, it shows progress and starts
     * listening, and onLocationChanged calls back here. With no provider, it shows a toast. With a
     * position, it follows a pending deep link or opens the restaurant list. Any exception shows a
     * toast and closes the screen.
     */
    private void goToRestaurantsListFromCurrentLocButton() {
        try {
            if (getCurrentUserGps().isEmpty()) {
                if (locationSourceAvaliable()) {
                    mProgressDialog.setMessage(getString(R.string.msg_loading));
                    if (!mProgressDialog.isShowing()) mProgressDialog.show();
                    getLocationBasedGPSFromServer();
                } else {
                    Toast.makeText(this, R.string.msg_cant_reach_location, Toast.LENGTH_LONG).show();
                }
            } else {
                Intent intentActivity = getIntent();
                if (intentActivity.hasExtra("DEEP_LINK_URL")) {
                    mProgressDialog.setMessage(getString(R.string.msg_loading));
                    if (!mProgressDialog.isShowing()) mProgressDialog.show();
                    Uri urlDeepLink = Uri.parse(intentActivity.getStringExtra("DEEP_LINK_URL"));
                    // This call sets intentLinkAct only when the check returns a result. A null
                    // result leaves the earlier value untouched.
                    startDeepLinkCheck(urlDeepLink);

                    if (intentLinkAct != null) {
                        Util.execDeepLinkOrPush(intentLinkAct, deepLinkTaskAct, getCurrentUserGps(), this);
                        // Removing the extra keeps a later pass through this screen from running
                        // the same deep link again.
                        intentActivity.removeExtra("DEEP_LINK_URL");
                    } else {
                        goToRestaurantsListCurrentLoc();
                    }
                } else {
                    goToRestaurantsListCurrentLoc();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.msg_error_initial_loading, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Sends the saved "gps" preference rather than the in-memory position. It closes this screen
     * right after starting the list, and System.gc only requests a collection.
     */
    private void goToRestaurantsListCurrentLoc() {

        Intent intent = new Intent(this, RestaurantsListActivity.class);
        intent.putExtra("gps", preferences.getString("gps", ""));
        intent.putExtra("CAME_FROM_SPLASH", true);
        startActivityForResult(intent, 9);

        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
        finish();
        System.gc();
    }

    /**
     * Rebuilds the country and city selection from the saved city config. For example, a config
     * with "pais_id" "3" and "id" "15" sets idCountry to 3, then looks up city 15 under key "3".
     * An empty or invalid config throws JSONException, which callers turn into an error toast.
     */
    private void startFirstLoad() throws JSONException {
        String countryName;
        String jsonString = preferences.getString("JSON_INIT_CONFIG_CITY", "");
        JSONObject object = new JSONObject(jsonString);

        idCountry = Integer.parseInt(object.getString("pais_id"));

        JSONObject objectCountry = ((ClickDeliveryAplication) getApplicationContext()).getListCountries().get(idCountry);
        LogDelivery.d("LOG DELIVERY", "idCountry: " + idCountry);
        LogDelivery.d("LOG DELIVERY", "object country: " + objectCountry);
        LogDelivery.d("LOG DELIVERY", "object: " + object);

        // The displayed country name comes from the COUNTRY_ID preference, not from the config's
        // pais_id. objectCountry above is only logged.
        countryName = ((ClickDeliveryAplication) getApplicationContext()).getListCountries().get(Integer.valueOf(preferences.getString("COUNTRY_ID", ""))).getString("nombre");
        loadDataChangeCityUI(object);

        ((TextView) findViewById(R.id.text_country_selected)).setText(countryName);
    }

    /**
     * Needs idCountry to be set first, since the city map is keyed by the country id as a string.
     * The local idCity is parsed from the config and hides the field of the same name.
     */
    private void loadDataChangeCityUI(JSONObject object) throws JSONException {
        int idCity = Integer.parseInt(object.getString("id"));
        JSONObject objectCity = ((ClickDeliveryAplication) getApplicationContext()).getHashCities().get("" + idCountry).get(idCity);
        ((TextView) findViewById(R.id.text_city_selected)).setText(objectCity.getString("nombre"));

        ((LinearLayout) findViewById(R.id.layout_input_address)).removeAllViews();
        loadInputAddressInUI(object.getJSONArray("estructura_direccion"), ((LinearLayout) findViewById(R.id.layout_input_address)), "buscar");
        findViewById(R.id.layout_container_input_address).setVisibility(View.VISIBLE);
    }

    /**
     * The utility returns either null or an array holding a target Intent and a task. Both fields
     * are replaced together, so they stay paired.
     */
    public void startDeepLinkCheck(Uri data) {
        Object[] resultCheck = Util.checkDataDeepLinkingOrPush(getCurrentUserGps(), this, data);
        if (resultCheck != null) {
            intentLinkAct = (Intent) resultCheck[0];
            deepLinkTaskAct = (AsyncTask<String, Void, Integer>) resultCheck[1];
        }
    }

    /**
     * Turns a Google geocoding result into a "lat,lng" position. For example, lat -12.05 and lng
     * -77.04 become "-12.05,-77.04". It then follows a pending deep link or opens the restaurant
     * list. A malformed result reopens the map search instead.
     */
    private void goToListRestaurantFromCheckGoogle(JSONObject object) {

        JSONObject objectGeo = null;
        try {
            objectGeo = object.getJSONObject("geometry").getJSONObject("location");
            setCurrentUserGps(objectGeo.getString("lat") + "," + objectGeo.getString("lng"));

            Intent intentActivity = getIntent();
            if (intentActivity.hasExtra("DEEP_LINK_URL")) {
                Uri urlDeepLink = Uri.parse(intentActivity.getStringExtra("DEEP_LINK_URL"));
                startDeepLinkCheck(urlDeepLink);

                if (intentLinkAct != null) {
                    Util.execDeepLinkOrPush(intentLinkAct, deepLinkTaskAct, getCurrentUserGps(), this);
                    intentActivity.removeExtra("DEEP_LINK_URL");
                } else startActivityRestaurantListFromGoogle();
            } else startActivityRestaurantListFromGoogle();

        } catch (JSONException e) {
            e.printStackTrace();
            goToMapSearch();
        }
    }

    /**
     * Opens the list with an empty address, clearing DELIVERY_ADDRESS and setting NEW_ADDRESS so
     * the next screen treats the position as a new address.
     */
    private void startActivityRestaurantListFromGoogle() {
        Intent intent = new Intent(this, RestaurantsListActivity.class);
        intent.putExtra("address", "");
        preferences.edit().putString("DELIVERY_ADDRESS", "").putBoolean("NEW_ADDRESS", true).commit();
        startActivityForResult(intent, 11);
        finish();
    }

    /**
     * Checks the network before storing the position. The coverage task receives the position, an
     * empty second value and the saved CITY_ID, and its reply comes back to onResultTask as
     * "validar_cobertura_app_factory".
     */
    @Override
    public void goToRestaurantAppFactory(String locationGPS) {
        if (AppStatus.isNetworkAvailable(this)) {
            LogDelivery.d("LOG DELIVERY", "gotorestaurantappfactory");

            setCurrentUserGps(locationGPS);

            if (getCurrentUserGps().isEmpty()) {
                Toast.makeText(this, R.string.msg_cant_reach_location, Toast.LENGTH_LONG).show();
            } else {
                new CheckCoverageAppFactoryTask(this, true).execute(new String[]{locationGPS, "", preferences.getString("CITY_ID", "")});
            }

        } else Toast.makeText(this, R.string.msg_network_need, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResultTask(Object object, String webservice, int result) {
        // The sign-in started from this screen's login dialog is LoginActivity's.
        super.onResultTask(object, webservice, result);
        // Web service names are matched case-insensitively. A name with no branch here is left to
        // the superclass call above.
        if (webservice.equalsIgnoreCase("get_ciudad")) {
            findViewById(R.id.progress_get_city_info).setVisibility(View.GONE);
            // results 2 and 0 mean the city could not be loaded
            if (result == 2 || result == 0) {
                Toast.makeText(this, R.string.msg_error_loading_city, Toast.LENGTH_LONG).show();
                findViewById(R.id.layout_container_input_address).setVisibility(View.GONE);
            } else loadNewCityData((JSONObject) object);
        } else if (webservice.equalsIgnoreCase("validar_cobertura_deep_link")) {
            onResultCheckDeepLinkRestaurant((JSONObject) object, result);
        } else if (webservice.equalsIgnoreCase("OPERATION_GET_PROMOS_BY_GPS")) {
            onResultCheckDeepLinkPromo((JSONArray) object, result);
        } else if (webservice.equalsIgnoreCase("validar_cobertura_app_factory")) {
            onResultCheckCoverageAppFactory((JSONObject) object, result);
        }
    }

    /**
     * Opens the restaurant menu directly only when the link asks for "direct", the response is not
     * "SIN_COBERTURA" and the establishment is open. Every other case, including a JSON error,
     * opens the landing screen. In all cases this screen then closes.
     */
    private void onResultCheckDeepLinkRestaurant(JSONObject responseCoverage, int result) {
        LogDelivery.d("LOG DELIVERY", "responseCoverage onResultCheckDeepLinkRestaurant: " + responseCoverage.toString());

        try {
            if (intentLinkAct.hasExtra("direct") && intentLinkAct.getBooleanExtra("direct", false) && !responseCoverage.getString("response").equalsIgnoreCase("SIN_COBERTURA") && responseCoverage.getJSONObject("data").getJSONObject("Establecimiento").getBoolean("abierto")) {
                LogDelivery.d("LOG DELIVERY", "YIIISSSSS recognized");
                goToDirectRestaurantDeepLink(responseCoverage);
            } else goToLandingRestaurantDeepLink(responseCoverage);
        } catch (JSONException e) {
            goToLandingRestaurantDeepLink(responseCoverage);
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Attaches the raw coverage response and the current position to the deep-link intent before
     * starting it.
     */
    private void goToLandingRestaurantDeepLink(JSONObject responseCoverage) {
        intentLinkAct.putExtra("RESPONSE_COVERAGE", responseCoverage.toString());
        intentLinkAct.putExtra("GPS_LOCATION", getCurrentUserGps());
        startActivity(intentLinkAct);
    }

    /**
     * Replaces the stored deep-link intent with one for the menu screen, carrying the whole "data"
     * object as "Establecimiento".
     */
    private void goToDirectRestaurantDeepLink(JSONObject responseCoverage) throws JSONException {
        intentLinkAct = new Intent(this, MenuRestaurantActivity.class);
        intentLinkAct.putExtra("Establecimiento", responseCoverage.getJSONObject("data").toString());
        intentLinkAct.putExtra("gps", getCurrentUserGps());
        startActivity(intentLinkAct);
    }

    /**
     * Promo replies always go to the landing screen, with a "cobertura" flag computed from the
     * returned promotion list. This screen closes afterwards.
     */
    private void onResultCheckDeepLinkPromo(JSONArray responseCoverage, int result) {
        LogDelivery.d("LOG DELIVERY", "responseCoverage onResultCheckDeepLinkPromo: " + responseCoverage.toString());
        if (intentLinkAct.hasExtra("direct") && intentLinkAct.getBooleanExtra("direct", false)) {
            LogDelivery.d("LOG DELIVERY", "YIIISSSSS recognized");
            intentLinkAct.putExtra("direct", intentLinkAct.getBooleanExtra("direct", false));
        }
        // The landing reads whether the link's promotion (or product) is among those for the point.
        intentLinkAct.putExtra("cobertura", isLinkedItemInPromos(responseCoverage, intentLinkAct));
        goToLandingPromoDeepLink(responseCoverage);
        finish();
    }

    private void goToLandingPromoDeepLink(JSONArray responseCoverage) {
        intentLinkAct.putExtra("RESPONSE_COVERAGE", responseCoverage.toString());
        intentLinkAct.putExtra("GPS_LOCATION", getCurrentUserGps());
        startActivity(intentLinkAct);
    }

    /**
     * A result of 1 opens the menu of the covering establishment and closes this screen. A result
     * of 4 shows the server's "msg", or a default no-coverage text when that is absent. Any other
     * result, or a missing establishment id, shows a generic error toast.
     */
    private void onResultCheckCoverageAppFactory(JSONObject responseCoverage, int result) {
        if (result == 1) {
            Intent intent = new Intent(this, MenuRestaurantActivity.class);
            try {
                preferencesEditor.putBoolean("NEW_ADDRESS", true).commit();
                String idEstablecimiento = responseCoverage.getJSONObject("data").getJSONObject("Cobertura").getString("establecimiento_id");
                intent.putExtra("restaurant_id", idEstablecimiento);
                intent.putExtra("gps", getCurrentUserGps());
                intent.putExtra("FROM_PROMO", false);
                startActivityForResult(intent, 13);
                finish();
            } catch (JSONException e) {
                Toast.makeText(this, R.string.msg_error_initial_loading, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } else if(result == 4){
            Toast.makeText(this, responseCoverage.optString("msg",getString(R.string.text_address_no_coverage)), Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(this, R.string.msg_error_initial_loading, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Map search uses request code 7. onActivityResult passes its "map_result_search" JSON to
     * goToListRestaurantFromCheckGoogle.
     */
    public void goToMapSearch() {
        Intent intent = new Intent(this, MapForLocationActivity.class);
        startActivityForResult(intent, 7);
        mProgressDialog.dismiss();
    }

    /**
     * The fade-out applied to the city-info progress view. It is compared by identity in
     * onAnimationEnd.
     */
    Animation animFadeOutProgress;

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // When the fade ends, the progress view is hidden and the address inputs are shown. The
        // first load runs only while firstStart is true. On JSON failure the flag stays set, so
        // the next resume retries both the animation and the load.
        if (animation == animFadeOutProgress) {
            findViewById(R.id.progress_get_city_info).setVisibility(View.GONE);
            findViewById(R.id.layout_container_input_address).setVisibility(View.VISIBLE);
            if (firstStart) {
                try {
                    LogDelivery.d("LOG DELIVERY", "first load animation end");
                    startFirstLoad();
                    firstStart = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.msg_error_loading_city, Toast.LENGTH_LONG).show();
                    findViewById(R.id.layout_container_input_address).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogDelivery.d("LOG DELIVERY", "activityresult where are you");
        LogDelivery.d("LOG DELIVERY", "useFB result: " + useFacebook);

        // The progress dialog shown before launching another screen is dismissed whatever the
        // result.
        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();

        if (resultCode == RestaurantsListActivity.RESULT_OK) {
            LogDelivery.d("LOG DELIVERY", "resultcode: " + resultCode);

            if (mProgressDialog != null) mProgressDialog.dismiss();

            //from map search
            if (requestCode == 7) {
                try {
                    goToListRestaurantFromCheckGoogle(new JSONObject(data.getStringExtra("map_result_search")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (requestCode == 6) {
                try {
                    LogDelivery.d("LOG DELIVERY", "first load activity result");
                    startFirstLoad();
                    firstStart = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.msg_error_loading_city, Toast.LENGTH_LONG).show();
                    findViewById(R.id.layout_container_input_address).setVisibility(View.INVISIBLE);
                }
            }

            if (requestCode == 11) {
                LogDelivery.d("LOG DELIVERY", "finish in request where are you");
                setResult(RestaurantsListActivity.RESULT_OK);
                finish();
            }

            if (mProgressDialog.isShowing()) mProgressDialog.dismiss();

        } else if (resultCode == 17) {
            String locationGPS = preferences.getString("gps", "");
            Intent intent = new Intent(this, RestaurantsListActivity.class);
            intent.putExtra("gps", locationGPS);
            preferences.edit().putBoolean("NEW_ADDRESS", true).commit();
            startActivityForResult(intent, 11);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops location updates before teardown so the tracker no longer calls back into this
        // activity.
        mGeoTracker.stopListeningLocationUpdates();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged() {
        // A fix is stored only while no position is known, with GPS preferred over network. Once a
        // position exists, the next callback stops the updates. If both fixes are null, the
        // position stays empty.
        if (getCurrentUserGps().isEmpty()) {

            if (mGeoTracker.getGPSLocation() != null)
                setCurrentUserGps("" + mGeoTracker.getGPSLocation().getLatitude() + "," + mGeoTracker.getGPSLocation().getLongitude());
            else if (mGeoTracker.getNetworkLocation() != null)
                setCurrentUserGps("" + mGeoTracker.getNetworkLocation().getLatitude() + "," + mGeoTracker.getNetworkLocation().getLongitude());

            // The flag is cleared before re-entering the button flow, so only this one fix resumes
            // it.
            if (cameFromCurrentLocButton) {
                cameFromCurrentLocButton = false;

                goToRestaurantsListFromCurrentLocButton();
            }
        } else {
            mGeoTracker.stopListeningLocationUpdates();
        }
    }

    /**
     * Reports whether the GPS or network provider is enabled. It says nothing about whether a fix
     * is already available.
     */
    private boolean locationSourceAvaliable() {

        LocationManager locationMan = (LocationManager) getSystemService(Service.LOCATION_SERVICE);

        if (locationMan.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            LogDelivery.d("LOG DELIVERY", "location source found");
            return true;
        }

        return false;
    }
}
