/*
 * Handles arrival from a deep link or a push message: it reads the intent extras for a promo, a
 * product or a restaurant, shows that item or restaurant, and when it is not available at the
 * current point it lets the user pick a saved address, type a new one or choose one on a map. Each
 * chosen point goes through checkCoverageNewLocation, which starts a promos task or a coverage
 * task. Their results come back through onResultTask, which routes them by method name to handlers
 * that open the restaurant menu, show the no-coverage dialog, or toast and finish. The fields
 * currentLocation, restaurantData, promoFound and promoLoadFailed carry state between these
 * asynchronous steps. A ViewFlipper holds the saved-address list page and the new-address form
 * page, and animation-end callbacks drive the loading of the form.
 */
package com.mivirel.android.limadelivery.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.UserSession;
import com.mivirel.android.limadelivery.adapters.AddressesListAdapter;
import com.mivirel.android.limadelivery.task.GetCoverageRestaurantBasedGPSTask;
import com.mivirel.android.limadelivery.task.GetPromosTask;
import com.mivirel.android.limadelivery.task.GetRestaurantInfoTask;
import com.mivirel.android.limadelivery.task.GetSavedAddressListTask;
import com.mivirel.android.limadelivery.ui.fragment.dialog.NoCoveragePromoRestaurantDialog;
import com.mivirel.android.limadelivery.util.AppStatus;
import com.mivirel.android.limadelivery.util.DomicileCalculator;
import com.mivirel.android.limadelivery.util.EnumScreens;
import com.mivirel.android.limadelivery.util.LogDelivery;
import com.mivirel.android.limadelivery.util.Util;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkOrPushResultActivity extends MultisActivity implements View.OnClickListener,
		Animation.AnimationListener, AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

	ListView listDeepLinkPush;
	ViewFlipper flipperDeepLink;
	/**
	 * Starts empty and backs the placeholder adapter set in initializeItems; goToChangeAddress
	 * reads its length before moving the list selection.
	 */
	JSONArray arrayAddress = new JSONArray();
	/**
	 * Promos array, parsed from the RESPONSE_COVERAGE extra in loadDataItem or replaced by
	 * onResultGetPromos; setDataPromoUI reads only its first element.
	 */
	JSONArray responsePromosGPS;
	Animation slideOutLeft, slideInRight, slideInLeft, slideOutRight, fadeIn, fadeOut, fadeOutLoadingInputAddress,
			fadeInList, fadeOutProgress, fadeInNewAddress;
	RelativeLayout headerView;
	/**
	 * Text handed to the no-coverage dialog; onResultCheckCoverageRestaurant clears it and then
	 * may take it from the response's "msg".
	 */
	String msg;
	Animation animAppearInputAddress, animDissapearLoading, animDissapearInputAddress;
	NoCoveragePromoRestaurantDialog noCoverageDialog;
	AddressesListAdapter addressesListAdapter;
	private AddressesListAdapter addressesNearbyListAdapter;
	JSONObject paramsCity;
	JSONArray paramsAddress;
	String promoId;
	/**
	 * Parts of currentLocation split on the comma in onCreate, so "lat,lng" gives [lat, lng]; both
	 * saved-address task calls read indexes 0 and 1 from it.
	 */
	String[] latLong;
	/**
	 * Starts from the "cobertura" extra; onResultGetPromos sets it again for each newly checked
	 * point.
	 */
	boolean promoFound = false;
	private boolean fromPromoDeepLink;
	private boolean fromProductDeepLink;
	/**
	 * Set only on the restaurant path of onCreate, from the RESPONSE_COVERAGE extra parsed as an
	 * object.
	 */
	JSONObject responseCoverageObject;
	/**
	 * Null until a coverage or restaurant-info response supplies it. While it is null,
	 * checkCoverageNewLocation takes the restaurant id from the intent, and goToChangeAddress
	 * fetches the restaurant info first.
	 */
	JSONObject restaurantData;
	private boolean restaurantClosed = false;
	/**
	 * True while a promo was not found and a restaurant coverage check is running for the original
	 * point; it sends onResultCheckCoverageRestaurant down the branch that fills the restaurant
	 * header and then shows the promo dialog.
	 */
	private boolean promoLoadFailed = false;
	private boolean deepLinkDirect = false;
	private Bundle intentExtras;
	/**
	 * A "lat,lng" string; checkCoverageNewLocation overwrites it with each point checked.
	 */
	String currentLocation;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deeplinkorpush_result);
		// With no extras the flags keep their defaults, and the restaurant path is taken.
		intentExtras = getIntent().getExtras();
		Util.gtmScreenViews(this,EnumScreens.deep_link);
		if(intentExtras != null) {
			msg = intentExtras.getString("msg", "");
			fromPromoDeepLink = intentExtras.getBoolean("FROM_PROMO", false);
			fromProductDeepLink = intentExtras.getBoolean("FROM_PRODUCT", false);
			currentLocation = intentExtras.getString("GPS_LOCATION", "");
			deepLinkDirect = intentExtras.getBoolean("direct", false);
		}
		initializeItems();
		try {
			// Exactly one of the three paths runs. The promo and product paths parse
			// RESPONSE_COVERAGE as an array, and the restaurant path parses it as an object.
			if (fromPromoDeepLink) {
				loadDataItem(getLayoutInflater().inflate(R.layout.view_promo_activity, null),
						getResources().getString(R.string.text_ask_to_promo), getIntent().getStringExtra("promo_id"));
				setDataPromoUI();
			} else if (fromProductDeepLink) {
				// The product path only loads the item here and calls no painting method, unlike
				// the promo path.
				loadDataItem(getLayoutInflater().inflate(R.layout.view_promo_activity, null),
						getResources().getString(R.string.text_ask_to_product), getIntent()
								.getStringExtra("product_id"));

			} else {
				loadDataRestaurant();
				// "en_cobertura" false hides the content and shows the no-coverage dialog in place
				// of the restaurant header.
				if(responseCoverageObject.getBoolean("en_cobertura")) {
					restaurantData = responseCoverageObject.getJSONObject("data");
					setDataRestaurantUI(restaurantData.getJSONObject("Establecimiento"));
					// A restaurant that is covered but closed is still painted, and the dialog
					// gets its "abre_en" text.
					if(!(restaurantData.getJSONObject("Establecimiento").getBoolean("abierto"))) {
						restaurantClosed = true;
						showDialogNoRestaurantAvaliable(true, restaurantData.getJSONObject("Establecimiento").getString("abre_en"));
					}
				} else {
					findViewById(R.id.layout_deeplink_or_push).setVisibility(View.INVISIBLE);
					showDialogNoRestaurantAvaliable(false, "");
				}
			}
			// An empty or malformed city config throws JSONException here, which the catch below
			// handles like a failed load.
			paramsCity = new JSONObject(preferences.getString("JSON_INIT_CONFIG_CITY", ""));
			paramsAddress = paramsCity.getJSONArray("estructura_direccion");
			latLong = currentLocation.split(",");

			headerView.findViewById(R.id.button_current_loc).setOnClickListener(this);
			headerView.findViewById(R.id.layout_access_other_address).setOnClickListener(this);

			findViewById(R.id.layout_button_search_restaurant).setOnClickListener(this);
			listDeepLinkPush.setOnItemClickListener(this);
			// Only a signed-in, non-guest user with a stored id other than "0" fetches saved
			// addresses; otherwise the list stays hidden with its placeholder adapter.
			if(!preferences.getBoolean("IS_GUEST", true) && !(preferences.getString("User", "0").equals("0"))) {
				LogDelivery.i("iarl", "bogota.multi is guest " + preferences.getString("User", "0"));
				GetSavedAddressListTask task = new GetSavedAddressListTask(DeepLinkOrPushResultActivity.this,
						preferences);
				task.execute(preferences.getString("User", "0"), latLong[0], latLong[1], "",
						(preferences.getString("CITY_ID", "")));
			} else {
				LogDelivery.i("iarl", "bogota.multi is guest no");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (fromPromoDeepLink) {
				showDialogPromoNotFound(true);
			} else {
				restaurantClosed = true;
				showDialogNoRestaurantAvaliable(true, "");
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before any other view work in onCreate, because it creates the flipper pages, the
	 * list, the header and every animation the handlers compare against.
	 */
	private void initializeItems() {

		slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

		flipperDeepLink = (ViewFlipper) findViewById(R.id.flipper_deeplink);
		// Child 0 is the address-list page and child 1 is the new-address form;
		// checkGPSFromAddressNew, onAnimationEnd and onBackPressed rely on index 1 being the form.
		flipperDeepLink.addView(getLayoutInflater().inflate(R.layout.view_list_address_deeplink, null));
		flipperDeepLink.addView(getLayoutInflater().inflate(R.layout.view_add_new_address, null));

		fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		fadeInList = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		fadeOutProgress = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		fadeInNewAddress = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		fadeOutLoadingInputAddress = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

		// Each animation reports back to this activity, and onAnimationEnd tells them apart by
		// object identity.
		fadeOutLoadingInputAddress.setAnimationListener(this);
		fadeIn.setAnimationListener(this);
		fadeOut.setAnimationListener(this);
		fadeInList.setAnimationListener(this);
		fadeOutProgress.setAnimationListener(this);
		fadeInNewAddress.setAnimationListener(this);

		headerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.header_deeplinkorpush, null);
		listDeepLinkPush = (ListView) findViewById(R.id.list_data_deeplinkpush);
		// The false flag keeps the header row from being selectable.
		listDeepLinkPush.addHeaderView(headerView, null, false);
		// Without an adapter the list draws no header; a signed-in user's saved addresses replace it.
		listDeepLinkPush.setAdapter(new AddressesListAdapter(arrayAddress, getLayoutInflater(), true, false, this));
		// Stays hidden until saved addresses load or the input-address appear animation ends.
		listDeepLinkPush.setVisibility(View.GONE);

		animDissapearInputAddress = AnimationUtils.loadAnimation(this, R.anim.flip_out_input_address);
		animDissapearInputAddress.setAnimationListener(this);

		animDissapearLoading = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		animDissapearLoading.setAnimationListener(this);

		animAppearInputAddress = AnimationUtils.loadAnimation(this, R.anim.flip_in_input_address);
		animAppearInputAddress.setAnimationListener(this);
	}

	/**
	 * Adds the item view, sets the question text, and takes promo availability from the
	 * "cobertura" extra. A missing or non-array RESPONSE_COVERAGE throws JSONException, which the
	 * catch in onCreate handles.
	 */
	private void loadDataItem(View view, String msgToAsk, String idItem) throws JSONException {
		((LinearLayout) findViewById(R.id.layout_data_push_deeplink)).addView(view);
		((TextView) findViewById(R.id.text_ask_to)).setText(msgToAsk);
		responsePromosGPS = new JSONArray(intentExtras.getString("RESPONSE_COVERAGE"));
		promoId = idItem;
		promoFound = intentExtras.getBoolean("cobertura", false);
	}

	/**
	 * Can run twice, from onCreate and again after a failed promo lookup; the restaurant_info
	 * check keeps the header from being added a second time.
	 */
	private void loadDataRestaurant() throws JSONException {
		responseCoverageObject = new JSONObject(getIntent().getStringExtra("RESPONSE_COVERAGE"));
		if(findViewById(R.id.restaurant_info) == null) {
			((LinearLayout) findViewById(R.id.layout_data_push_deeplink)).addView(getLayoutInflater().inflate(
					R.layout.header_restaurant_menu, null));
		}
		((TextView) findViewById(R.id.text_ask_to)).setText(getResources().getText(R.string.text_ask_to_restaurant));
		findViewById(R.id.restaurant_info).setOnClickListener(this);
	}

	/**
	 * Direct links never paint the promo. When it is found they jump straight to the menu and
	 * finish; when it is not, they hide the content, add the restaurant header for later filling
	 * and show the dialog. Non-direct links paint the first promo, and an empty array throws
	 * JSONException here.
	 */
	private void setDataPromoUI() throws JSONException {
		if (deepLinkDirect) {
			if (!promoFound) {
				findViewById(R.id.layout_deeplink_or_push).setVisibility(View.INVISIBLE);
				((LinearLayout) findViewById(R.id.layout_data_push_deeplink)).addView(getLayoutInflater().inflate(
						R.layout.header_restaurant_menu, null));
				showDialogPromoNotFound(false);
			} else {
				goToRestaurantWithItem();
				finish();
			}
		} else {
			String promoPath = responsePromosGPS.getJSONObject(0).getString("imagen_path");
			String promoString = responsePromosGPS.getJSONObject(0).getString("nombre");
			paintDataItem(promoString, promoPath);
		}
	}

	/**
	 * Picasso shows the placeholder while the image loads and again on error. A promo that is not
	 * found starts a coverage check for the restaurant.
	 */
	private void paintDataItem(String promoString, String promoPath) {
		ImageView image = (ImageView) findViewById(R.id.image_view_promo_or_product);
		((TextView) findViewById(R.id.text_promo_desc)).setText(promoString);
		Picasso.with(this).load(promoPath).placeholder(R.drawable.promo_placeholder)
				.error(R.drawable.promo_placeholder).into(image);
		if (!promoFound)
			showDialogPromoNotFound(true);
	}

	/**
	 * The currency object falls back to an empty one when the city config cannot be read, so
	 * formatting still runs. Payment icons appear by substring match on "metodos_de_pago".
	 */
	private void setDataRestaurantUI(JSONObject restaurant) throws NumberFormatException, JSONException {
		findViewById(R.id.restaurant_info).setBackgroundColor(getResources().getColor(R.color.bkg_bottom_all));
		JSONObject objectCurrency;
		try {
			JSONObject initObject = new JSONObject(preferences.getString("JSON_INIT_CONFIG_CITY", ""));
			objectCurrency = initObject.getJSONObject("Currency");
		} catch (JSONException e1) {
			objectCurrency = new JSONObject();
			e1.printStackTrace();
		}
		if (restaurant.getString("metodos_de_pago").contains("Bono"))
			findViewById(R.id.img_bono).setVisibility(View.VISIBLE);
		if (restaurant.getString("metodos_de_pago").contains("Tarjeta"))
			findViewById(R.id.img_tarjeta).setVisibility(View.VISIBLE);
		if (restaurant.getString("metodos_de_pago").contains("Efectivo"))
			findViewById(R.id.img_plata).setVisibility(View.VISIBLE);
		// The delivery fee comes from funcion_domicilio evaluated at 0 when that field is
		// non-empty; otherwise it is the flat tarifa_domicilio, with empty treated as 0. For
		// example, "" with "2500" shows 2500.0 formatted in the city currency.
		if (restaurant.getString("funcion_domicilio").isEmpty()) {
			if (restaurant.getString("tarifa_domicilio").isEmpty())
				((TextView) findViewById(R.id.lab_costo_domicilio)).setText(Util.doubleToMoneyString(
						Double.parseDouble("0"), objectCurrency));
			else
				((TextView) findViewById(R.id.lab_costo_domicilio)).setText(Util.doubleToMoneyString(
						Double.parseDouble(restaurant.getString("tarifa_domicilio")), objectCurrency));
		} else
			((TextView) findViewById(R.id.lab_costo_domicilio)).setText(Util.doubleToMoneyString(
					DomicileCalculator.calcularPrecioDomicilio(0,
							restaurant.getString("funcion_domicilio")), objectCurrency));
		((TextView) findViewById(R.id.lab_name)).setText(restaurant.getString("nombre"));
		((TextView) findViewById(R.id.lab_tiempo_entrega)).setText(restaurant.getString("tiempo_domicilio")
				+ " min aprox");
		if (restaurant.getString("pedido_minimo").isEmpty())
			((TextView) findViewById(R.id.lab_pedido_minimo)).setText(Util.doubleToMoneyString(0.0, objectCurrency));
		else
			((TextView) findViewById(R.id.lab_pedido_minimo)).setText(Util.doubleToMoneyString(
					Double.parseDouble(restaurant.getString("pedido_minimo")), objectCurrency));
		// getInt truncates a fractional rating, so 4.6 shows as 4 stars.
		findViewById(R.id.restaurant_info).setOnClickListener(this);
		((RatingBar) findViewById(R.id.rating)).setRating((float) restaurant.getInt("rating"));

		Picasso.with(this).load(restaurant.getString("logo_path")).placeholder(R.drawable.placeholder2)
				.error(R.drawable.placeholder2).into((ImageView) findViewById(R.id.img_logo));
	}

	/**
	 * True means retry: it hides the content, marks promoLoadFailed and clears fromPromoDeepLink
	 * so that checkCoverageNewLocation checks the restaurant's coverage at the original
	 * GPS_LOCATION. False shows the dialog with FROM_PROMO set and clears promoLoadFailed.
	 */
	private void showDialogPromoNotFound(boolean newPromoFound) {
		if (newPromoFound) {
			findViewById(R.id.layout_deeplink_or_push).setVisibility(View.GONE);
			promoLoadFailed = true;
			fromPromoDeepLink = false;
			try {
				checkCoverageNewLocation(getIntent().getStringExtra("GPS_LOCATION"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Without restaurant data the first child, the promo view, is removed before the
			// dialog is shown.
			if(restaurantData == null)
				((LinearLayout) findViewById(R.id.layout_data_push_deeplink)).removeViewAt(0);
			noCoverageDialog = new NoCoveragePromoRestaurantDialog();
			Bundle args = new Bundle();
			noCoverageDialog.setCancelable(false);
			args.putBoolean("FROM_PROMO", true);
			noCoverageDialog.setArguments(args);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(noCoverageDialog, "noPromoDialog");
			// commitAllowingStateLoss lets the dialog be added from task callbacks that may arrive
			// after the state has been saved.
			ft.commitAllowingStateLoss();
			promoLoadFailed = false;
		}
	}

	private void showDialogNoRestaurantAvaliable(boolean isClosed, String dialogMessage) {
		noCoverageDialog = new NoCoveragePromoRestaurantDialog();
		Bundle args = new Bundle();
		LogDelivery.d("LOG DELIVERY","deep link is closed "+ isClosed + " msg " + msg);
		args.putBoolean("FROM_PROMO", fromPromoDeepLink);
		// A KEY_IS_CLOSED extra on the intent takes precedence over the isClosed argument.
		args.putBoolean("KEY_IS_CLOSED", getIntent().getBooleanExtra("KEY_IS_CLOSED", isClosed));
		args.putString("msg", msg);
		if(isClosed)
			args.putString("abre_en", dialogMessage);
		noCoverageDialog.setCancelable(false);
		noCoverageDialog.setArguments(args);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(noCoverageDialog, "noRestaurantDialog");
		ft.commitAllowingStateLoss();
	}

	/**
	 * Fetches the restaurant info when none is loaded, so the header can be filled while the user
	 * picks an address. It needs noCoverageDialog to be set, so it must follow one of the dialog
	 * methods.
	 */
	public void goToChangeAddress() {
		if(restaurantData == null) {
			GetRestaurantInfoTask task = new GetRestaurantInfoTask(this);
			task.execute(getIntent().getStringExtra("restaurant_id"), preferences.getString("User", "0"), currentLocation, "0", "");
		}
		if (arrayAddress != null && arrayAddress.length() != 0) {
			listDeepLinkPush.setSelection(0);
		}
		flipperDeepLink.startAnimation(animAppearInputAddress);
		noCoverageDialog.dismiss();
	}

	/**
	 * The activity finishes only when the restaurant was closed; otherwise it stays below the
	 * restaurant list.
	 */
	public void goToRestaurantsListOrPromo(boolean onlyPromotions) {
		Intent intentRestaurantsList = new Intent(this, RestaurantsListActivity.class);
		intentRestaurantsList.putExtra("gps", currentLocation);
		preferences.edit().putString("gps", currentLocation).commit();
		LogDelivery.d("LOG DELIVERY","locationGPS from current loc: " + currentLocation);
		if (onlyPromotions)
			intentRestaurantsList.putExtra("ONLY_PROMOTIONS", true);
		if(restaurantClosed)
			finish();
		startActivity(intentRestaurantsList);
	}

	public void finishDeepLinkAndRestart() {
		finish();
		Intent intentSplashStart = new Intent(this, SplashScreenActivity.class);
		startActivity(intentSplashStart);
	}

	/**
	 * slideInRight ending is what starts the lazy loading of the form in onAnimationEnd.
	 */
	private void goToNewAddressView() {
		flipperDeepLink.setInAnimation(slideInRight);
		flipperDeepLink.setOutAnimation(slideOutLeft);
		flipperDeepLink.getInAnimation().setAnimationListener(this);
		flipperDeepLink.showNext();
	}

	private void goToAddressListView() {
		flipperDeepLink.setInAnimation(slideInLeft);
		flipperDeepLink.setOutAnimation(slideOutRight);
		flipperDeepLink.getInAnimation().setAnimationListener(this);
		flipperDeepLink.showPrevious();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_current_loc:
				onClickCurrentLocation();
				break;
			case R.id.layout_access_other_address:
				goToNewAddressView();
				break;
			case R.id.restaurant_info:
				goToRestaurant();
				break;
			case R.id.layout_button_search_restaurant:
				checkGPSFromAddressNew();
				break;
		}
	}

	/**
	 * Uses latLong from the launch location, not any point checked later, and passes "0.3" where
	 * onCreate passes an empty string.
	 */
	private void onClickCurrentLocation() {
		mProgressDialog.setMessage(getString(R.string.text_locating));
		if (!mProgressDialog.isShowing())
			mProgressDialog.show();
		GetSavedAddressListTask task = new GetSavedAddressListTask(DeepLinkOrPushResultActivity.this, preferences);
		task.execute(preferences.getString("User", "0"), "" + latLong[0], "" + latLong[1], "0.3",
				preferences.getString("CITY_ID", ""));
	}

	/**
	 * Clears PLAIN_ADDRESS; then it either shows the promo dialog or opens the menu with the item.
	 */
	private void continueCurrentLocationSearch() {
		preferences.edit().remove("PLAIN_ADDRESS").commit();
		if (!promoFound)
			showDialogPromoNotFound(false);
		else
			goToRestaurantWithItem();
	}

	/**
	 * The restaurant id comes from the launch extras. The activity finishes so that Back does not
	 * return to this screen.
	 */
	private void goToRestaurantWithItem() {
		Intent intentMenuRestaurant = new Intent(this, MenuRestaurantActivity.class);
		intentMenuRestaurant.putExtra("restaurant_id", intentExtras.getString("restaurant_id"));
		if (fromPromoDeepLink) {
			intentMenuRestaurant.putExtra("promo_id", intentExtras.getString("promo_id", ""));
			intentMenuRestaurant.putExtra("FROM_PROMO", true);
		} else if (fromProductDeepLink) {
			intentMenuRestaurant.putExtra("product_id", intentExtras.getString("product_id", ""));
			intentMenuRestaurant.putExtra("FROM_PRODUCT", true);
		}
		intentMenuRestaurant.putExtra("gps", currentLocation);
		startActivity(intentMenuRestaurant);
		finish();
	}

	/**
	 * Requires restaurantData to be non-null; onActivityResult handles only request 17, so nothing
	 * comes of the result for request 13.
	 */
	private void goToRestaurant() {
		preferences.edit().putString("gps", currentLocation).commit();
		Intent intentMenuRestaurant = new Intent(this, MenuRestaurantActivity.class);
		intentMenuRestaurant.putExtra("Establecimiento",
				restaurantData.toString());
		intentMenuRestaurant.putExtra("gps", currentLocation);
		intentMenuRestaurant.putExtra("FROM_PROMO", false);
		startActivityForResult(intentMenuRestaurant, 13);
	}

	/**
	 * The progress dialog is closed before routing, and method names match case-insensitively. An
	 * unknown name is ignored.
	 */
	@Override
	public void onResultTask(Object object, String method, int code) {
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		if (method.equalsIgnoreCase("OPERATION_GET_SAVED_ADDRESS_LIST"))
			onResultGetSavedAddressTask(object, code);
		else if (method.equalsIgnoreCase("validar_cobertura"))
			onResultCheckCoverageRestaurant((JSONObject) object, code);
		else if (method.equalsIgnoreCase("OPERATION_GET_PROMOS_BY_GPS"))
			onResultGetPromos((JSONArray) object, code);
		else if (method.equalsIgnoreCase("OPERATION_GET_SAVED_ADDRESS_LIST_NEARBY"))
			onResultGetNearby(object, code);
		else if (method.equalsIgnoreCase("get_establecimiento_info")) {
			onResultOnlyInfoRestaurant((JSONObject) object, code);
		}
	}
	
	/**
	 * Shows the content again after it was hidden for the no-coverage dialog.
	 */
	private void onResultOnlyInfoRestaurant(JSONObject response, int code) {
		try {
			restaurantData = (JSONObject) response;
			setDataRestaurantUI(restaurantData.getJSONObject("Establecimiento"));
			findViewById(R.id.layout_deeplink_or_push).setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Code 1 lists the nearby addresses; any other code goes on with the current location.
	 */
	private void onResultGetNearby(Object object, int code) {
		preferences.edit().putBoolean("NEW_ADDRESS", true).commit();
		switch (code) {
			case 1:
				mProgressDialog.dismiss();
				try {
					showNearbyAddress(((JSONObject) object).getJSONArray("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				continueCurrentLocationSearch();
				break;
		}
	}

	/**
	 * Choosing a row stores it as DELIVERY_ADDRESS with NEW_ADDRESS false, then checks coverage at
	 * currentLocation and not at the row's own coordinates. One address gets the title text, more
	 * than one gets the message text, and zero gets no title.
	 */
	public void showNearbyAddress(JSONArray nearbyAddress) throws JSONException {
		addressesNearbyListAdapter = new AddressesListAdapter(nearbyAddress, getLayoutInflater(), false, false, this);
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setCancelable(false);
		alertBuilder.setAdapter(addressesNearbyListAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					preferences
							.edit()
							.putString(
									"DELIVERY_ADDRESS",
									addressesNearbyListAdapter.getItem(which).toString())
							.putBoolean("NEW_ADDRESS", false).commit();
					checkCoverageNewLocation(currentLocation);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		if (nearbyAddress.length() == 1) {
			alertBuilder.setTitle(getString(R.string.pop_up_address_title));
		}

		if (nearbyAddress.length() > 1) {
			alertBuilder.setTitle(getString(R.string.pop_up_address_msg));
		}

		// Both buttons go to this activity's DialogInterface onClick.
		alertBuilder.setPositiveButton(getString(R.string.pop_up_positive_btn), this);
		alertBuilder.setNegativeButton(getString(R.string.pop_up_negative_btn), this);

		alertBuilder.create().show();
	}

	private void onClickPostiveNearbyAddressDialog() {
		try {
			checkCoverageNewLocation(currentLocation);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onClickNegativeNearbyAddressDialog(DialogInterface dialog) {
		dialog.dismiss();
	}

	/**
	 * In the shown code, only the nearby-address dialog uses this listener.
	 */
	@Override
	public void onClick(DialogInterface dialogInterface, int whichButton) {
		switch (whichButton) {
			case DialogInterface.BUTTON_POSITIVE:
				onClickPostiveNearbyAddressDialog();
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				onClickNegativeNearbyAddressDialog(dialogInterface);
				break;
		}
	}

	/**
	 * Code 1 opens the menu when the item is found and otherwise retries for the restaurant. Any
	 * other code shows a toast and finishes.
	 */
	private void onResultGetPromos(JSONArray responsePromos, int code) {
		if (code == 1) {
			try {
				responsePromosGPS = responsePromos;
				// The linked promo is looked for in the promos of the new point.
				promoFound = isLinkedItemInPromos(responsePromos, getIntent());
				if (!promoFound)
					showDialogPromoNotFound(true);
				else {
					if (mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					goToRestaurantWithItem();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, R.string.msg_error_initial_loading, Toast.LENGTH_LONG).show();
			finish();
		}

		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	/**
	 * During a promo retry the response is written into the intent, so loadDataRestaurant parses
	 * the same data; the header is filled and the promo dialog follows whatever the code.
	 * Otherwise, code 1 opens the menu or shows the closed or uncovered dialog, code 4 means no
	 * coverage, and other codes toast and finish.
	 */
	private void onResultCheckCoverageRestaurant(JSONObject responseCoverage, int code) {
		LogDelivery.d("LOG DELIVERY", "response onresultcheckcoveragerestaurant" + code);
		msg = "";
		if (promoLoadFailed) {
			getIntent().putExtra(
					"RESPONSE_COVERAGE",
					responseCoverage.toString());
			LogDelivery.d("LOG DELIVERY",
					responseCoverage.toString());
			LogDelivery.d("LOG DELIVERY", getIntent().getStringExtra("RESPONSE_COVERAGE"));
			try {
				loadDataRestaurant();
				restaurantData = responseCoverage.getJSONObject("data");
				msg = responseCoverage.optString("msg", "");
				setDataRestaurantUI(restaurantData.getJSONObject("Establecimiento"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			findViewById(R.id.layout_deeplink_or_push).setVisibility(View.INVISIBLE);
			showDialogPromoNotFound(false);
		} else {
			if (code == 1) {
				try {
					if (responseCoverage.getString("response").equalsIgnoreCase("SIN_COBERTURA")) {
						showDialogNoRestaurantAvaliable(false, "");
					} else {
						restaurantData = responseCoverage.getJSONObject("data");
						if(restaurantData.getJSONObject("Establecimiento").getBoolean("abierto"))
							goToRestaurant();
						else
							showDialogNoRestaurantAvaliable(true, restaurantData.getJSONObject("Establecimiento").getString("abre_en"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (code == 4) {
				showDialogNoRestaurantAvaliable(false, "");
			} else {
				Toast.makeText(this, R.string.msg_error_initial_loading, Toast.LENGTH_LONG).show();
				finish();
			}
		}

		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	/**
	 * Sets NEW_ADDRESS first; the check runs only when the form on page 1 passes
	 * validateInputFillUI.
	 */
	private void checkGPSFromAddressNew() {
		preferences.edit().putBoolean("NEW_ADDRESS", true).commit();
		if (validateInputFillUI((LinearLayout) flipperDeepLink.getChildAt(1).findViewById(
				R.id.layout_input_new_address), "buscar")) {
			LogDelivery.d("LOG DELIVERY","check gps agaian deeplink");
			checkGPSAgain(flipperDeepLink.getChildAt(1).findViewById(R.id.layout_input_new_address));
		}
	}

	/**
	 * Codes 1 and 2 both fill the list, code 0 shows a toast, and any other code does nothing.
	 */
	private void onResultGetSavedAddressTask(Object object, int typeResult) {
		switch (typeResult) {
			case 0:
				Toast.makeText(this, R.string.msg_error_get_address, Toast.LENGTH_SHORT).show();
				break;

			case 1:
				loadSavedAddressList((JSONObject) object);
				break;
			case 2:
				loadSavedAddressList((JSONObject) object);
				break;
		}
	}

	/**
	 * A response with no "data" gives an empty list. This adapter replaces the placeholder and is
	 * the one onSelectedItemList reads.
	 */
	private void loadSavedAddressList(JSONObject object) {
		JSONArray addressList = new JSONArray();
		try {
			addressList = object.getJSONArray("data");
		} catch (Exception e) {
			addressList = new JSONArray();
			e.printStackTrace();
		}

		addressesListAdapter = new AddressesListAdapter(addressList, getLayoutInflater(), true, false, this);
		listDeepLinkPush.setAdapter(addressesListAdapter);
		listDeepLinkPush.setVisibility(View.VISIBLE);
	}

	// ANIMATIONS
	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Forms a chain: slideInRight ends, and when the form has no inputs the spinner fades out; at
	 * that end the inputs are built from paramsAddress and the form fades in; at the last end it
	 * is made visible. On a second visit the form already has children, so the chain stops.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		LogDelivery.d("LOG ANIM","entry first");
		if (animation == animAppearInputAddress) {
			LogDelivery.d("LOG ANIM","entry input address");
			listDeepLinkPush.setVisibility(View.VISIBLE);
		} else if (animation == slideInRight) {
			if (((LinearLayout) findViewById(R.id.layout_input_new_address)).getChildCount() == 0) {
				findViewById(R.id.progress_load_new_address).startAnimation(fadeOutLoadingInputAddress);
			}
		} else if (animation == fadeOutLoadingInputAddress) {
			try {
				loadInputAddressInUI(paramsAddress, (LinearLayout) flipperDeepLink.getChildAt(1).findViewById(
						R.id.layout_input_new_address), "buscar");
				findViewById(R.id.progress_load_new_address).setVisibility(View.GONE);
				findViewById(R.id.layout_appear_new_address).startAnimation(fadeInNewAddress);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (animation == fadeInNewAddress) {
			findViewById(R.id.layout_appear_new_address).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onSelectedItemList(position);
	}

	/**
	 * Marks the pick as a saved address and checks coverage at its "gps" value.
	 */
	private void onSelectedItemList(int position) {
		mProgressDialog.setMessage(getString(R.string.text_button_checking_coverage));
		if (!mProgressDialog.isShowing())
			mProgressDialog.show();
		JSONObject addressSelected = addressesListAdapter.getItem(position);
		preferences.edit().putBoolean("NEW_ADDRESS", false).putString("DELIVERY_ADDRESS", addressSelected.toString()).commit();
		try {
			checkCoverageNewLocation(addressSelected.getString("gps"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets currentLocation before any check, so it changes even when there is no network. The
	 * progress dialog is posted to the UI thread because task callbacks call this method too.
	 * Promo links query promos for the point; otherwise coverage is checked with the loaded
	 * restaurant's id, or with the intent's restaurant_id.
	 */
	public void checkCoverageNewLocation(final String locationGPS) throws JSONException {
		LogDelivery.d("iarl", "iarl fromPromoDeepLink checkCoverageNewLocation " + responsePromosGPS);
		// The point checked is the one the menu, the restaurant list and the order go on with.
		currentLocation = locationGPS;
		runOnUiThread(new Runnable() {
			public void run() {
				mProgressDialog.setMessage(getString(R.string.text_button_checking_coverage));
				if (!mProgressDialog.isShowing())
					mProgressDialog.show();
			}
		});
		if (AppStatus.isNetworkAvailable(this)) {
			if (fromPromoDeepLink) {
				LogDelivery.d("iarl", "iarl fromPromoDeepLink");
				GetPromosTask task = new GetPromosTask(this, getSharedPreferences("settings", MODE_PRIVATE));
				task.execute(UserSession.getUserId(), locationGPS, preferences.getString("CITY_ID", ""));
			} else if(restaurantData != null) {
				LogDelivery.d("iarl", "iarl fromPromoDeepLink restaurantData != null");
				GetCoverageRestaurantBasedGPSTask task = new GetCoverageRestaurantBasedGPSTask(this);
				task.execute(restaurantData.getJSONObject("Establecimiento").getString("id"), preferences.getString(
						"CITY_ID", ""), locationGPS);
			} else {
				LogDelivery.d("iarl", "iarl fromPromoDeepLink restaurantData == null");
				LogDelivery.d("iarl", "iarl fromPromoDeepLink restaurantData == null 2 " + responsePromosGPS);
				GetCoverageRestaurantBasedGPSTask task = new GetCoverageRestaurantBasedGPSTask(this);
				task.execute(getIntent().getStringExtra("restaurant_id"), preferences.getString(
						"CITY_ID", ""), locationGPS);
			}
		} else {
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			Toast.makeText(this, R.string.msg_network_need, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Public entry that feeds a resolved point into the coverage check.
	 */
	public void onResultValidCheckGpsAgain(String locationGPS) {
		LogDelivery.d("LOG DELIVERY","locationGPS again! "+ locationGPS);
		try {
			checkCoverageNewLocation(locationGPS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The map starts at the current point, and its result comes back as request 17.
	 */
	public void goToMapSearch() {
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		Intent intentMap = new Intent(this, MapForLocationActivity.class);
		intentMap.putExtra("GPS_LOCATION", currentLocation);
		startActivityForResult(intentMap, 17);
	}

	private void onResultMapLocation(JSONObject jObjectAddresses) throws JSONException {
		// checks the coverage of the location picked on the map
		jObjectAddresses.getString("formatted_address");
		JSONObject jsonLatLong = jObjectAddresses.getJSONObject("geometry").getJSONObject("location");
		// For example, lat 4.6 and lng -74.08 give "4.6,-74.08", the same format as
		// currentLocation.
		String latLong = jsonLatLong.getString("lat") + "," + jsonLatLong.getString("lng");

		checkCoverageNewLocation(latLong);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
		super.onActivityResult(requestCode, resultCode, dataIntent);
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		// Cancelled results are ignored, and only the map request is handled.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// from the map search
				case 17:
					try {
						onResultMapLocation(new JSONObject(dataIntent.getStringExtra("map_result_search")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if (mProgressDialog .isShowing()) {
			mProgressDialog .dismiss();
		}
		// On the form page Back returns to the list and clears VALUES_FROM_SEARCH; on the list
		// page it finishes and restarts from the splash screen.
		if (flipperDeepLink.getDisplayedChild() == 1) {
			goToAddressListView();
			preferences.edit().putString("VALUES_FROM_SEARCH","").commit();
		} else {
			setResult(RESULT_OK);
			finish();
			Intent intentMenuRestaurant = new Intent(this, SplashScreenActivity.class);
			startActivity(intentMenuRestaurant);
		}
	}
}
