/*
 * Runs the home screen of a delivery app: it lists the user's saved delivery addresses, finds the
 * device's current position, and builds a form for typing a new address, then sends the user on to
 * a restaurant list or a restaurant menu. A two-page ViewFlipper holds the address list (child 0)
 * and the new-address form (child 1), and chained fade animations, all ending in onAnimationEnd,
 * switch spinners, empty states and the form on and off. Background tasks report back through
 * onResultTask, which picks a handler by service name. The handlers share the fields locationGPS,
 * mCurrentLocation, timeOutReachGPS, callFromCurrentLoc and defaultDistance with the location
 * callbacks. They also read and write SharedPreferences keys such as CITY_ID, COUNTRY_ID, gps,
 * DELIVERY_ADDRESS, PLAIN_ADDRESS and NEW_ADDRESS, which later screens read.
 */
package com.mivirel.android.limadelivery.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.appboy.Appboy;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.mivirel.android.limadelivery.ClickDeliveryAplication;
import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.UserSession;
import com.mivirel.android.limadelivery.adapters.AddressesListAdapter;
import com.mivirel.android.limadelivery.adapters.OrdersListAdapter;
import com.mivirel.android.limadelivery.geo.GeoTracker;
import com.mivirel.android.limadelivery.task.CheckCoverageAppFactoryTask;
import com.mivirel.android.limadelivery.task.CheckVersionTask;
import com.mivirel.android.limadelivery.task.GetInitialDataTask;
import com.mivirel.android.limadelivery.task.GetLocationGoogleTask;
import com.mivirel.android.limadelivery.task.GetOrderHistoricalTask;
import com.mivirel.android.limadelivery.task.GetOrdersDetailListTask;
import com.mivirel.android.limadelivery.task.GetSavedAddressListTask;
import com.mivirel.android.limadelivery.ui.fragment.dialog.AlertDialogDelivery;
import com.mivirel.android.limadelivery.ui.fragment.dialog.NearbyAddressDialog;
import com.mivirel.android.limadelivery.ui.fragment.dialog.OrdersDetailDialog;
import com.mivirel.android.limadelivery.util.AppStatus;
import com.mivirel.android.limadelivery.util.EnumScreens;
import com.mivirel.android.limadelivery.util.LogDelivery;
import com.mivirel.android.limadelivery.util.RoundedTransformation;
import com.mivirel.android.limadelivery.util.Util;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for clicks, animation ends, location fixes, list taps and the buttons of
 * its own dialogs. The fields preferences, mProgressDialog, inAppMsgActive, resultEntryJS and
 * urlToUpdate, and helpers such as sortDirByGPS and validateInputFillUI, are inherited from
 * MultisActivity.
 */
public class HomeActivity extends MultisActivity implements View.OnClickListener, Animation.AnimationListener,
        GeoTracker.OnLocationChanged, AdapterView.OnItemClickListener, GoogleApiClient.OnConnectionFailedListener,
        AlertDialogDelivery.OnClickDialogDeliveryListener, NearbyAddressDialog.OnClickNearbyAddressDialogListener,
        OrdersDetailDialog.OnClickOrdersDialogListener {


    /**
     * Starts empty and is replaced by the payment history array when that request succeeds
     * (onResultGetOrders, case 1). The pay menu item shows whatever it holds at the moment it is
     * tapped.
     */
    JSONArray arrayPayHistory = new JSONArray();

    /**
     * Request codes passed to startActivityForResult. onActivityResult switches on these three
     * values.
     */
    private static final int REQUEST_CHANGE_LOCATION = 6;
    private static final int REQUEST_ADDRESS_FROM_MAP = 2;
    private static final int REQUEST_RESTAURANTS_LIST = 10;
    /**
     * Holds the fix as "lat,lng", for example "1.5,2.25". An empty string means no fix has been
     * taken yet, and onLocationChanged stores a new fix only while it is empty.
     */
    private String locationGPS = "";
    /**
     * Set by getCurrentLocationGPS so that the next location callback loads addresses near the
     * fix. That callback clears it again, so one button press triggers exactly one load.
     */
    private boolean getCurrentLocFromButton = false;
    /**
     * Gates goToRestaurantsList. The positive button of the nearby dialog clears it because that
     * path opens the list itself. Case 2 of onResultGetNearby sets it again.
     */
    private boolean callFromCurrentLoc = true;
    private GeoTracker mGeoTracker;
    private Location mCurrentLocation;
    /**
     * Non-null while a history request is running. onResume starts a new request only when it is
     * null, and onResultGetHistoricDelivery resets it.
     */
    private GetOrderHistoricalTask taskHistoric = null;
    /**
     * The city configuration JSON stored under JSON_INIT_CONFIG_CITY. Its "estructura_direccion"
     * array, kept in paramsAddress, describes the fields of the new-address form.
     */
    private JSONObject paramsCity;
    private JSONArray paramsAddress;
    private JSONArray lastOrders;
    /**
     * The last saved-address array received, unsorted. onAnimationEnd reads it when the list
     * spinner finishes fading, to choose between the empty state and the list header.
     */
    private JSONArray arrayAddress = new JSONArray();
    /**
     * Set when confirmLocationChangedInUI cannot read the country and city data and re-runs the
     * initial data task. onResultCheckCityLocation then saves the configuration and redraws
     * instead of opening the restaurant list.
     */
    private boolean fromExceptionInitialLoading = false;
    private AddressesListAdapter addressesListAdapter ;
    private AddressesListAdapter addressesNearbyListAdapter ;
    /**
     * Search radius sent with the saved-address request. It is empty, meaning no limit, except
     * when the current-location button fills it from R.string.defaultDistance. Every onClick and
     * every confirmLocationChangedInUI clears it again.
     */
    private String defaultDistance;
    private OrdersListAdapter ordersListAdapter;
    /**
     * Captured in onCreateOptionsMenu so that onResultGetOrders can show or hide items after the
     * menu exists.
     */
    private Menu mMenu;
	private String urlImageFB;
	/**
	 * Becomes true once a location or nearby result, or the timeout itself, has ended the wait.
	 * The pending timeout runnable does nothing when it finds this true.
	 */
	private boolean timeOutReachGPS = false;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * the timeout runs on the UI thread.
	 */
	private final Handler timeOutHandler = new Handler();
    /**
     * Its children are added in onCreate in a fixed order: index 0 is the address list and index 1
     * is the new-address form. getChildAt(1) and onBackPressed depend on that order.
     */
    private ViewFlipper flipperHome;
    private LinearLayout headerListHome;
    private ListView listAddress;
    /**
     * Each fade below is a separate Animation object, even where two load the same resource.
     * onAnimationEnd tells them apart by identity, so sharing one instance would run the wrong
     * follow-up step.
     */
    private Animation slideInLeft;
    private Animation slideInRight;
    private Animation slideOutLeft;
    private Animation slideOutRight;
    private Animation fadeIn;
    private Animation fadeOut;
    private Animation fadeInList;
    private Animation fadeOutProgress;
    private Animation fadeInNewAddress;
    private Animation fadeOutLoadingInputAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with no radius, so the first address load is not limited by distance.
        defaultDistance = "";
        setContentView(R.layout.activity_home);

        // Active inApp
        inAppMsgActive = true;


        ClickDeliveryAplication.screenBreadCrumb = "[" + EnumScreens.home.getScreenName() + "]";
        Util.gtmScreenViews(this, EnumScreens.home);
        flipperHome = (ViewFlipper) findViewById(R.id.flipper_home);
        // Must exist before getLocationBasedGPSFromServer below registers listeners on it.
        mGeoTracker = new GeoTracker(this);

        // The list page must be added before the form page; see flipperHome.
        flipperHome.addView(getLayoutInflater().inflate(R.layout.view_home_list_address, null));
        flipperHome.addView(getLayoutInflater().inflate(R.layout.view_add_new_address, null));
        slideInLeft = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        slideOutRight = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeInList = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOutProgress = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        // Sets the initial direction for moving forward to the form. goToNewAddressView and
        // goToAddressListView swap these after each flip so the way back slides the other way.
        flipperHome.setInAnimation(slideInRight);
        flipperHome.setOutAnimation(slideOutLeft);

        fadeInNewAddress = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOutLoadingInputAddress = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        // Every fade that needs a follow-up step gets this activity as listener.
        // fadeOutLoadingInputAddress is what makes the form get built.
        fadeOutLoadingInputAddress.setAnimationListener(this);
        fadeIn.setAnimationListener(this);
        fadeOut.setAnimationListener(this);
        fadeInList.setAnimationListener(this);
        fadeOutProgress.setAnimationListener(this);
        fadeInNewAddress.setAnimationListener(this);
        // Drops search values that goToSearchRestaurantsBasedOnAddress stored on an earlier visit.
        preferences.edit().remove("VALUES_FROM_SEARCH").commit();

        // The header carries the new-address, current-location and edit buttons. It scrolls with
        // the list, and its clicks go to onClick.
        headerListHome = (LinearLayout) getLayoutInflater().inflate(R.layout.header_list_home, null);
        headerListHome.findViewById(R.id.layout_button_new_address).setOnClickListener(this);
        headerListHome.findViewById(R.id.layout_button_current_loc).setOnClickListener(this);
        headerListHome.findViewById(R.id.layout_edit_address).setOnClickListener(this);

        flipperHome.getChildAt(1).findViewById(R.id.layout_button_search_restaurant).setOnClickListener(this);
        findViewById(R.id.get_orders).setOnClickListener(this);
        findViewById(R.id.layout_location_container).setOnClickListener(this);

        listAddress = (ListView) flipperHome.getChildAt(0).findViewById(R.id.list_address_home);
        listAddress.setOnItemClickListener(this);
        listAddress.setAdapter(null);
        // The header is added as non-selectable, so list position 0 is always the header and
        // onItemClick ignores it.
        listAddress.addHeaderView(headerListHome,null,false);

        // The locating message is set here and again in getCurrentLocationGPS, because other flows
        // may change the dialog text.
        mProgressDialog.setMessage(getString(R.string.text_locating));
        // The push token lives in a separate "push_settings" file, which logout clears along with
        // the main preferences.
        SharedPreferences settings = getSharedPreferences("push_settings", MODE_PRIVATE);
        // Without a stored token there is nothing to register yet.
        String pushToken = settings.getString("PUSH_TOKEN", "");
        if (!pushToken.isEmpty())
            Appboy.getInstance(this).registerAppboyPushMessages(pushToken);


        // Starts listening for fixes right away. No fix triggers a load until the current-location
        // button sets getCurrentLocFromButton.
        getLocationBasedGPSFromServer();
        // Draws the city bar, resets the form and requests saved addresses with no radius. Passing
        // true suppresses the "location changed" toast.
        confirmLocationChangedInUI(true);



        TextView txtAvatar = (TextView) findViewById(R.id.text_name_avatar);

        txtAvatar.setText(preferences.getString("nombre", ""));

        // Re-reads the same configuration that confirmLocationChangedInUI parsed. If parsing
        // fails, the previous paramsCity and paramsAddress are kept and the error is only printed.
        try {
            paramsCity = new JSONObject(preferences.getString(
                    "JSON_INIT_CONFIG_CITY", ""));
            paramsAddress = paramsCity.getJSONArray("estructura_direccion");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Load logo in custom action bar view
        getActivityActionBar().getCustomView().findViewById(R.id.dummy_img).setVisibility(View.INVISIBLE);
        Util.loadLogoActionBar((ViewGroup) getActivityActionBar().getCustomView());

		
        // The profile picture is loaded only when a Facebook user id is stored. Picasso loads it
        // asynchronously, sizes it to the ImageView with fit(), and shows the placeholder while it
        // loads and on error.
        if(!preferences.getString("facebook_userid","").isEmpty()){
            urlImageFB = "http://graph.facebook.com/"+preferences.getString("facebook_userid","")+"/picture?type=square&height=200&type=normal&width=200";
            Picasso.with(this)
                    .load(urlImageFB)
                    .transform(new RoundedTransformation(120, 0))
                    .fit()
                    .placeholder(R.drawable.placeholder_login)
                    .error(R.drawable.placeholder_login)
                    .into((ImageView)findViewById(R.id.img_profile_avatar));
        }

        Tracker t = ((ClickDeliveryAplication) getApplication()).getDefaultTracker();
        // A missing IS_GUEST flag defaults to true, so an unknown user is reported as a guest
        // screen view.
        if (preferences.getBoolean("IS_GUEST", true)) {
        	
            // Set screen name.
            t.setScreenName("HomeGuest");

            // Send a screen view.
            t.send(new HitBuilders.ScreenViewBuilder().build());
            
        } else {
        	
            // Set screen name.
            t.setScreenName("HomeRegistered");

            // Send a screen view.
            t.send(new HitBuilders.ScreenViewBuilder().build());
            
        }

        // Sends the city id and app name. The reply comes back through onResultTask as
        // "get_version" and goes to onResultCheckVersion.
        CheckVersionTask versionTask = new CheckVersionTask(this);
        versionTask.execute(preferences.getString("CITY_ID",""),Util.getAppName());
        checkRegistrationDevice();
        findViewById(R.id.buttonCardIO).setOnClickListener(this);

        Intent intentActivity = getIntent();
        // The dialog is shown only when the intent carries a deep link and the caller has not
        // flagged that it was already shown.
        if (intentActivity.hasExtra("DEEP_LINK_URL") && !intentActivity.getBooleanExtra("ALREADY_SHOWN_DIALOG_LOCATE_DEEPLINK", false)) {
                showDialogFromDeepLink();
        }

    }

    /**
     * Commits with state loss allowed, so the dialog can be added even after the activity state
     * has been saved. Its tag "noLocDialog" is not matched in onClickOkButton, so OK only closes
     * it.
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
     * Stops updates and removes both listeners, so GeoTracker no longer calls back into this
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        setResult(RESULT_OK);
        mGeoTracker.stopListeningLocationUpdates();
        mGeoTracker.removeOnGPSLocationChanged();
        mGeoTracker.removeOnNetworkLocationChanged();
        super.onDestroy();

    }

    /**
     * The pay item stays hidden until payment history arrives. mMenu is stored before the task
     * starts, so a handler that later looks up menu items finds them. The task is given the stored
     * user id, defaulting to "0", and the city id.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        MenuItem mPayHistory = menu.findItem(R.id.action_my_pay);
        mPayHistory.setVisible(false);
        mMenu = menu;
        GetOrdersDetailListTask taskListDetail = new GetOrdersDetailListTask(preferences, this);

        taskListDetail.execute(preferences.getString("User", "0"), preferences.getString("CITY_ID", ""));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            // Opens the orders dialog with whatever arrayPayHistory holds. The item is made
            // visible only after a successful result has filled it.
            case R.id.action_my_pay:
            	showDetailList(arrayPayHistory);
                break;
            case R.id.action_logout:
                showLogOutDialog();
                break;
            default:
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * The tag "logout" is what onClickOkButton matches to run the logout steps.
     */
    public void showLogOutDialog() {
        AlertDialogDelivery alertDialogDelivery = new AlertDialogDelivery(this);

        alertDialogDelivery.setTxtTittle(R.string.tittle_logout);
        alertDialogDelivery.setTxtMessage(R.string.msg_logout);
        alertDialogDelivery.setTxtBtnOk(R.string.text_yes);
        alertDialogDelivery.setTxtBtnCancel(R.string.text_no);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(alertDialogDelivery, "logout");
        ft.commitAllowingStateLoss();
    }

    /*
     * Anim mtds
     */

    private void goToNewAddressView() {
        flipperHome.showNext();
        flipperHome.setInAnimation(slideInLeft);
        flipperHome.setOutAnimation(slideOutRight);
        findViewById(R.id.layout_location_container).startAnimation(fadeOut);

    }

    /**
     * Mirror of goToNewAddressView. fadeIn makes the location bar visible again when it ends.
     */
    private void goToAddressListView() {
        flipperHome.showPrevious();
        flipperHome.setInAnimation(slideInRight);
        flipperHome.setOutAnimation(slideOutLeft);
        findViewById(R.id.layout_location_container).startAnimation(fadeIn);
    }

    /*
     * end anim mtds
     */

    /*
     * Getting gps mtds
     */

    private void getCurrentLocationGPS(boolean clearPrevLocation) {
        timeOutReachGPS = false;
        getCurrentLocFromButton = true;
        mProgressDialog.setMessage(getString(R.string.text_locating));
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

        if (clearPrevLocation) {
            locationGPS = "";
        }


        // Needs both a network connection and at least one enabled provider. On either failure
        // only a toast appears. The dialog stays up until the 15 s timeout started by
        // onClickCurrentLocation dismisses it.
        if (AppStatus.isNetworkAvailable(this)) {
            if (locationSourceAvaliable()) {
                getLocationBasedGPSFromServer();
            } else {
                Toast.makeText(this, R.string.msg_no_location_avaliable, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.msg_network_need, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Fires once, 15000 ms (15 s) later, on the thread that created the Handler. It acts only if
     * no location or nearby result has set timeOutReachGPS in the meantime. A new request's
     * timer replaces the one still pending.
     */
    private void startCounterTimeOutGPS() {

        timeOutHandler.removeCallbacksAndMessages(null);
        timeOutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!timeOutReachGPS) {
                    LogDelivery.d("LOG DELIVERY", "Timeout gps reach, redirect to search by address");
                    timeOutReachGPS = true;
                   onReachTimeOut();
                }
            }
        }, 15000);


    }
    /**
     * Dismisses the dialog and stops updates but leaves the listeners registered. It then moves to
     * the new-address form so the user can type an address.
     */
    private void onReachTimeOut() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mGeoTracker.stopListeningLocationUpdates();
        Toast.makeText(this, R.string.msg_time_out_reach_gps_home, Toast.LENGTH_LONG).show();
        goToNewAddressView();

    }

    /**
     * Only starts GeoTracker updates and registers this activity for both GPS and network fixes.
     * The fixes arrive in onLocationChanged; no server call is made here.
     */
    private void getLocationBasedGPSFromServer() {
        mGeoTracker.startListeningLocationUpdates();
        mGeoTracker.addOnGPSLocationChanged(this);
        mGeoTracker.addOnNetworkLocationChanged(this);

    }

    /**
     * Returns true when either the GPS or the network provider is enabled. Both disabled returns
     * false.
     */
    private boolean locationSourceAvaliable() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /*
     * end gps mtds
     */

    /**
     * This mtd is for load saved address list
     */



    private void loadSavedAddressList(JSONArray addresses) {

        if (addresses == null || addresses.length() == 0) {
            headerListHome.findViewById(R.id.text_title).setVisibility(View.GONE);
            findViewById(R.id.layout_edit_address).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_no_address_list).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_no_address_list).setVisibility(View.GONE);
            headerListHome.findViewById(R.id.text_title).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_edit_address).setVisibility(View.VISIBLE);

        }
        addressesListAdapter = new AddressesListAdapter(addresses, getLayoutInflater(), true,false,this);
        listAddress.setAdapter(addressesListAdapter);
        listAddress.setOnItemLongClickListener(addressesListAdapter);
        listAddress.startAnimation(fadeInList);


    }

    /*
     * End saved address list
     */

    /*
     * Start Map Results mtds
     */

    private void goToRestaurantListFromAddressList(int position) {
        Intent intentSend = new Intent(HomeActivity.this, RestaurantsListActivity.class);
        try {
            JSONObject objectSelected = addressesListAdapter.getItem(position);
            intentSend.putExtra("address", objectSelected.getString("direccion"));
            preferences.edit().putString("PLAIN_ADDRESS", objectSelected.getString("direccion") + ", " + preferences.getString("CITY_NAME", "")).commit();
            intentSend.putExtra("gps", objectSelected.getString("gps"));
            preferences.edit().putString("DELIVERY_ADDRESS", objectSelected.toString()).putBoolean("NEW_ADDRESS", false).commit();

            startActivityForResult(intentSend, REQUEST_RESTAURANTS_LIST);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Response id 1 means the point is covered: the menu screen opens with the establishment id
     * from data.Cobertura and the current locationGPS. Id 4 shows the no-coverage toast. Any other
     * id, or a missing field, shows the generic loading error.
     */
    private void onResultCheckCoverageAppFactory(JSONObject response, int responseId) {
        if (responseId == 1) {
            Intent intentSend = new Intent(HomeActivity.this, MenuRestaurantActivity.class);
            try {
                String idEstablecimiento = response.getJSONObject("data").getJSONObject("Cobertura").getString("establecimiento_id");
                intentSend.putExtra("restaurant_id", idEstablecimiento);
                intentSend.putExtra("gps", locationGPS);
                intentSend.putExtra("FROM_PROMO", false);

                startActivityForResult(intentSend, 13);
            } catch (JSONException e) {
                Toast.makeText(this, R.string.msg_error_initial_loading, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } else if (responseId == 4) {
            Toast.makeText(this, R.string.text_address_no_coverage, Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(this, R.string.msg_error_initial_loading, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds a separate adapter for the dialog and keeps it in addressesNearbyListAdapter, because
     * onItemClickNearbyAddressButton reads the tapped row from it.
     */
    public void showNearbyAddress(JSONArray dataArray) {

        addressesNearbyListAdapter = new AddressesListAdapter(dataArray, getLayoutInflater(), false,false,this);

        NearbyAddressDialog alertDialogDelivery = new NearbyAddressDialog(preferences, this,addressesNearbyListAdapter);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(alertDialogDelivery, "NearbyAddress");
        ft.commitAllowingStateLoss();
    }

    /**
     * Opens the restaurant list for locationGPS and also reverse-geocodes mCurrentLocation, which
     * must already be set. Clearing callFromCurrentLoc keeps goToRestaurantsList from opening a
     * second list later. The gps and NEW_ADDRESS true preferences are committed before the list
     * starts.
     */
    public void onClickPostiveNearbyAddressDialog() {


        LogDelivery.d("LOG DELIVERY", "onClickPostiveNearbyAddressDialog");
        Intent intentSearchByLocation = new Intent(HomeActivity.this, RestaurantsListActivity.class);

        intentSearchByLocation.putExtra("gps", locationGPS);
        callFromCurrentLoc = false;
        GetLocationGoogleTask taskGoogleLocation = new GetLocationGoogleTask(this, 2);
        taskGoogleLocation.execute(mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude());

        preferences.edit().putString("gps", locationGPS).putBoolean("NEW_ADDRESS", true).commit();
        startActivityForResult(intentSearchByLocation, REQUEST_RESTAURANTS_LIST);

    }

    private void onClickNegativeNearbyAddressDialog(DialogInterface dialog) {
        dialog.dismiss();
    }

    /**
     * Sorts the list by distance to the current location, if one is known.
     */
    private JSONArray getListSort(JSONArray unSortlist) {

            String gps = "";
            if (mCurrentLocation != null) {
                gps = mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude();
            } else {
                if (getIntent().getExtras() != null) {
                    if (getIntent().getStringExtra("gps") != null) {
                        if (!getIntent().getStringExtra("gps").isEmpty()) {
                            gps = getIntent().getStringExtra("gps");
                        }
                    }
                }
            }
            if (!gps.isEmpty()) {
                try {
                    return sparseArrayToJSONArray(sortDirByGPS(unSortlist, gps, "gps"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        return unSortlist;
    }


    /*
     * Get Saved list Results
     */
    private void onResultGetSavedAddressTask(JSONObject response, int errorType) {
        JSONArray dataArray = null;
        if (findViewById(R.id.progress_bar_home_list).isShown()) {
            findViewById(R.id.progress_bar_home_list).startAnimation(fadeOutProgress);
        }

        switch (errorType) {
            case 1:
                try {
                    dataArray = response.getJSONArray("data");
                    arrayAddress = dataArray;
                } catch (JSONException e) {
                    dataArray = new JSONArray();
                    arrayAddress = dataArray;
                }
                dataArray = getListSort(dataArray);
                loadSavedAddressList(dataArray);
                break;
            case 0:

                Toast.makeText(this, R.string.msg_error_get_address, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                try {
                    dataArray = response.getJSONArray("data");
                    arrayAddress = dataArray;

                } catch (JSONException e) {
                    dataArray = new JSONArray();
                    arrayAddress = dataArray;
                }
                loadSavedAddressList(dataArray);
                break;
            default:
                break;
        }
    }

    /**
     * Code 1 shows the pay item and stores the array. Codes 0 and 2 hide the pay item and pin
     * logout to the action bar, and only code 0 adds a toast. Each branch also closes the progress
     * dialog if it is open.
     */
    private void onResultGetOrders(Object result, int responseId) {
        switch (responseId) {
            case 0:
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }              
                MenuItem mPayHistory = mMenu.findItem(R.id.action_my_pay);
                mPayHistory.setVisible(false);
                MenuItem mLogout = mMenu.findItem(R.id.action_logout);
                mLogout.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                Toast toast = Toast.makeText(this, R.string.msg_cant_reach_orders, Toast.LENGTH_SHORT);
                toast.show();
                break;

            case 1:

                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                MenuItem myPayHistory = mMenu.findItem(R.id.action_my_pay);
                myPayHistory.setVisible(true);
                arrayPayHistory = (JSONArray)result;
            break;
            case 2:

                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                MenuItem mPayHistoryLogout = mMenu.findItem(R.id.action_my_pay);
                mPayHistoryLogout.setVisible(false);
                MenuItem mLogout1 = mMenu.findItem(R.id.action_logout);
                mLogout1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            break;
        }

    }

    /**
     * Codes 0 and 1 close the dialog and mark the wait as finished. Code 1 shows the nearby dialog
     * from "data", or a toast if it is missing. Code 2 re-enables callFromCurrentLoc and
     * reverse-geocodes mCurrentLocation, which must be set, so the flow can open the restaurant
     * list itself.
     */
    private void onResultGetNearby(Object response, int responseId) {
        switch (responseId) {
            case 0:

                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                
                timeOutReachGPS = true;

                Toast toast = Toast.makeText(this, R.string.msg_cant_reach_location, Toast.LENGTH_SHORT);
                toast.show();
                break;

            case 1:

                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                
                timeOutReachGPS = true;
                try {
                    JSONObject responseJo = (JSONObject) response;
                    showNearbyAddress(responseJo.getJSONArray("data"));
                } catch (JSONException e) {
                    Toast toastError = Toast.makeText(this, R.string.msg_cant_reach_location, Toast.LENGTH_SHORT);
                    toastError.show();
                }
                break;
            case 2:
                callFromCurrentLoc = true;
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    
                    timeOutReachGPS = true;
                }
                GetLocationGoogleTask taskDialog = new GetLocationGoogleTask(this, 2);
                taskDialog.execute(mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude());
                break;
        }


    }

    /**
     * Handles a single geocoding result object. Its formatted_address becomes DELIVERY_ADDRESS as
     * plain text, and geometry.location lat and lng become locationGPS; lat "1.5" and lng "2.25"
     * give "1.5,2.25". That point then starts the initial data request. For every code, the method
     * ends by stopping updates and removing both listeners.
     */
    private void onResultGetAddressFromGPS(Object result, int responseId) {
        String address;
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            
            timeOutReachGPS = true;
        }
        switch (responseId) {
            case 0:

                Toast toast = Toast.makeText(this, R.string.msg_cant_reach_location, Toast.LENGTH_LONG);
                toast.show();
                break;

            case 1:
                try {
                    address = ((JSONObject) result).optString("formatted_address", "");
                    locationGPS = ((JSONObject) result).getJSONObject("geometry").getJSONObject("location").getString("lat") + "," + ((JSONObject) result).getJSONObject("geometry").getJSONObject("location").getString("lng");
                    preferences
                            .edit()
                            .putString(
                                    "DELIVERY_ADDRESS",
                                    address)
                            .putBoolean("NEW_ADDRESS", true)
                            .commit();

                    GetInitialDataTask taskInitialData = new GetInitialDataTask(this);
                    taskInitialData.execute(locationGPS);
                } catch (JSONException e) {
                    Toast catchError = Toast.makeText(this, R.string.msg_cant_reach_location, Toast.LENGTH_LONG);
                    catchError.show();
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        mGeoTracker.stopListeningLocationUpdates();
        mGeoTracker.removeOnGPSLocationChanged();
        mGeoTracker.removeOnNetworkLocationChanged();

    }

    /**
     * Get saved deliveries
     */
    private void onResultGetHistoricDelivery(JSONArray result, int responseID) {
        if (responseID == 1) {
            lastOrders = result;

            if (lastOrders == null || lastOrders.length() == 0) {
                findViewById(R.id.get_orders).setVisibility(View.GONE);
            } else {
                findViewById(R.id.get_orders).setVisibility(View.VISIBLE);
            }

        } else {
            findViewById(R.id.get_orders).setVisibility(View.GONE);
        }
        taskHistoric = null;

    }

    /**
     * Forwards this activity's own extras, or a new Bundle when it has none, and adds
     * CALL_FROM_ACTIVITY. RESULT_OK comes back as REQUEST_CHANGE_LOCATION and reloads the city.
     */
    private void goToChangeLocation() {
        Intent intentChangeLocation = new Intent(this, ChangeLocationActivity.class);
        Bundle params = getIntent().getExtras();
        if (params == null) {
            params = new Bundle();
        }
        params.putInt("CALL_FROM_ACTIVITY", 6);
        intentChangeLocation.putExtras(params);
        startActivityForResult(intentChangeLocation, REQUEST_CHANGE_LOCATION);
    }


    /**
     * Send addres for check coverage
     */
    private void goToSearchRestaurantsBasedOnAddress() {
        JSONObject structReadyToSend;
        boolean readyToSend = validateInputFillUI((LinearLayout) findViewById(R.id.layout_input_new_address), "buscar");
        try {
            if (readyToSend) {
                JSONObject structFromField = new JSONObject();
                structFromField = Util.buildDataToSend((LinearLayout) findViewById(R.id.layout_input_new_address), structFromField, true);
                JSONObject structFromOS = new JSONObject(preferences.getString("JSON_INIT_CONFIG_CITY", "")).getJSONObject("estructura_geolocalizacion");
                structReadyToSend = Util.buildAddressStructGeoloc(structFromOS, structFromField);

                resultEntryJS = false;
                useJavaScriptSearchGeoLoc(structReadyToSend, true);
                preferences.edit().putString("VALUES_FROM_SEARCH", structFromField.toString()).commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            goToMapSearch();
        }
    }

    /**
     * Passes the last fix, which may be null, as the Location extra. The result returns under
     * REQUEST_ADDRESS_FROM_MAP.
     */
    public void goToMapSearch() {
        Intent intent = new Intent(HomeActivity.this, MapForLocationActivity.class);
        intent.putExtra("GPS_LOCATION", mCurrentLocation);
        startActivityForResult(intent, REQUEST_ADDRESS_FROM_MAP);
    }

    private String getAddressFromEditTextForSave() {
        String response = "";

        return response;
    }


    /**
     * Expects a geocoding result with formatted_address and geometry.location. If either is
     * missing, the JSONException sends the user back to the map. On success, gps, DELIVERY_ADDRESS
     * and NEW_ADDRESS true are stored before the restaurant list opens.
     */
    private void goToListRestaurantFromCheckGoogle(JSONObject result) {
        try {
            String addressGoogle = result.getString("formatted_address");

            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
            String gps = location.getString("lat") + "," + location.getString("lng");

            Intent intent = new Intent(HomeActivity.this, RestaurantsListActivity.class);

            intent.putExtra("gps", gps);
            intent.putExtra("address", getAddressFromEditTextForSave()  );

            preferences.edit().putString("PLAIN_ADDRESS", getAddressFromEditTextForSave()+ ", " + preferences.getString("CITY_NAME", "")).commit();

            preferences.edit().putString("gps", gps).putString("DELIVERY_ADDRESS", getAddressFromEditTextForSave() ).putBoolean("NEW_ADDRESS", true).commit();

            startActivityForResult(intent, REQUEST_RESTAURANTS_LIST);
        } catch (JSONException e) {
            //en caso no exista address de google enviar a mapa

            e.printStackTrace();
            goToMapSearch();

        }

    }

    /**
     * The button that leads here is made visible only when lastOrders holds entries. The orders
     * are passed as a JSON string extra.
     */
    private void goToDeliveryHistory() {
        Intent intentSend = new Intent(HomeActivity.this, HistoricalOrderActivity.class);
        intentSend.putExtra("historical", lastOrders.toString());

        startActivity(intentSend);

    }

    /**
     * Opens the list for locationGPS and stores it as gps, but only while callFromCurrentLoc is
     * true. When the nearby dialog's positive button has already opened a list, nothing happens.
     */
    private void goToRestaurantsList() {
        if (callFromCurrentLoc) {
            Intent goToRestaurantIntent = new Intent(HomeActivity.this, RestaurantsListActivity.class);
            goToRestaurantIntent.putExtra("gps", locationGPS);
            preferences.edit().putString("gps", locationGPS).commit();
            LogDelivery.d("LOG DELIVERY", "locationGPS from current loc: " + locationGPS);
            startActivityForResult(goToRestaurantIntent, REQUEST_RESTAURANTS_LIST);

        }
    }

    /*
     * End Map Results mtds
     */

    @Override
    public void onClick(View v) {
        LogDelivery.d("dev","onclick onclick");
        defaultDistance = "";
        switch (v.getId()) {
            case R.id.layout_location_container:
                goToChangeLocation();
                break;

            case R.id.get_orders:
                goToDeliveryHistory();
                break;

            case R.id.layout_button_current_loc:
                onClickCurrentLocation();
                break;

            case R.id.layout_button_new_address:
                goToNewAddressView();
                break;
            case R.id.layout_edit_address:
                swithEditAddress();
                break;

            case R.id.layout_button_search_restaurant:
                goToSearchRestaurantsBasedOnAddress();
                break;
        }

    }

	/**
	 * Builds a fresh adapter for the current history each time. Taps on its rows come back through
	 * onItemClickOrdersButton.
	 */
	private void showDetailList(JSONArray arrayPayHistory) {
    	
    	ordersListAdapter = new OrdersListAdapter(arrayPayHistory,getLayoutInflater(),false,this);


        OrdersDetailDialog alertDialogDelivery = new OrdersDetailDialog(preferences, this,ordersListAdapter);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(alertDialogDelivery, "OrdersDetail");
        ft.commitAllowingStateLoss();
    }

    /**
     * Toggles delete icons on all rows. The adapter exists only after the first address load, and
     * the edit button is made visible only when that load returned entries.
     */
    private void swithEditAddress() {
        if (addressesListAdapter.isAllRemoveIconVisible()) {
            addressesListAdapter.setAllRemoveIconVisible(false);
        } else {
            addressesListAdapter.setAllRemoveIconVisible(true);
        }

    }

    /**
     * Sets the radius first, because getCurrentLocationGPS leads to loadSavedAddresses, which
     * sends it. The timer starts before the request, so even a request that fails early is closed
     * after 15 s.
     */
    private void onClickCurrentLocation() {
        defaultDistance = getString(R.string.defaultDistance);
        startCounterTimeOutGPS();
        getCurrentLocationGPS(true);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Each ending starts the next step. fadeOut hides the location bar and, if the form container
     * is empty, fades out its spinner. The end of that fade builds the fields from paramsAddress
     * and fades the form in. Because confirmLocationChangedInUI empties the container, the form is
     * built once per city, on the first visit to the form page.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == fadeIn) {
            findViewById(R.id.layout_location_container).setVisibility(View.VISIBLE);
        } else if (animation == fadeInList) {
            listAddress.setVisibility(View.VISIBLE);
        } else if (animation == fadeOut) {
            findViewById(R.id.layout_location_container).setVisibility(View.INVISIBLE);
            if (((LinearLayout) findViewById(R.id.layout_input_new_address)).getChildCount() == 0) {
                findViewById(R.id.progress_load_new_address).startAnimation(fadeOutLoadingInputAddress);
            }

        } else if (animation == fadeOutProgress) {
            findViewById(R.id.progress_bar_home_list).setVisibility(View.INVISIBLE);
            if (arrayAddress == null || arrayAddress.length() == 0) {
                headerListHome.findViewById(R.id.text_title).setVisibility(View.GONE);
                findViewById(R.id.layout_edit_address).setVisibility(View.INVISIBLE);
                findViewById(R.id.layout_no_address_list).setVisibility(View.VISIBLE);
            } else {
                headerListHome.findViewById(R.id.text_title).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_edit_address).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_no_address_list).setVisibility(View.INVISIBLE);
            }

        } else if (animation == fadeOutLoadingInputAddress) {
            findViewById(R.id.progress_load_new_address).setVisibility(View.INVISIBLE);
            try {
                loadInputAddressInUI(paramsAddress, (LinearLayout) flipperHome.getChildAt(1).findViewById(R.id.layout_input_new_address), "buscar");
                findViewById(R.id.layout_appear_new_address).startAnimation(fadeInNewAddress);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (animation == fadeInNewAddress) {
            findViewById(R.id.layout_appear_new_address).setVisibility(View.VISIBLE);
        }


    }


    /**
     * Uses only the first fix after locationGPS was cleared, and prefers GPS over network when
     * both exist. Any later callback just stops updates. A pending button request is consumed even
     * when neither provider has a fix yet; the load then runs with empty coordinates.
     */
    @Override
    public void onLocationChanged() {
        if (locationGPS.isEmpty()) {
            if (mGeoTracker.getGPSLocation() != null) {
                mCurrentLocation = mGeoTracker.getGPSLocation();
                locationGPS = mGeoTracker.getGPSLocation().getLatitude() + "," + mGeoTracker.getGPSLocation().getLongitude();
                LogDelivery.d("LOG DELIVERY", "location GPS: " + locationGPS);
            } else if (mGeoTracker.getNetworkLocation() != null) {
                mCurrentLocation = mGeoTracker.getNetworkLocation();
                locationGPS = mGeoTracker.getNetworkLocation().getLatitude() + "," + mGeoTracker.getNetworkLocation().getLongitude();
                LogDelivery.d("LOG DELIVERY", "location NETWORK: " + locationGPS);
            }
            if (getCurrentLocFromButton) {
                getCurrentLocFromButton = false;
                
                timeOutReachGPS =  true;
                loadSavedAddresses();

            }
        } else {
            mGeoTracker.stopListeningLocationUpdates();
        }
    }

    /**
     * Asks for the user's saved addresses, near the current location when there is one, within
     * defaultDistance.
     */
    private void loadSavedAddresses() {
        String latitude = mCurrentLocation != null ? "" + mCurrentLocation.getLatitude() : "";
        String longitude = mCurrentLocation != null ? "" + mCurrentLocation.getLongitude() : "";
        new GetSavedAddressListTask(this, preferences).execute(preferences.getString("User", "0"), latitude, longitude, defaultDistance, preferences.getString("CITY_ID", ""));
    }

    /**
     * Check Coverage of location beased in GPS postion
     */
    private void checkCoverageAppFactoryBrand() {
        if (AppStatus.isNetworkAvailable(this)) {
            CheckCoverageAppFactoryTask task = new CheckCoverageAppFactoryTask(this, true);
            task.execute(locationGPS, "", preferences.getString("CITY_ID", ""));
        } else {
            Toast.makeText(this, R.string.msg_network_need, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the given point as locationGPS and as gps with NEW_ADDRESS true before checking
     * coverage. onResultCheckCoverageAppFactory then reads locationGPS when it opens the menu.
     */
    public void checkCoverageAppFactoryBrandNewAddress(String locGps) {
        if (AppStatus.isNetworkAvailable(this)) {
            locationGPS = locGps;
            preferences.edit().putString("gps", locationGPS).putBoolean("NEW_ADDRESS", true).commit();
            CheckCoverageAppFactoryTask task = new CheckCoverageAppFactoryTask(this, true);
            task.execute(locationGPS, "", preferences.getString("CITY_ID", ""));
        } else {
            Toast.makeText(this, R.string.msg_network_need, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Confirm location changed in UI when need is load other Data
     */
    private void confirmLocationChangedInUI(boolean isFirstTime) {
        findViewById(R.id.layout_appear_new_address).setVisibility(View.INVISIBLE);
        LinearLayout container = (LinearLayout) findViewById(R.id.layout_input_new_address);
        container.removeAllViews();
        findViewById(R.id.progress_load_new_address).setVisibility(View.VISIBLE);


        try {
            // Integer.valueOf throws NumberFormatException on an empty or non-numeric id; for
            // example, CITY_ID "" only shows the error toast. Any other failure, such as a missing
            // country entry, re-runs the initial data request with LATEST_GPS_USED and sets
            // fromExceptionInitialLoading.
            LogDelivery.d("LOG DELIVERY", "paramsCity: " + ((ClickDeliveryAplication) getApplicationContext()).getHashCities().get(preferences.getString("COUNTRY_ID", "")).toString());

            LogDelivery.d("LOG DELIVERY", "paramsCity: " + Integer.valueOf(preferences.getString("CITY_ID", "")));
            String nameCountry = ((ClickDeliveryAplication) getApplicationContext()).getListCountries().get(Integer.valueOf(preferences.getString("COUNTRY_ID", ""))).getString("nombre");
            String nameCity = ((ClickDeliveryAplication) getApplicationContext()).getHashCities().get(preferences.getString("COUNTRY_ID", "")).get(Integer.valueOf(preferences.getString("CITY_ID", ""))).getString("nombre");
            int idResFlagUI = ((ClickDeliveryAplication) getApplicationContext()).getListCountries().get(Integer.valueOf(preferences.getString("COUNTRY_ID", ""))).getInt("resIdFlag");


            preferences.edit().putString("CITY_NAME", nameCity).commit();

            paramsCity = new JSONObject(preferences.getString("JSON_INIT_CONFIG_CITY", ""));
            LogDelivery.d("LOG DELIVERY", "paramsCity: " + paramsCity.toString());
            paramsAddress = paramsCity.getJSONArray("estructura_direccion");


            // To change loc in toolbar
            ImageView imgFlag = (ImageView) findViewById(R.id.img_flag_home);
            imgFlag.setImageResource(idResFlagUI);

            TextView txtCity = (TextView) findViewById(R.id.txt_city_home);
            txtCity.setText(nameCity + ", ");

            TextView txtCountry = (TextView) findViewById(R.id.txt_country_home);
            txtCountry.setText(nameCountry);

            String messageConfirmChangeLoc = getResources().getString(R.string.msg_loc_changed_to) + " " + nameCity + " " + nameCountry;
            defaultDistance = "";
            loadSavedAddresses();
            if (!isFirstTime)
                Toast.makeText(this, messageConfirmChangeLoc, Toast.LENGTH_LONG).show();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Display Toast message to notify error
            Toast.makeText(this, R.string.msg_error_loading_city, Toast.LENGTH_LONG).show();

        } catch (JSONException e) {
            e.printStackTrace();
            // Display Toast message to notify error
            Toast.makeText(this, R.string.msg_error_loading_city, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            LogDelivery.w("Loading home", "Exception catch in Read AppContext data, retry running get initialdatatask");
            GetInitialDataTask taskInitialData = new GetInitialDataTask(this);
            
            taskInitialData.execute(preferences.getString("LATEST_GPS_USED", ""));
            fromExceptionInitialLoading = true;
        }
    }

    /**
     * Any failure while removing the address is only printed; the list is left as it is.
     */
    public void onConfirmRemoveAddress(String uuidDireccion) {
        try {
            LogDelivery.d("LOG DELIVERY", "removing address: " + uuidDireccion);
            addressesListAdapter.removeAddressById(uuidDireccion);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Compares the default city sent by the server with the stored one and reloads the
     * location data when they differ.
     */
    private void onResultCheckCityLocation(JSONObject jsonObject, int result) {
        try {
            // Ids are compared ignoring case. On a change, the domain, the default city JSON, the
            // city id and the country id are committed together before the UI is redrawn with a
            // toast.
            JSONObject defaultCity = jsonObject.getJSONObject("data").getJSONObject("default");
            String currentIdCity = defaultCity.getString("id");

            if (!currentIdCity.equalsIgnoreCase(preferences.getString("CITY_ID", ""))) {
                // City changed, need to reload data
                LogDelivery.d("LOG DELIVERY", "Different City, reload data for new location");
                String countryId = jsonObject.getJSONObject("data").getJSONObject("default").getString("pais_id");
                preferences.edit().putString("domain", defaultCity.getString("domain")).commit();
                preferences.edit().putString("JSON_INIT_CONFIG_CITY", jsonObject.getJSONObject("data").getJSONObject("default").toString()).putString("CITY_ID", jsonObject.getJSONObject("data").getJSONObject("default").getString("id")).putString("COUNTRY_ID", countryId).commit();
                confirmLocationChangedInUI(false);
            } else {
                //Same city we're cool just continue with flow
                LogDelivery.d("LOG DELIVERY", "Same city we're cool now :)");

            }
            // When recovering from a failed load, the full response is saved and the screen is
            // redrawn silently, and the flag is cleared. Otherwise goToRestaurantsList runs, gated
            // by callFromCurrentLoc. A JSONException shows a toast; any other exception opens the
            // change-location screen.
            if (fromExceptionInitialLoading) {
                saveInitialConfig(jsonObject);
                confirmLocationChangedInUI(true);
                fromExceptionInitialLoading = false;
            }else{
                goToRestaurantsList();
            }
        } catch (JSONException e) {
            Toast.makeText(this, R.string.msg_no_location_avaliable, Toast.LENGTH_LONG).show();
            e.printStackTrace();

        } catch (Exception e) {
            goToChangeLocation();
            Toast.makeText(this, R.string.msg_no_location_avaliable, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    /**
     * On the form page, back returns to the list. On the list page, it finishes with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if (flipperHome.getDisplayedChild() == 1) {
            goToAddressListView();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Names are matched ignoring case, and each handler casts the response to the type it expects.
     * An unknown name is ignored.
     */
    @Override
    public void onResultTask(Object response, String serviceName, int responseCode) {
        if (serviceName.equalsIgnoreCase("OPERATION_GET_SAVED_ADDRESS_LIST")) {
            onResultGetSavedAddressTask((JSONObject) response, responseCode);
        } else if (serviceName.equalsIgnoreCase("OPERATION_GET_SAVED_ADDRESS_LIST_NEARBY")) {
            onResultGetNearby(response, responseCode);
        } else if (serviceName.equalsIgnoreCase("http://maps.googleapis.com/maps/api/geocode/json")) {
            onResultGetAddressFromGPS(response, responseCode);
        } else if (serviceName.equalsIgnoreCase("get_ultimos_pedidos")) {
            onResultGetHistoricDelivery((JSONArray) response, responseCode);
        } else if (serviceName.equalsIgnoreCase("cargar_app")) {// Handshake response
            onResultCheckCityLocation((JSONObject) response, responseCode);
        }  else if (serviceName.equalsIgnoreCase("validar_cobertura_app_factory")) {// validate coverage appfactory response
            onResultCheckCoverageAppFactory((JSONObject) response, responseCode);
        } else if (serviceName.equalsIgnoreCase("get_version")) {// validate update version
            onResultCheckVersion((JSONObject) response, responseCode);
        } else if (serviceName.equalsIgnoreCase("historial_pagos")) {// payment history
            onResultGetOrders(response, responseCode);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header. While delete icons are shown, a tap only leaves edit mode and
        // never opens a restaurant list.
        if (position > 0) {
            if (addressesListAdapter.isAllRemoveIconVisible()) {
                swithEditAddress();
            } else {
                // The arrow's tag is a Boolean, or none yet on a row still animating in. The first
                // tap on a row animates the arrow, and a tap while the tag is true opens the list.
                if (!Boolean.TRUE.equals(view.findViewById(R.id.img_arrow_address_list).getTag())) {
                    addressesListAdapter.startAnimArrowIcon(view);
                } else {
                    goToRestaurantListFromAddressList(position);
                }
            }
        }
    }

    /**
     * Each request code is handled only with RESULT_OK. REQUEST_CHANGE_LOCATION shows the list
     * spinner and hides the list; the fadeOutProgress and fadeInList ends restore them after the
     * new addresses load. Result code 17, from any request, opens the restaurant list for the
     * stored gps.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADDRESS_FROM_MAP:
                    try {
                        JSONObject result = new JSONObject(data.getStringExtra("map_result_search"));
                        goToListRestaurantFromCheckGoogle(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CHANGE_LOCATION:


                    findViewById(R.id.progress_bar_home_list).setVisibility(View.VISIBLE);
                    findViewById(R.id.list_address_home).setVisibility(View.INVISIBLE);
                    confirmLocationChangedInUI(false);
                    break;
                case REQUEST_RESTAURANTS_LIST:
                    LogDelivery.d("LOG DELIVERY", "from home activityresult");
                    break;
                default:
                    break;
            }
        } else if (resultCode == 17) {
            // This local variable shadows the field, so the field locationGPS is left unchanged.
            String locationGPS = preferences.getString("gps", "");
            Intent intent = new Intent(HomeActivity.this, RestaurantsListActivity.class);
            intent.putExtra("gps", locationGPS);
            preferences.edit().putBoolean("NEW_ADDRESS", true).commit();
            startActivityForResult(intent, REQUEST_RESTAURANTS_LIST);
        }

    }

    @Override
    public void onClickOkButton(String tagAlertDialogDelivery) {


        // Logout clears the user session, all main preferences and the push settings, then logs
        // out of Facebook and unregisters from GCM. An IOException there is only printed, and
        // logout still continues to the splash screen before finishing. "showCriticalMsg" opens
        // urlToUpdate and finishes. Any other tag is ignored.
        if(tagAlertDialogDelivery.compareTo("logout") ==0){
			Util.gtmLogout(this);
			UserSession.clear();	
			preferences.edit().clear().commit();
			//borrando registro del gcm
			SharedPreferences settings = getSharedPreferences("push_settings", MODE_PRIVATE);
			settings.edit().clear().commit();
			//Log out in Facebook
			LoginManager.getInstance().logOut();
			try {
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
				gcm.unregister();
				
			} catch (IOException e) {
				e.printStackTrace();
			}			
	        Intent splashAct = new Intent(this, SplashScreenActivity.class);         
	        startActivityForResult(splashAct, 5);
	        finish();
        }else if(tagAlertDialogDelivery.compareTo("showCriticalMsg") == 0){
            goToCustomUrl(urlToUpdate);
            finish();
        }
    }

    @Override
    public void onClickCancelButton(String tagAlertDialogDelivery) {

    }

    @Override
    public void onClickNeutralButton(String tag) {

    }

    /**
     * The row comes from addressesNearbyListAdapter. DELIVERY_ADDRESS (the row's JSON) and
     * NEW_ADDRESS false are committed before "gps" and "direccion" are read, so a row missing
     * either key leaves them stored but opens nothing.
     */
    @Override
    public void onItemClickNearbyAddressButton(AdapterView<?> parent, View view, int position, long id) {
        LogDelivery.d("LOG DELIVERY", "onItemClickNearbyAddressButton " + position);
        Intent intentSend = new Intent(HomeActivity.this, RestaurantsListActivity.class);
        try {
            preferences.edit().putString("DELIVERY_ADDRESS", addressesNearbyListAdapter.getItem(position).toString()).putBoolean("NEW_ADDRESS", false).commit();

            intentSend.putExtra("gps", addressesNearbyListAdapter.getItem(position).getString("gps"));
            intentSend.putExtra("address", addressesNearbyListAdapter.getItem(position).getString("direccion"));
            preferences.edit().putString("PLAIN_ADDRESS", addressesNearbyListAdapter.getItem(position).optString("direccion", "") + ", " + preferences.getString("CITY_NAME", "")).commit();

            startActivityForResult(intentSend, REQUEST_RESTAURANTS_LIST);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so in-app messages appear only while this
        // activity is in the foreground.
        AppboyInAppMessageManager.getInstance().unregisterInAppMessageManager(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Appboy appboy = Appboy.getInstance(this);
        // a new session asks for an in-app message refresh in onResume
        if (appboy.openSession(this)) {
            // The flag is consumed in onResume, which requests one refresh and clears it.
            // openSession here pairs with closeSession in onStop.
            setRefreshData(true);
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // Starts the history request only when none is running, and again on each return to the
        // screen after the previous one finished.
        if (taskHistoric == null) {
            taskHistoric = new GetOrderHistoricalTask(preferences, this);
            taskHistoric.execute();
        }
        AppboyInAppMessageManager.getInstance().registerInAppMessageManager(this); // Displays in-app messages in this activity
        if (getRefreshData()) {
			LogDelivery.d("LOG DELIVERY","entry???");
            Appboy.getInstance(this).requestInAppMessageRefresh();
            setRefreshData(false);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the session opened in onStart.
        Appboy.getInstance(this).closeSession(this);
    }
    

	@Override
	public void onItemClickOrdersButton(AdapterView<?> parent, View view,
			int position, long id, JSONObject result) {
		// Missing "uuid" or "comprobante_pago" fields are sent as empty strings, because optString
		// supplies the default.
		Intent recibo = new Intent(this, VoucherPayOnline.class);
        try {
            recibo.putExtra("uuid", result.optString("uuid", ""));
            recibo.putExtra("comprobante_pago", result.optString("comprobante_pago", ""));            
            startActivity(recibo);
        } catch (Exception e) {
            e.printStackTrace();
        }
		
	}

}
