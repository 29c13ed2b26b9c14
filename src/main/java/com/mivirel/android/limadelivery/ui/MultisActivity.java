/*
 * Gives several screens one base activity that can geocode a typed address, build checkout payment
 * forms from JSON, check delivery coverage and cost, prompt for app updates and keep in-app
 * messaging sessions open. checkGPSAgain gathers the form values and saves them,
 * useJavaScriptSearchGeoLoc loads a hidden WebView and calls its geocoder once the page is ready,
 * and onResultJavaScript takes the answer back to the UI thread and picks the next screen by the
 * subclass type of this. activatePayOnline, activatePayHome and activateCoupon read form arrays
 * from shared preferences and hand them to loadInputAddressInUI. That method lays the views from
 * createUIComponent into rows and tags each view with its JSON object, so spinner listeners and
 * field lookups can find it again. The methods share the preferences (gps, JSON_INIT_CONFIG_CITY,
 * VALUES_FROM_SEARCH), the progress dialog, and flags that keep the geocode call and each form
 * build to a single run.
 */
package com.mivirel.android.limadelivery.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appboy.Appboy;
import com.appboy.models.outgoing.AppboyProperties;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.mivirel.android.limadelivery.ClickDeliveryAplication;
import com.mivirel.android.limadelivery.MainActivity;
import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.UserSession;
import com.mivirel.android.limadelivery.adapters.LocationSpinnerAdapter;
import com.mivirel.android.limadelivery.ui.fragment.dialog.AccountLoginDialog;
import com.mivirel.android.limadelivery.ui.fragment.dialog.AddressChangedDeliveryDialog;
import com.mivirel.android.limadelivery.ui.fragment.dialog.AlertDialogDelivery;
import com.mivirel.android.limadelivery.util.DomicileCalculator;
import com.mivirel.android.limadelivery.util.LogDelivery;
import com.mivirel.android.limadelivery.util.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tagmanager.DataLayer;
import com.squareup.picasso.Picasso;

import io.card.payment.CardIOActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Behaviour changes with the concrete subclass: many methods test this with instanceof and call
 * that subclass's own handler, and a subclass not named in a given chain gets no action there. It
 * receives the redirect callbacks of the address-changed dialog and the button clicks of alert
 * dialogs, which are told apart by the fragment tag they were added under.
 */
public class MultisActivity extends MainActivity implements AddressChangedDeliveryDialog.RedirectDialogListener,
		AlertDialogDelivery.OnClickDialogDeliveryListener {

	/**
	 * Request code passed to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	//Referencia del webiview para conexion con JavaScript 
	WebView webViewJS;
	/**
	 * Spinner dialog that is not cancelable, shared by the geocode flow and the checkout flow;
	 * each flow sets its own message before showing it and dismisses it when done.
	 */
	public ProgressDialog mProgressDialog;

	/**
	 * Request code for the card scanner started in onScanPress; the scan result comes back to
	 * onActivityResult under this code.
	 */
	public final int SCAN_CARD_IO = 1126;
	/**
	 * Must be true, together with a newly opened session, for onResume to request fresh in-app
	 * messages.
	 */
	public boolean inAppMsgActive = false;

	/**
	 * URL that the forced-update dialog opens when its OK button is pressed; onResultCheckVersion
	 * sets it before any update prompt is shown.
	 */
	public String urlToUpdate = "";
	String addressPlainTitle = "";
	boolean resultEntryJS = false;
	/**
	 * Makes the geocode call run once per page load, because onProgressChanged can report 100 more
	 * than once; it is reset in useJavaScriptSearchGeoLoc and set again when the result arrives.
	 */
	private boolean jsFinished = false;
	/**
	 * Set after a first "nan,nan" geocode answer, so that a second "nan,nan" in a row sends the
	 * user to the map search instead of waiting again.
	 */
	private boolean nanCount = false;

	/**
	 * Supercategory descriptors parsed from intent extras in checkSuperCategBar; a null value
	 * hides that entry of the bar in validateSuperCategBar.
	 */
	JSONObject expressActivate,merqueoActivate, premiumActivate;
	boolean activateSuperCateg;
	AccountLoginDialog loginDialog;
	/**
	 * Bar view that validateSuperCategBar fills; it must be assigned before that method runs.
	 */
	View supercategBar;

	/**
	 * Flags
	 */

	boolean isViewOnlineNull;
	/**
	 * These flags, together with isViewOnlineNull above, stay true until the matching form (online
	 * pay, pay at home, coupon) has been built, so a form is inflated only once per activity and
	 * later activations only toggle visibility.
	 */
	boolean isViewHomeNull;
	boolean isViewCouponNull;


	/**
	 * Prepares the shared progress dialog and sets the three build-once flags so that the first
	 * activation of each payment form builds it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(getString(R.string.msg_loading));

		isViewOnlineNull = true;
		isViewHomeNull = true;
		isViewCouponNull = true;

	}

	/**
	 * Callback for asynchronous service results; the base class does nothing, so subclasses
	 * override it to act.
	 */
	public void onResultTask(Object result, String service, int code) {
	}

	/**
	 * Set when onStart opens a new in-app messaging session; onResume uses it and clears it after
	 * asking for a message refresh.
	 */
	private boolean mRefreshData;

	public boolean getRefreshData() {
		return mRefreshData;
	}

	public void setRefreshData(boolean refreshData) {
		mRefreshData = refreshData;
	}

	/**
	 * Opens the terms URL read from the stored city config in an outside viewer. A missing or
	 * unparsable config is only logged, and a device with no app for the URL gets a toast.
	 */
	public void goToTerms(){
		String json = preferences.getString("JSON_INIT_CONFIG_CITY", "");
		try {
			String url = new JSONObject(json).getString("terminos_condiciones");
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.text_resource_not_reached,Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Works like goToTerms but reads the privacy policy URL from the config.
	 */
	public void goToPolicy(){
		String json = preferences.getString("JSON_INIT_CONFIG_CITY", "");
		try {
			String url = new JSONObject(json).getString("politica_privacidad");
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.text_resource_not_reached,Toast.LENGTH_LONG).show();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Starts a geocode lookup in a hidden WebView; the answer arrives later through
	 * onResultJavaScript. With firstCall the loading dialog is shown, and any error while showing
	 * it is caught so the lookup still starts.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void useJavaScriptSearchGeoLoc(JSONObject objectValues, boolean firstCall) {
		LogDelivery.d("LOG DELIVERY", "inside call JS: "+objectValues);
		if(firstCall){
			try{
				mProgressDialog.setMessage(getString(R.string.msg_loading_location));
				if(!mProgressDialog.isShowing())
					mProgressDialog.show();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Cleared before the new page loads so that its first full-progress event triggers the
		// geocode call.
		jsFinished = false;

		// Keeps "address, city" as PLAIN_ADDRESS for later screens, but only when an address was
		// given, so an empty lookup does not overwrite the stored one.
		if(!objectValues.optString("address").isEmpty())
			preferences.edit().putString("PLAIN_ADDRESS", objectValues.optString("address")+", "+objectValues.optString("city")).commit();

		// A new WebView is created for each lookup; the result handler drops the reference once
		// the answer comes back.
		webViewJS = new WebView(getApplicationContext());

		// The page has an empty body and only loads the geolocation library and the local callback
		// script; the asset base URL lets the local script path resolve.
		webViewJS.loadDataWithBaseURL("file:///android_asset/", "<!doctype html>" + "<html><head> "
				+ "<script src='https://www.geo-service.example/js/lib.geolocation.js' type='text/javascript'></script>"
				+ " <script src='file:///android_asset/html/callback.js' type='text/javascript'></script></head>"
				+ " <body></body></html>", "text/html", "utf-8", null);

		WebSettings webSettings = webViewJS.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Exposes this activity to the page's scripts under the name AndroidJS, which is how
		// onResultJavaScript is reached.
		webViewJS.addJavascriptInterface(this, "AndroidJS");
		webViewJS.clearCache(true);


		// The argument string is built once, before loading finishes, and the progress callback
		// captures it.
		final String argumentsForJS = loadArgumentsForJS(objectValues);

		webViewJS.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// Runs init and then geocode when the page first reports full progress, and sets
				// jsFinished straight away so that a repeated 100 event cannot send a second
				// geocode.
				if(newProgress==100 && jsFinished == false){
					LogDelivery.d("LOG DELIVERY", "page loaded!!!");
					webViewJS.loadUrl("javascript:lib.geolocation.init()");
					webViewJS.loadUrl("javascript:lib.geolocation.geocode("+argumentsForJS+")");
					LogDelivery.d("LOG DELIVERY", "javascript:lib.geolocation.geocode("+argumentsForJS+")");
					jsFinished = true;
				}

			}
		});
	}

	/**
	 * Turns the lookup values into the source text of the geocode call's arguments: an object
	 * literal made of every key except "method", then ", 'method'" when a method is present. For
	 * example {address:"Calle 1", method:"x"} gives {'address':'Calle 1'}, 'x'. Key order follows
	 * the JSONObject iterator, null values are skipped, and each value is cast to String.
	 */
	private String loadArgumentsForJS(JSONObject objectValues) {
		String argumentMethod = "";
		StringBuilder jsObject = new StringBuilder("{");
		Iterator<String> iterator = objectValues.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Object val = objectValues.opt(key);
			if(val!=null){
				LogDelivery.d("LOG DELIVERY", "key: "+key+" val:"+val);
				// The method key is matched without regard to case and becomes a second argument
				// rather than an object property; if it appears more than once, the last one wins.
				if(key.equalsIgnoreCase("method")){
					argumentMethod = ", "+toJsStringLiteral((String)val);
				}else{
					// A comma goes before every pair except the first; a length above 1 means
					// something follows the opening brace.
					if(jsObject.length() > 1)
						jsObject.append(',');
					jsObject.append(toJsStringLiteral(key)).append(':').append(toJsStringLiteral((String)val));
				}
			}
		}
		jsObject.append('}');

		return jsObject.toString()+argumentMethod;
	}

	private static String toJsStringLiteral(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 2);
		sb.append('\'');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == ' ' || c == ',' || c == '.' || c == '-' || c == '_') {
				sb.append(c);
			} else {
				// A Java char is 16 bits, so the hex is at most four digits and the padding loop
				// only adds leading zeros.
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int p = hex.length(); p < 4; p++)
					sb.append('0');
				sb.append(hex);
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	/**
	 * The annotation makes the method callable from the page as AndroidJS.onResultJavaScript once
	 * useJavaScriptSearchGeoLoc has registered the interface.
	 */
	@JavascriptInterface
	public void onResultJavaScript(final String result){
		// Script calls arrive on the WebView's bridge thread; the outcome (toasts, dialogs,
		// screens) is handled on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onResultJavaScriptOnUiThread(result);
			}
		});
	}

	/**
	 * Reads the geocoder's answer: "false" means not found, "nan,nan" means no coordinates yet,
	 * and anything else is treated as the "lat,lon" string. Each case sends the user to a
	 * different next step, depending on the subclass.
	 */
	private void onResultJavaScriptOnUiThread(String result){
		// Drops the WebView so it can be collected; the next lookup creates a new one.
		webViewJS = null;
		System.gc();
		LogDelivery.d("LOG DELIVERY", "result vera: "+result);
		jsFinished = true;
		// Goes to the map search when the answer is "false", or when "nan,nan" comes after an
		// earlier "nan,nan". A first "nan,nan" falls through to the branch below.
		if(result.equalsIgnoreCase("false") || (nanCount && result.equalsIgnoreCase("nan,nan"))){
			LogDelivery.d("LOG DELIVERY", "go to map");
			mProgressDialog.dismiss();
			if(this instanceof WhereAreYouActivity)
				((WhereAreYouActivity)this).goToMapSearch();
			else if(this instanceof HomeActivity)
				((HomeActivity)this).goToMapSearch();
			else if(this instanceof CheckoutRegisterActivity)
				((CheckoutRegisterActivity)this).goToMapSearch();
			else if(this instanceof CheckoutGuestActivity)
				((CheckoutGuestActivity)this).goToMapSearch();
			else if(this instanceof DeepLinkOrPushResultActivity)
				((DeepLinkOrPushResultActivity)this).goToMapSearch();

		}else if(result.equalsIgnoreCase("nan,nan")){
			// First "nan,nan": the dialog is closed and nanCount is set, so the next identical
			// answer goes to the map instead of waiting once more.
			LogDelivery.d("LOG DELIVERY", "NaN,NaN result, wait for second load of JS");
			Toast.makeText(this, "Cargando ubicaci\u00f3n...", Toast.LENGTH_SHORT).show();
			nanCount = true;
			mProgressDialog.dismiss();
		}else{
			// A valid answer clears nanCount. The two checkout subclasses get the coordinates with
			// the dialog still showing, while the deep-link screen and all other screens have it
			// dismissed here.
			nanCount = false;
			if(this instanceof CheckoutRegisterActivity){
				LogDelivery.d("LOG DELIVERY", "go to CheckoutRegisterActivity");
				((CheckoutRegisterActivity)this).onResultValidCheckGpsAgain(result);
			}else if(this instanceof CheckoutGuestActivity){
				LogDelivery.d("LOG DELIVERY", "go to CheckoutGuestActivity");
				((CheckoutGuestActivity)this).onResultValidCheckGpsAgain(result);
			}else if(this instanceof DeepLinkOrPushResultActivity){
				LogDelivery.d("LOG DELIVERY", "go to DeepLinkOrPushResultActivity");
				((DeepLinkOrPushResultActivity)this).onResultValidCheckGpsAgain(result);
				mProgressDialog.dismiss();
			}else{
				LogDelivery.d("LOG DELIVERY", "go to listRestaurants");
				mProgressDialog.dismiss();

				goToListRestaurantFromCheckJS(result);
			}
		}
	}


	/**
	 * Checkout interfaz implementation
	 * @param newDeliveryPrice
	 * @param oldDeliveryPrice
	 */
	@Override
	public void showPopupDeliveryCostVariation(String newDeliveryPrice, String oldDeliveryPrice) {
		// The dialog cannot be cancelled, so the user has to answer it. commitAllowingStateLoss
		// lets it be added even after the activity state has been saved, at the cost that it may
		// be lost on restore.
		AddressChangedDeliveryDialog dialog = AddressChangedDeliveryDialog.newInstance(AddressChangedDeliveryDialog.TYPE_DELIVERY_COST,newDeliveryPrice, oldDeliveryPrice, "");
		dialog.setCancelable(false);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(dialog,"redirect");
		ft.commitAllowingStateLoss();
	}

	/*
	 * Resultado Servicio validar restaurante en coordenadas
	 */

	public void onResultCoverageRestaurant(JSONObject responseCoverage, int result) {
		// "OK" and "CAMBIA_ID_ESTABLECIMIENTO" are handled the same way: the restaurant id from
		// the coverage data is stored, then the delivery cost is checked again. "CAMBIA_MENU"
		// offers a redirect to another restaurant, "SIN_COBERTURA" offers the list, and any other
		// value does nothing. A missing data field gives the error toast.
		String response = responseCoverage.optString("response");
		try{
			if(response.equalsIgnoreCase("OK")){
				//Todo ok, seguir con pasos de compra
				overrideRestaurantID(responseCoverage.getJSONObject("data").getJSONObject("Cobertura"));
				validateNewDeliveryCost(responseCoverage.getJSONObject("data").getJSONObject("Cobertura"));
			}else if (response.equalsIgnoreCase("CAMBIA_ID_ESTABLECIMIENTO")){
				//Cambio menu mismo resultado
				overrideRestaurantID(responseCoverage.getJSONObject("data").getJSONObject("Cobertura"));
				validateNewDeliveryCost(responseCoverage.getJSONObject("data").getJSONObject("Cobertura"));
			}else if (response.equalsIgnoreCase("CAMBIA_MENU")){
				//Cambio restaurant, cambio menu
				showPopupNavRedirectRestaurant(responseCoverage.getJSONObject("data").getJSONObject("Cobertura").getString("establecimiento_id"));
			}else if(response.equalsIgnoreCase("SIN_COBERTURA")){
				//No hay cobertura para las direcciones
				showPopupNavRedirectList();
			}
		}catch(JSONException e){
			e.printStackTrace();
			Toast.makeText(this, R.string.msg_error_loading_delivery, Toast.LENGTH_LONG).show();
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(this, R.string.msg_error_loading_delivery, Toast.LENGTH_LONG).show();
		}
	}



	/** Whether the promos hold the one the link names: by its promo_id, or by its product_id. */
	protected static boolean isLinkedItemInPromos(JSONArray promos, Intent link) {
		// getStringExtra returns null when the link lacks the extra, and equals(null) is false, so
		// a link that carries only product_id is matched only by producto_id.
		for (int i = 0; i < promos.length(); i++) {
			JSONObject promo = promos.optJSONObject(i);
			if (promo != null && (promo.optString("id").equals(link.getStringExtra("promo_id"))
					|| promo.optString("producto_id").equals(link.getStringExtra("product_id")))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores the covering restaurant's id both in this activity's intent extras and, for the two
	 * checkout subclasses, in their restaurantID field, so later steps use the new id. A missing
	 * establecimiento_id is only logged.
	 */
	public void overrideRestaurantID(JSONObject response){
		try {
			String newId = response.getString("establecimiento_id");
			getIntent().putExtra("id_establecimiento", newId);
			if(this instanceof CheckoutRegisterActivity)
				((CheckoutRegisterActivity)this).restaurantID = newId;
			else if(this instanceof CheckoutGuestActivity)
				((CheckoutGuestActivity)this).restaurantID = newId;
		} catch (JSONException e) {
			e.printStackTrace();
			LogDelivery.d("LOG DELIVERY", "cant override restaurant id");
		}
	}

	/**
	 * Prices the delivery with both the old function (from the intent) and the new one (from
	 * coverage) on the same subtotal. Only a higher new price brings up the warning dialog; if the
	 * price is equal or lower, the order goes on. For example, old 3.0 and new 5.0 warns, while
	 * old 5.0 and new 5.0 continues. When the response has no function, neither path runs.
	 */
	public void validateNewDeliveryCost(JSONObject responseCoverage) throws JSONException{

		Bundle bundle = getIntent().getExtras();
		String deliveryFunction = bundle.getString("funcion_domicilio");

		LogDelivery.d("LOG DELIVERY", "old function: "+deliveryFunction);
		LogDelivery.d("LOG DELIVERY", "new function: "+responseCoverage.optString("funcion_domicilio"));

		if(!responseCoverage.optString("funcion_domicilio").isEmpty()){

			double subtotal = bundle.getDouble("subtotal");

			double newDeliveryPrice = DomicileCalculator.calcularPrecioDomicilio(subtotal, responseCoverage.optString("funcion_domicilio") );
			double oldDeliveryPrice = DomicileCalculator.calcularPrecioDomicilio(subtotal, deliveryFunction);
			//Si el nuevo costo es mayor se avisa al usuario, si no se continua con el pedido
			if(oldDeliveryPrice < newDeliveryPrice){
				LogDelivery.d("LOG DELIVERY", "different delivery function, warning");
				LogDelivery.d("LOG DELIVERY", "old price: "+oldDeliveryPrice);
				LogDelivery.d("LOG DELIVERY", "new price: "+newDeliveryPrice);
				// The currency block of the city config formats both prices for the dialog, and an
				// empty config throws JSONException to the caller.
				JSONObject objectCurrency = new JSONObject(preferences.getString("JSON_INIT_CONFIG_CITY", ""))
						.getJSONObject("Currency");
				String newDeliveryString = Util.doubleToMoneyString(newDeliveryPrice, objectCurrency);
				String oldDeliveryString = Util.doubleToMoneyString(oldDeliveryPrice, objectCurrency);
				showPopupDeliveryCostVariation(newDeliveryString,oldDeliveryString);
			}else{
				//da vuelta con el checkout
				LogDelivery.d("LOG DELIVERY", "same delivery function, cool bro.");
				continueDeliveryAddressChanged();
			}
		}
	}

	/**
	 * Checks coverage for the given "lat,lon" without the WebView geocoder. Only the where-are-you
	 * and home subclasses act on it, and each uses its own method.
	 */
	public void goToRestaurantAppFactory(String locationGPS) {
		/*validate and go to restaurant case válida la cobertura sin necesidad de JS*/
		if(this instanceof WhereAreYouActivity)
			((WhereAreYouActivity)this).goToRestaurantAppFactory(locationGPS);
		else if(this instanceof HomeActivity)
			((HomeActivity)this).checkCoverageAppFactoryBrandNewAddress(locationGPS);
	}

	/**
	 * Ir a lista de restaurantes valida de JS
	 * @param locationGPS
	 */
	public void goToListRestaurantFromCheckJS(String locationGPS){

		// Saves the coordinates as the current gps together with the NEW_ADDRESS flag, then opens
		// the restaurant list. The where-are-you and home screens open it for a result with codes
		// 11 and 10, and other screens open it plainly.
		Intent intent = new Intent(this,RestaurantsListActivity.class);
		intent.putExtra("gps", locationGPS);
		preferences.edit()
		.putString("gps", locationGPS)
		.putBoolean("NEW_ADDRESS", true)
		.commit();

		if(this instanceof WhereAreYouActivity){
			Intent intentActivity = getIntent();
			// A pending deep link is handled before the list. If it resolves to an intent, the
			// deep link or push runs with these coordinates and the extra is removed so it will
			// not run again; otherwise the list opens as usual.
			if(intentActivity.hasExtra("DEEP_LINK_URL")){
				Uri urlDeepLink = Uri.parse(intentActivity.getStringExtra("DEEP_LINK_URL"));
				((WhereAreYouActivity)this).startDeepLinkCheck(urlDeepLink);
				if(((WhereAreYouActivity)this).intentLinkAct!=null){
					mProgressDialog.setMessage(getString(R.string.msg_loading));
					LogDelivery.d("LOG DELIVERY", "entry intentlink whereareyou");
					setCurrentUserGps(locationGPS);
					Util.execDeepLinkOrPush(((WhereAreYouActivity)this).intentLinkAct, ((WhereAreYouActivity)this).deepLinkTaskAct, 
							locationGPS, this);
					
					intentActivity.removeExtra("DEEP_LINK_URL");
				}else{
					startActivityForResult(intent, 11);
				}
			}else{
				startActivityForResult(intent, 11);
			}
		}else if(this instanceof HomeActivity)
			startActivityForResult(intent, 10);
		else
			startActivity(intent);
	}

	//------------------------- Dialogos virtuales------------------------//


	public void rateAppListener(){
		// Opens this app's store page. Only a successful launch stops the rate prompt for good,
		// and any failure to launch shows a toast and leaves the prompt active.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("market://details?id="+getPackageName()));
		try{
			startActivity(i);
			preferences.edit().putBoolean("STILL_SHOW_POPUP", false).commit();
		}catch(Exception e){
			Toast.makeText(this, "No se encuentra el PlayStore App, instalalo primero para calificarnos.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Declining to rate also stops the prompt for good, using the same flag as a successful
	 * rating.
	 */
	public void noRateAppListener(){
		preferences.edit().putBoolean("STILL_SHOW_POPUP", false).commit();
	}

	public void laterRateAppListener() {
	}

	/**
	 * Opens an email chooser with the app version in the subject, sent to the call-centre address
	 * from the city config. If that key is missing, the chooser still opens with no subject or
	 * recipient. COUNT_SHOW_POPUP is set to 2 only when the chooser starts.
	 */
	public void feedbackAppListener(){
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		String version = Util.getVersionApp(this);

		String json = preferences.getString("JSON_INIT_CONFIG_CITY", "");
		try {
			String callmail = new JSONObject(json).getString("callcenter");
			i.putExtra(Intent.EXTRA_SUBJECT, "Comentario app Ver. "+version);
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{callmail});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		try {
			startActivity(Intent.createChooser(i, "Selecciona un app"));
			//Setea el contador por si acaso
			preferences.edit().putInt("COUNT_SHOW_POPUP", 2).commit();
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(this, "No tienes una aplicacion de correo electronico disponible.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens an email chooser addressed to sendTo with the given order title in the subject.
	 */
	public void contactMailListener(String title,String sendTo){
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		String json = preferences.getString("JSON_INIT_CONFIG_CITY", "");
		try {
			// The config is parsed only as a check: the subject and recipient are set only when
			// the stored city config parses as JSON.
			new JSONObject(json);
			i.putExtra(Intent.EXTRA_SUBJECT, "Orden Numero: "+title);
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{sendTo});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		try {
			startActivity(Intent.createChooser(i, "Selecciona un app"));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(this, "No tienes una aplicacion de correo electronico disponible.", Toast.LENGTH_SHORT).show();
		}
	}

	public void noFeedbackAppListener(){

	}
	public void maybeFeedbackAppListener(){
	}

	/**
	 * Cargador de UI dinamicas del sistema de formularios.
	 * 
	 * El formulario se construye desde un array de componentes. Cada componente se 
	 * inserta en una linea (LinearLayout) dentro del contenedor y ocupa el porcentaje 
	 * de ancho indicado en "width-pc". Cuando el total de la linea supera el 100% se 
	 * crea una linea nueva.
	 * 
	 * Ejemplo:
	 * 
	 * [                                    LineLayout1                            ]
	 * [____________Item1                     ][_________item3][_____item4___________]
	 * 
	 * Los componentes que cambian la visibilidad de otros definen "onclick" con el formato:
	 * 	 "opcion":"nombre1,nombre2,...,nombreN"
	 */
	public void loadInputAddressInUI(JSONArray objectArray, LinearLayout viewContainer, String sectionType) throws JSONException{

		LogDelivery.d("LOG DELIVERY", "array components: "+objectArray);
		// Component widths are fractions of this width as it is at call time, so the container
		// must already be laid out; a width of 0 gives every component a width of 0.
		int widthParent = viewContainer.getWidth();

		// The container stays invisible while rows are added, and is shown only after the last
		// component is placed.
		viewContainer.setVisibility(View.INVISIBLE);
		LinearLayout currentLayoutLine = (LinearLayout) getLayoutInflater().inflate(R.layout.item_build_input_address, null);
		viewContainer.addView(currentLayoutLine);

		// Adds up the width fractions already used in the current row. For example, widths of 50,
		// 30 and 40 percent give 0.5, then 0.8, then 1.2 > 1, so the third component starts a new
		// row. A total of exactly 1.0 still fits.
		double sumCount = 0;
		int length = objectArray.length();
		for(int i=0; i<length;i++){
			JSONObject objectUI = (JSONObject)objectArray.get(i);

			try{
				// A value set for this section replaces the component's global "value" inside the
				// passed array itself. Components without that nested path throw, and the
				// exception is caught on purpose.
				if(objectUI.getJSONObject("sections").getJSONObject("movil").getJSONObject(sectionType).has("value")){
					String valueReplace = objectUI.getJSONObject("sections").getJSONObject("movil").getJSONObject(sectionType).getString("value");
					objectUI.put("value", valueReplace);
					LogDelivery.d("LOG DELIVERY", "particular value: "+valueReplace+" overwrite global value");
				}
			}catch(JSONException e){
				LogDelivery.d("LOG DELIVERY", "exception expected trying to reach value to replace. cool bro.");
			}

			// Visible components are placed only if they have sections.movil.<sectionType>; others
			// are skipped. The display flag comes from the section if it is set there, otherwise
			// from the component, and defaults to 0, which hides it.
			if(objectUI.has("sections") && !objectUI.getString("type").equalsIgnoreCase("hidden")){

				if(objectUI.getJSONObject("sections").has("movil")){
					//Si es movil
					if(objectUI.has("sections"))
						if(objectUI.getJSONObject("sections").has("movil"))
							if(objectUI.getJSONObject("sections").getJSONObject("movil").has(sectionType)){
								int display = 0;
								//Y si tiene definido el display movil, display global
								if(objectUI.getJSONObject("sections").getJSONObject("movil").getJSONObject(sectionType).has("display")){
									display = objectUI.getJSONObject("sections").getJSONObject("movil").getJSONObject(sectionType).getInt("display");
								}else{
									display = objectUI.optInt("display", 0);
								}

								// width-pc defaults to 100, so a component without it takes a
								// whole row.
								double widthPercent = objectUI.getJSONObject("sections").
										getJSONObject("movil").getJSONObject(sectionType).optDouble("width-pc", 100) / 100;

										if((sumCount+widthPercent) > 1){
											currentLayoutLine = (LinearLayout) getLayoutInflater().inflate(R.layout.item_build_input_address, null);
											viewContainer.addView(currentLayoutLine);
											sumCount = 0;
										}

										// The default text is the section's own value, then the
										// value from movil, then an empty string.
										String defValue = objectUI.getJSONObject("sections").getJSONObject("movil")
												.getJSONObject(sectionType).optString("value","");
										if(defValue.isEmpty()){
											defValue = objectUI.getJSONObject("sections").getJSONObject("movil").optString("value","");
										}
										currentLayoutLine.addView(createUIComponent(objectUI, widthParent, widthPercent, viewContainer, objectArray, display,defValue));

										LogDelivery.d("LOG DELIVERY", "coupon coupon createUIComponent "+ objectUI);

										sumCount += widthPercent;
							}
				}
			}else{
				// Hidden components are added only when they carry a non-empty value. They get
				// width 0 and display 0, so they stay GONE and remain in the view tree only for
				// value collection.
				if(objectUI.getString("type").equalsIgnoreCase("hidden")){
					if(!objectUI.optString("value", "").isEmpty() && objectUI.optString("value", "") != null)
						currentLayoutLine.addView(createUIComponent(objectUI, widthParent, 0, viewContainer, objectArray, 0,""));
				}
			}
			LogDelivery.d("LOG DELIVERY", "coupon coupon createUIComponent2 "+ objectUI);
		}
		currentLayoutLine.clearFocus();
		// Shown again here. Any JSONException thrown above, for example from a component with no
		// type, leaves the container invisible and reaches the caller.
		viewContainer.setVisibility(View.VISIBLE);
		LogDelivery.d("LOG DELIVERY", "coupon coupon currentLayoutLine.clearFocus() "+ viewContainer.getChildCount());
		
	}

	/**
	 * Always returns five entries with ids "0" to "4", each alias and marca being eight asterisks
	 * followed by the index; activateListCards only checks that the result is not empty.
	 */
	public JSONArray getCards() throws JSONException{

		JSONArray cards = new JSONArray();

		for(int i = 0;i <= 4; i++){
			cards.put(new JSONObject()
					.put("id", "" + i)
					.put("alias", "********" + i)
					.put("marca", "********" + i));
		}

		return cards;
	}

	/**
	 * Searches the view tree depth-first for the EditText whose JSON tag id is "numero_tarjeta"
	 * and writes the card number into it. The break only ends the loop at the current level, so
	 * sibling branches of an outer level are still searched. Each EditText's tag must be null or a
	 * JSONObject, which createUIComponent provides.
	 */
	public void addValueCard(View view, String valueCard){
		int i;
		LinearLayout layout = (LinearLayout) view;
		int count = layout.getChildCount();
		for (i = 0; i < count; i++) {
			View v = layout.getChildAt(i);
			if (v instanceof EditText) {
				LogDelivery.e("iarl", ""+v.getTag());
				if (v.getTag() != null && ((JSONObject) v.getTag()).optString("id","").compareTo("numero_tarjeta") == 0){
					((EditText) v).setText(valueCard);
					break;
				}
			} else if (v instanceof LinearLayout) {
				addValueCard(v,valueCard);
			}
		}
	}


	/**
	 * Same search as addValueCard, but it writes into the field whose tag id is "fecha_expira".
	 */
	public void addExpirationDateCard(View view, String valueCard){
		int i;
		LinearLayout layout = (LinearLayout) view;
		int count = layout.getChildCount();
		for (i = 0; i < count; i++) {
			View v = layout.getChildAt(i);
			if (v instanceof EditText) {
				LogDelivery.e("iarl", ""+v.getTag());
				if (v.getTag() != null && ((JSONObject) v.getTag()).optString("id","").compareTo("fecha_expira") == 0){
					((EditText) v).setText(valueCard);
					break;
				}
			} else if (v instanceof LinearLayout) {
				addExpirationDateCard(v,valueCard);
			}
		}
	}

	/**
	 * Starts the card scanner asking for the expiry date but not the CVV or postal code, with no
	 * manual entry and no confirmation screen, so a scan returns at once.
	 */
	public void onScanPress() {
		Intent scanIntent = new Intent(this, CardIOActivity.class);

		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true); // default: false
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false); // default: false
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false); // default: false

		// hides the card.io logo
		scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true); // default: false

		// hides the manual entry button
		scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true); // default: false

		// skips the confirmation screen after scanning
		scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true); // default: false

		// SCAN_CARD_IO identifies this scan's result when it comes back.
		startActivityForResult(scanIntent, SCAN_CARD_IO);
	}

	public void activatePayOnline(View viewParent){
		try{
			// The online payment form is built from its preferences config on the first activation
			// only. If the config is missing, the JSONException skips the remaining steps, because
			// the whole method logs and stops on any exception.
			if(isViewOnlineNull){
				JSONArray structurePaymentOnline =new JSONArray(
						preferences.getString("JSON_CONFIG_RESTAURANT_ONLINE_PAY", ""));
				loadInputAddressInUI(structurePaymentOnline, 
						(LinearLayout)viewParent.findViewById(R.id.layout_build_online_pay), 
						"checkout");
				isViewOnlineNull = false;
			}

			//Carga listado de tarjetas
			viewParent.findViewById(R.id.layout_credibanco).setVisibility(View.VISIBLE);

			// A logged-in user (IS_GUEST false) sees the saved-card list; a guest, which is also
			// the default when the key is missing, sees the card form and the scan button.
			if(!preferences.getBoolean("IS_GUEST", true)){
				activateListCards(viewParent);
			}else{
				viewParent.findViewById(R.id.layout_build_online_pay).setVisibility(View.VISIBLE);
				viewParent.findViewById(R.id.but_card_io).setVisibility(View.VISIBLE);
			}

			viewParent.findViewById(R.id.layout_pay_home).setVisibility(View.GONE);	
			viewParent.findViewById(R.id.layout_pay_online).setVisibility(View.VISIBLE);

			//Cargar datos de cupón
			if(preferences.getBoolean("couponOnlinePayment", false)){
				viewParent.findViewById(R.id.layout_build_set_coupon).setVisibility(View.VISIBLE);
				viewParent.findViewById(R.id.layout_build_coupon).setVisibility(View.VISIBLE);

				activateCoupon(viewParent);
			}else{
				viewParent.findViewById(R.id.layout_build_set_coupon).setVisibility(View.GONE);
				viewParent.findViewById(R.id.layout_build_coupon).setVisibility(View.GONE);
			}

			// An empty logo URL hides the provider logo area; otherwise Picasso loads the image,
			// using a transparent drawable both while loading and on error.
			if(preferences.getString("JSON_CONFIG_LOGO_PAY_ONLINE", "").isEmpty()){
				viewParent.findViewById(R.id.layout_credibanco).setVisibility(View.GONE);
			}
			else{
				LogDelivery.d("iarl", "iarl payu"+preferences.getString("JSON_CONFIG_LOGO_PAY_ONLINE", ""));


				Picasso.with(this) 
				.load(preferences.getString("JSON_CONFIG_LOGO_PAY_ONLINE", ""))
				.placeholder(R.drawable.transparente)
				.error(R.drawable.transparente)
				.into((ImageView)viewParent.findViewById(R.id.img_logo_pago));
			}

		} catch (Exception e) {
			LogDelivery.e("LOG DELIVERY", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Shows the saved-card list and hides the new-card form. Click listeners are cast to
	 * CheckoutRegisterActivity, so this branch works only in that subclass. With getCards as
	 * shown, the list is never empty, so the else branch does not run.
	 */
	private void activateListCards(View viewParent) throws JSONException {
		if(getCards() != null && getCards().length()>0){

			viewParent.findViewById(R.id.layout_edit_cards).setVisibility(View.VISIBLE);
			viewParent.findViewById(R.id.btn_new_card).setVisibility(View.VISIBLE);
			viewParent.findViewById(R.id.layout_build_cards)
			.setVisibility(View.VISIBLE);

			viewParent.findViewById(R.id.img_edit_cards).setOnClickListener((CheckoutRegisterActivity)this);

			viewParent.findViewById(R.id.layout_build_online_pay).setVisibility(View.GONE);

			viewParent.findViewById(R.id.btn_new_card).setOnClickListener((CheckoutRegisterActivity)this);

			LinearLayout parent = ((LinearLayout)viewParent.findViewById(R.id.layout_cards_container));
			// Rows are built only while the container is empty, so a repeated activation does not
			// add the cards twice.
			if(parent.getChildCount()==0)
				loadUICreditCards(viewParent);


		}else{

			viewParent.findViewById(R.id.layout_edit_cards).setVisibility(View.GONE);
			viewParent.findViewById(R.id.layout_build_online_pay).setVisibility(View.VISIBLE);
			viewParent.findViewById(R.id.layout_build_cards)
			.setVisibility(View.GONE);

			viewParent.findViewById(R.id.btn_new_card).setVisibility(View.GONE);
		}
	}

	/**
	 * Adds one row per card in the session map, with the alias as text and a brand icon chosen by
	 * a case-insensitive match on marca; unknown brands get the generic icon. The row's tag holds
	 * the map key, which the click handlers use as the card id.
	 */
	private void loadUICreditCards(View viewparent) throws JSONException{
		LinearLayout containerCards=(LinearLayout)viewparent.findViewById(R.id.layout_cards_container);
		for(Map.Entry<String, JSONObject>entry:UserSession.getUserCreditCards().entrySet()){
			View cardRow=getLayoutInflater().inflate(R.layout.card_row, null);

			containerCards.addView(cardRow);
			((TextView)cardRow.findViewById(R.id.text_card_line1)).setText(entry.getValue().getString("alias"));

			//***PONER LOGO SEGUN TIPO TARJETA***
			String image=entry.getValue().optString("marca");
			int imageIcon=R.drawable.tarjeta_icon;

			if(image.compareToIgnoreCase("VISA")==0){
				imageIcon=R.drawable.visa;
			}else if(image.compareToIgnoreCase("MASTERCARD")==0){
				imageIcon=R.drawable.mastercard;
			}else if(image.compareToIgnoreCase("DINERS")==0){
				imageIcon=R.drawable.diners;
			}else if(image.compareToIgnoreCase("AMEX")==0){
				imageIcon=R.drawable.american;
			}

			((ImageView)cardRow.findViewById(R.id.img_card_logo)).setImageResource(imageIcon);
			cardRow.findViewById(R.id.layout_remove_card).setVisibility(View.INVISIBLE);
			//Id tarjeta asignada como tag
			cardRow.setTag(entry.getKey());
			LogDelivery.d("LOG DELIVERY", "entry key: "+entry.getKey());

			cardRow.setOnClickListener((CheckoutRegisterActivity)this);
			cardRow.setOnLongClickListener((CheckoutRegisterActivity)this);
			//Como una tajeta esta cargada se debe en automatico seleccionar
			if(containerCards.getChildCount()==1){

				// The first row added is clicked by code, so one card is always preselected; later
				// rows leave the selection alone.
				cardRow.performClick();
			}
		}
	}

	/**
	 * Builds the pay-at-home form the first time, then shows it and hides the online payment
	 * views. The coupon block is shown only when couponInHousePayment is set.
	 */
	public void activatePayHome(View viewParent){
		try {

			if(isViewHomeNull){
				JSONArray structurePaymentHome =new JSONArray(
						preferences.getString("JSON_CONFIG_RESTAURANT_HOME_PAY", ""));
				loadInputAddressInUI(structurePaymentHome, 
						(LinearLayout)viewParent.findViewById(R.id.layout_pay_home), "checkout");
				isViewHomeNull = false;
			}

			viewParent.findViewById(R.id.layout_pay_home).setVisibility(View.VISIBLE);
			viewParent.findViewById(R.id.layout_pay_online).setVisibility(View.GONE);
			viewParent.findViewById(R.id.layout_credibanco).setVisibility(View.GONE);

			//Cargar datos de cupón
			if(preferences.getBoolean("couponInHousePayment", false)){
				viewParent.findViewById(R.id.layout_build_set_coupon).setVisibility(View.VISIBLE);
				viewParent.findViewById(R.id.layout_build_coupon).setVisibility(View.VISIBLE);
				activateCoupon(viewParent);
			}else{
				viewParent.findViewById(R.id.layout_build_set_coupon).setVisibility(View.GONE);
				viewParent.findViewById(R.id.layout_build_coupon).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			LogDelivery.e("LOG DELIVERY", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Builds the coupon form once into its layout; showing it is up to the caller. A missing
	 * config is logged, and the flag stays true so the next call tries again.
	 */
	public void activateCoupon(View viewParent) {
		try {
			if(isViewCouponNull){
				JSONArray structureCoupon = new JSONArray(
						preferences.getString("JSON_CONFIG_RESTAURANT_COUPON", ""));	
				loadInputAddressInUI(structureCoupon,
						(LinearLayout)viewParent.findViewById(R.id.layout_build_set_coupon), "checkout");
				isViewCouponNull = false;
			}	
		} catch (Exception e) {
			LogDelivery.e("LOG DELIVERY", e.toString());
			e.printStackTrace();
		}		
	}

	/*
	 * 
	 * 	---------------------CONSTRUCTORES UI-----------------------------
	 */

	private void loadDataInSpinner(Spinner returnUI, JSONObject object, String defValue)
			throws JSONException {

		// Orders the options by distance when a current position is stored, and alphabetically by
		// label otherwise. If sorting by distance fails, for example on a key that is not a
		// coordinate, it falls back to label order; without a position, a failed label sort falls
		// back to key order.
		String currentGPS = preferences.getString("gps", "");
		LogDelivery.d("LOG DELIVERY", "Current GPS: "+currentGPS);
		if(!currentGPS.isEmpty()){
			try{
				sortItemsByGPS(object, defValue, returnUI, currentGPS);
			}catch(Exception e){
				e.printStackTrace();
				sortItemsByValue(object, defValue, returnUI);
			}
		}else{
			try{
				sortItemsByValue(object, defValue, returnUI);
			}catch(Exception e){
				sortItemsByName(object, defValue, returnUI);
			}
		}
	}


	/**
	 * Returns the distance in metres between two "lat,lon" strings using Location.distanceBetween.
	 * An empty second point gives Float.MAX_VALUE, so such entries sort last. A malformed point
	 * throws, which the callers rely on to fall back to another order.
	 */
	private float getDistancePointsGPS(String point1,String point2, String nameLocation){
		LogDelivery.d("LOG DELIVERY", "getDistancePointsGPS: "+point1+" - "+point2);
		float distance;
		String latlon1[] = point1.split(",");
		String latlon2[] = point2.split(",");

		float[] results = new float[1];

		if(!point2.isEmpty()){
			Location.distanceBetween(Double.parseDouble(latlon1[0]), Double.parseDouble(latlon1[1]), 
					Double.parseDouble(latlon2[0]), Double.parseDouble(latlon2[1]), results);
			LogDelivery.d("LOG DELIVERY", "distance: "+results[0]+" Of point: "+nameLocation);
			distance = results[0];
		}else{
			LogDelivery.d("LOG DELIVERY", "distance empty Of point: "+nameLocation+" return max value");
			distance = Float.MAX_VALUE;
		}
		return distance;
	}

	/**
	 * Expects option keys to be "lat,lon" and values to be labels, and fills the spinner nearest
	 * first. For example, keys at 120, 80 and 120 m give sorted distances [80, 120]: the 80 m key
	 * first, then both 120 m keys in the order the iterator met them. Entries with the same
	 * distance are kept in one list, so none is lost.
	 */
	private void sortItemsByGPS(JSONObject object, String defValue, Spinner returnUI, String currentGPS) throws JSONException{
		String name;
		SparseArray<JSONObject> array = new SparseArray<JSONObject>();

		HashMap<Float, LinkedList<String>> listValuesAsocToDistance = new HashMap<Float, LinkedList<String>>();

		Iterator<String> iterator = object.keys();

		int posDefValue = -1;
		List<Float> listToSort = new ArrayList<Float>();

		while (iterator.hasNext()) {
			String element = iterator.next();

			Float distance = getDistancePointsGPS(currentGPS,element, object.getString(element));
			/*Importante este mapa se debe llenar para luego ordenar por esta lista*/
			if(listValuesAsocToDistance.containsKey(distance)){
				listValuesAsocToDistance.get(distance).add(element);
			}else{
				LinkedList<String> gpsList = new LinkedList<String>();
				gpsList.add(element);
				listValuesAsocToDistance.put(distance, gpsList);
				listToSort.add(distance);
			}
		}

		// Only distinct distances are sorted; ties are listed later in the order they were
		// inserted.
		Collections.sort(listToSort);

		Float key;
		LinkedList<String> listCoordinates;
		Iterator<Float> iteratorFloat = listToSort.iterator();

		//recupera el auto ordenado
		int count=0;
		while (iteratorFloat.hasNext()) {
			key = iteratorFloat.next();
			listCoordinates = listValuesAsocToDistance.get(key);
			for (String coordinates : listCoordinates) {
				Object value = object.get(coordinates);
				name =  value.toString();

				LogDelivery.d("LOG DELIVERY", "value asoc to distance: "+key+"-----> " +name);
				/*Importante encontrar posicion de la distancia actual para luego asignar como posicion por defecto*/
				if(!defValue.isEmpty() && posDefValue == -1 && defValue.compareTo(name)==0){
					posDefValue = count;
				}

				array.append(count, new JSONObject().put("id", coordinates).put("nombre", value));
				count++;
			}
		}

		// Ids are the coordinate keys and the adapter positions follow count. The default is the
		// first label that equals defValue exactly, and when none matches, the selection is left
		// unchanged.
		returnUI.setAdapter(new LocationSpinnerAdapter(this,array,false));

		/*Importante asinar el value obtenido previamente*/
		if(posDefValue != -1)
			returnUI.setSelection(posDefValue);
	}

	/**
	 * Orders an array of objects by the distance of their nameVarGPS field from currentGPS,
	 * nearest first, and returns them keyed 0..n-1. Objects with an empty field come last, and
	 * equal distances keep their array order.
	 */
	public SparseArray<JSONObject> sortDirByGPS(JSONArray object,  String currentGPS, String nameVarGPS) throws JSONException {
		SparseArray<JSONObject> array = new SparseArray<JSONObject>();

		HashMap<Float, LinkedList<JSONObject>> listValuesAsocToDistance = new HashMap<Float, LinkedList<JSONObject>>();

		List<Float> listToSort = new ArrayList<Float>();

		for(int i=0;i<object.length();i++){
			JSONObject element   = object.getJSONObject(i);

			Float distance = getDistancePointsGPS(currentGPS,
					element.getString(nameVarGPS), element.toString());
			/*Importante este mapa se debe llenar para luego ordenar por esta lista*/
			if(listValuesAsocToDistance.containsKey(distance)){
				listValuesAsocToDistance.get(distance).add(element);
			}else{
				LinkedList<JSONObject> gpsList = new LinkedList<JSONObject>();
				gpsList.add(element);
				listValuesAsocToDistance.put(distance, gpsList);
				listToSort.add(distance);
			}
		}

		Collections.sort(listToSort);

		Float key;
		LinkedList<JSONObject> listCoordinates;
		Iterator<Float> iteratorFloat = listToSort.iterator();

		//recupera el auto ordenado
		int count=0;
		while (iteratorFloat.hasNext()) {
			key = iteratorFloat.next();
			listCoordinates = listValuesAsocToDistance.get(key);
			for (int i=0;i <listCoordinates.size();i++) {
				JSONObject value = listCoordinates.get(i);

				LogDelivery.d("LOG DELIVERY", "value asoc to distance: "+key+"-----> " +value);

				array.append(count, value);
				count++;
			}
		}
		return array;
	}


	/**
	 * Sorts labels with String's natural order, which is case-sensitive and puts "Z" before "a",
	 * and uses each label as both id and name. Duplicate labels each get their own entry, and the
	 * default is the first exact match.
	 */
	private void sortItemsByValue(JSONObject object, String defValue, Spinner returnUI) throws JSONException{
		String value;
		SparseArray<JSONObject> array = new SparseArray<JSONObject>();
		Iterator<String> iterator = object.keys();
		int posDefValue = -1;
		List<String> listToSort = new ArrayList<String>();

		while (iterator.hasNext()) {
			String element = iterator.next();
			value = object.getString(element);
			listToSort.add(value);
		}
		// The keys are dropped here, so this order does not need coordinate keys.
		Collections.sort(listToSort);

		int count=0;
		iterator = listToSort.iterator();
		while (iterator.hasNext()) {
			value = iterator.next();
			if(!defValue.isEmpty() && posDefValue == -1 && defValue.compareTo(value.toString())==0){
				posDefValue = count;
			}
			array.append(count, new JSONObject().put("id", value).put("nombre", value));
			count++;
		}
		returnUI.setAdapter(new LocationSpinnerAdapter(this,array,false));
		if(posDefValue != -1)
			returnUI.setSelection(posDefValue);
	}

	/**
	 * Orders entries by key. A numeric key becomes the SparseArray key, so "12" is stored under
	 * 12; other keys get a running counter starting at 0.
	 */
	private void sortItemsByName(JSONObject object, String defValue, Spinner returnUI) throws JSONException{
		Object value;
		SparseArray<JSONObject> array = new SparseArray<JSONObject>();
		Iterator<String> iterator = object.keys();
		int posDefValue = -1;
		List<String> listToSort = new ArrayList<String>();

		while (iterator.hasNext()) {
			String element = iterator.next();
			listToSort.add(element);
		}
		Collections.sort(listToSort);

		int count=0;
		int bckupKey = 0;
		iterator = listToSort.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			value = object.get(key);
			if(!defValue.isEmpty() && posDefValue == -1 && defValue.compareTo(value.toString())==0){
				posDefValue = count;
			}
			try{
				array.append(Integer.valueOf(key), new JSONObject().put("id", key).put("nombre", value));

			}catch(NumberFormatException e){
				array.append(bckupKey, new JSONObject().put("id", key).put("nombre", value));
				bckupKey++;
			}
			count++;
		}
		returnUI.setAdapter(new LocationSpinnerAdapter(this,array,false));
		if(posDefValue != -1)
			returnUI.setSelection(posDefValue);
	}

	/**
	 * Inflates a spinner, fills it from the component's options and attaches the visibility
	 * listener when the component has onclick. Bad options or onclick data are only logged, which
	 * leaves an empty or passive spinner instead of breaking the form.
	 */
	private View buildSpinner(LinearLayout.LayoutParams params,
			final JSONObject object, 
			final JSONArray objectArray, 
			final ViewGroup parent,
			final String defValue) throws JSONException {
		
		View returnUI = getLayoutInflater().inflate(R.layout.item_build_spinner, null);

		try{
			loadDataInSpinner((Spinner)returnUI, object.getJSONObject("options"), defValue);
		}catch(JSONException e){
			LogDelivery.d("LOG DELIVERY", "invalid data for spinner, cant load adapter");
			LogDelivery.d("LOG DELIVERY", "object to draw: "+object);
		}
		if(object.has("onclick")){
			try{
				buildListenerForSpinner((Spinner)returnUI,  object, objectArray, parent);
			}catch(JSONException e){
				LogDelivery.d("LOG DELIVERY", "invalid data for listener spinner, cant load listener");
				LogDelivery.d("LOG DELIVERY", "object to draw: "+object);
			}
		}
		returnUI.setLayoutParams(params);
		return returnUI;
	}
	
	
	/**
	 * Links each option label to the components whose "name" appears in its comma list, so that
	 * choosing the option shows those components and hides the ones linked to other options. For
	 * example "onclick": {"Efectivo":"billete"} shows the billete field only when "Efectivo" is
	 * chosen.
	 */
	private void buildListenerForSpinner(
			final Spinner returnUI,
			final JSONObject object, 
			final JSONArray objectArray, 
			final ViewGroup parent) throws JSONException {

		JSONObject itemsOnCLick = object.getJSONObject("onclick");

		final HashMap<String, ArrayList<JSONObject>> mapObjectBoundToUIList = new HashMap<String, ArrayList<JSONObject>>();

		/*
		 * "onclick": { "Efectivo / Billete" : "tarjeta,cupon,billete,fecha_expira"}*/

		//itero sobre los eventos que tiene el componente y armo un mapa con los objetos asociados
		Iterator<String> iterator = itemsOnCLick.keys();

		String key;
		String value;
		int qtyAllObjectsJson = objectArray.length();

		while(iterator.hasNext()){
			//eventID="Efectivo / Billete
			key = iterator.next();
			//objectsName="tarjeta,cupon,fecha_expira"
			value = (String)itemsOnCLick.get(key);
			LogDelivery.d("LOG DELIVERY", "value to map: "+value);
			//objectsName={tarjeta,cupon,fecha_expira}
			String objectsName[] = value.split(",");

			//iteramos sobre cada objeto dentro del array onclick

			ArrayList<JSONObject> arrayObjectsBoundToUI = new ArrayList<JSONObject>();

			// The search stops once as many matches as names have been found. Names with no
			// component simply stay unmatched.
			for(int i=0; i<qtyAllObjectsJson && arrayObjectsBoundToUI.size() != objectsName.length; i++){
				//busco cada objeto con el mismo nombre q esta asignado a este evento
				for(int j=0; j< objectsName.length; j++){
					//si encontre el objeto
					if(objectArray.getJSONObject(i).has("name") && objectsName[j].compareTo(objectArray.getJSONObject(i).getString("name"))==0){
						arrayObjectsBoundToUI.add(objectArray.getJSONObject(i));
						LogDelivery.d("LOG DELIVERY", "found: "+objectArray.getJSONObject(i));
					}
				}
			}
			/* -- map Ejemplo -- 
			 * 			
			 *  Efectivo/tarjeta -> [[tarjeta],]

			 */
			mapObjectBoundToUIList.put(key,arrayObjectsBoundToUI);
			LogDelivery.d("LOG DELIVERY", "mapObjects: "+mapObjectBoundToUIList);
		}

		// The listener captures the finished map and the form container, and each selection is
		// also reported to analytics through gtmPayType.
		returnUI.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parentAdapter, View view,
					int position, long id) {

				String  itemNameToSearch;
				ArrayList<JSONObject> arrayObjectsBoundToUI;
				try{
					JSONObject item = (JSONObject) parentAdapter.getAdapter().getItem(position);
					itemNameToSearch = item.getString("nombre");

					LogDelivery.d("LOG DELIVERY", itemNameToSearch);
					LogDelivery.d("iarl", "iarl buildListenerForSpinner name "+ view.getTag().toString());
					LogDelivery.d("iarl", "iarl buildListenerForSpinner name "+itemNameToSearch);
					gtmPayType(itemNameToSearch);
					arrayObjectsBoundToUI = mapObjectBoundToUIList.get(itemNameToSearch);

					// Every linked component is hidden first, then the ones for the chosen label
					// are shown, so switching options never leaves the previous option's fields
					// visible. findViewWithTag matches the tag that createUIComponent set from the
					// same objectArray entry.
					for (ArrayList<JSONObject> arrayHideList : mapObjectBoundToUIList.values()) {
						for(JSONObject objectHide : arrayHideList){
							try{
								parent.findViewWithTag(objectHide).setVisibility(View.GONE);

							}catch (NullPointerException e) {
								LogDelivery.d("LOG DELIVERY","View for change visivility GONE not found");
							}
						}
					}

					// Labels without an onclick entry leave every linked component hidden.
					if(arrayObjectsBoundToUI!=null){
						for(JSONObject objectBound : arrayObjectsBoundToUI){
							try{
								parent.findViewWithTag(objectBound).setVisibility(View.VISIBLE);
								parent.findViewWithTag(objectBound).clearFocus();
							}catch (NullPointerException e) {
								LogDelivery.d("LOG DELIVERY","View for change visivility VISIBLE not found");
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}
	
	/**
	 * Sends the order_payment_method.chosen event with location, shop, currency and the chosen
	 * method. City and country names come from the application's lookup tables, indexed by the
	 * stored COUNTRY_ID and CITY_ID. A missing entry or config throws, and the spinner listener
	 * catches it.
	 */
	public void gtmPayType(String orderPaymentMethod)  throws Exception{

		// With no stored gps, "".split(",") gives [""], so both latitude and longitude are sent as
		// empty strings.
		String[] latlong=preferences.getString("gps", "").split(",");

		String nameCity = "";
		String nameCountry = "";


		nameCity = ((ClickDeliveryAplication)
				getApplicationContext()).getHashCities()
				.get(preferences.getString("COUNTRY_ID", ""))
				.get(Integer.valueOf(preferences.getString("CITY_ID", "")))
				.getString("nombre");
		nameCountry = ((ClickDeliveryAplication)
				getApplicationContext()).getListCountries()
				.get(Integer.valueOf(preferences.getString("COUNTRY_ID", "")))
				.getString("nombre");

		JSONObject objectCity =new JSONObject(preferences.getString(
				"JSON_INIT_CONFIG_CITY", ""));

		String currency = objectCity.getJSONObject("Currency").optString("code","");

		// The address and shop id come from this activity's intent extras, and the cart value is
		// always sent empty.
		Map<String, Object> data = DataLayer.mapOf(
				"locationAddress",  getIntent().getExtras().getString("address", ""),
				"locationLat", latlong[0]!=null?latlong[0]:"",
				"locationLon", latlong.length > 1 ? latlong[1] : "",
				"locationCity",  nameCity,
				"locationCountry", nameCountry,
				"shopId",  getIntent().getExtras().getString("establecimiento_id"),
				"currencyCode", currency,
				"cartValue","",
				"orderPaymentMethod",orderPaymentMethod

				);

		Util.gtmSendEvent(this, "order_payment_method.chosen", data);

	}

	/**
	 * Builds one form view from its JSON type, sized as a fraction of the parent width. "select"
	 * becomes a spinner, and "text" is built by buildInputDate.
	 */
	private View createUIComponent(
			final JSONObject object, 
			final int widthParent, 
			final double widthPercent, 
			final ViewGroup parent, 
			final JSONArray objectArray,
			int visible, 
			String defValue) throws JSONException {
		LogDelivery.d("LOG DELIVERY", "default value component: "+defValue);

		View returnUI = null;
		// For example, widthPercent 0.5 with a 1080 px parent gives 540 px; the cast truncates any
		// fraction.
		double widthChildren = widthPercent*widthParent; 

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)widthChildren, LinearLayout.LayoutParams.MATCH_PARENT);

		String typeUI;

		typeUI = object.getString("type");
		LogDelivery.d("LOG DELIVERY", "object: "+object);
		LogDelivery.d("LOG DELIVERY", "typeUI: "+typeUI);

		if(typeUI.equalsIgnoreCase("select")){
			returnUI = buildSpinner(
					params,
					object,
					objectArray,
					parent,
					defValue);

		}else if(typeUI.equalsIgnoreCase("input")){
			returnUI = buildInputText(params, object, defValue);
		}else if(typeUI.equalsIgnoreCase("password")){
			returnUI = buildInputTextPassword(params, object, defValue);
		}else if(typeUI.equalsIgnoreCase("text")){
			returnUI = buildInputDate(params, object, defValue);
		}else if(typeUI.equalsIgnoreCase("button")){
			returnUI = buildButton(params, object, defValue,objectArray, parent);
		}else if(typeUI.equalsIgnoreCase("label")){
			returnUI = buildTextView(params, object);
		}else if(typeUI.equalsIgnoreCase("radio")){
			returnUI = buildRadio(params, object, objectArray, parent);
		}else if(typeUI.equalsIgnoreCase("checkbox")){
			returnUI = buildCheckBox(params, object, objectArray, parent);
		}else if(typeUI.equalsIgnoreCase("hidden")){
			returnUI = buildHidden(params, object);
		}
		//Desactivar visibilidad
		if(visible==0){
			returnUI.setVisibility(View.GONE);
		}

		// The component JSON is the view's tag, which is how spinner listeners, card fill-in and
		// value collection find the view again.
		returnUI.setTag(object);
		returnUI.clearFocus();
		return returnUI;
	}

	/*
	 * recupera y ubica los datos anteriormente ingresados en el buscador si existen
	 */

	public void fillPreviousDataInComponents(ViewGroup parent){
		// Writes the values that checkGPSAgain saved as VALUES_FROM_SEARCH back into matching
		// components. Each value is cast to String, and an unparsable saved string is only logged.
		String stringFromSearch = preferences.getString("VALUES_FROM_SEARCH", "");
		/*Si ya había seleccionado algo para cargar previamente*/
		if(!stringFromSearch.isEmpty()){

			try {
				JSONObject valuesFromSearch = new JSONObject(stringFromSearch);
				//Cargar todos
				String key;
				String value;
				Iterator<String> iterator = valuesFromSearch.keys();

				while(iterator.hasNext()){
					key = iterator.next();
					value = (String)valuesFromSearch.get(key);
					searchUIComponentAndPutValueFromSearch(parent, key, value);
				}
			} catch (JSONException e) {
				LogDelivery.d("LOG DELIVERY", "Json Exception, cant load previous data from search");
			}
		}
	}

	public boolean sameValuesFromSearchWithCheckout(LinearLayout parent){

		// When USE_MAP_FOR_LOCATE is set, the flag is used up (removed) and the result is true
		// without comparing.
		boolean sameValues = true;
		/*
		 * Datos del formulario del checkout
		 */
		if(!preferences.getBoolean("USE_MAP_FOR_LOCATE", false)){
			try {

				JSONObject objectValues = new JSONObject();
				objectValues = Util.buildDataToSend(parent, objectValues, false);

				String stringFromSearch = preferences.getString("VALUES_FROM_SEARCH", "");

				LogDelivery.d("LOG DELIVERY", "objectValues: "+objectValues);
				LogDelivery.d("LOG DELIVERY", "stringFromSearch: "+stringFromSearch);
				/*Si no había seleccionado nada previamente*/
				if(stringFromSearch.isEmpty()){
					// With nothing saved from the search, the values count as changed.
					return false;
				}

				JSONObject valuesFromSearch = new JSONObject(stringFromSearch);
				//Cargar todos
				String key;
				String value;

				Iterator<String> iterator = valuesFromSearch.keys();

				// Compares only keys present in both, ignoring case, and stops at the first
				// difference. Keys missing from the checkout form do not count as changes.
				while(iterator.hasNext() && sameValues){
					key = iterator.next();
					value = (String)valuesFromSearch.get(key);

					//Si existe
					if(objectValues.has(key)){
						//Si es distinto lo ingresado en buscador o mapa
						if(!objectValues.getString(key).equalsIgnoreCase(value)){
							//Cambiaron un dato del buscador
							sameValues = false;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else
			preferences.edit().remove("USE_MAP_FOR_LOCATE").commit();
		return sameValues;
	}


	/**
	 * Lanza la busqueda por gps
	 * @param viewParent
	 */
	public void checkGPSAgain(View viewParent) {
		// Runs a new geocode for the address typed in the form: the values are collected, turned
		// into the city's geolocation structure, saved for later comparison and sent to the
		// WebView lookup. A missing config shows the error toast.
		mProgressDialog.setMessage(getString(R.string.msg_loading_location));
		if(!mProgressDialog.isShowing())
			mProgressDialog.show();
		JSONObject structReadyToSend;
		JSONObject objectValues = new JSONObject();
		try {
			objectValues = Util.buildDataToSend((LinearLayout)viewParent, objectValues, true);
			structReadyToSend = Util.buildAddressStructGeoloc(
					new JSONObject(preferences.getString("JSON_INIT_CONFIG_CITY", "")).getJSONObject("estructura_geolocalizacion")
					, objectValues);
			/*Guarda los valores por si las moscas*/
			preferences.edit().putString("VALUES_FROM_SEARCH", objectValues.toString()).commit();
			useJavaScriptSearchGeoLoc(structReadyToSend, true);
		} catch (JSONException e) {
			Toast.makeText(this, R.string.msg_error_loading_delivery, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Ends the checkout with result code 18, passing the target restaurant id, the current gps,
	 * and the flags for a new address not coming from a promo.
	 */
	@Override
	public void redirectRestaurantListener(String idRestaurant) {
		LogDelivery.d("LOG DELIVERY", "redirect restaurant");
		Intent data = new Intent();
		data.putExtra("restaurant_id", idRestaurant);
		data.putExtra("gps", preferences.getString("gps", ""));
		data.putExtra("NEW_ADDRESS", true);
		data.putExtra("FROM_PROMO", false);
		setResult(18, data);
		finish();
	}

	/**
	 * Ends the checkout with result code 17 and sets CAME_FROM_REDIRECT_CHECKOUT for the screen
	 * that receives it.
	 */
	@Override
	public void redirectListListener() {
		LogDelivery.d("LOG DELIVERY", "redirect list");
		setResult(17);
		preferences.edit().putBoolean("CAME_FROM_REDIRECT_CHECKOUT", true).commit();
		finish();
	}

	/**
	 * Looks entries up by key i, so the order is correct when keys run 0..size-1, as sortDirByGPS
	 * produces.
	 */
	public JSONArray sparseArrayToJSONArray(SparseArray<JSONObject> array) {
		JSONArray jsonArray = new JSONArray();
		for(int i=0; i<array.size(); i++){
			jsonArray.put(array.get(i));
		}
		return jsonArray;
	}

	/**
	 * Once the delivery cost is accepted, the order goes on: the guest checkout validates and then
	 * sends, and the registered checkout runs its own validate-and-send. A failed validation shows
	 * a toast.
	 */
	@Override
	public void continueDeliveryAddressChanged() {
		LogDelivery.d("LOG DELIVERY", "continueDeliveryAddressChanged");
		if(this instanceof CheckoutGuestActivity){
			if(((CheckoutGuestActivity)this).validateBuildAndSendOrderOptimizedGuest()){
				((CheckoutGuestActivity)this).sendOrderFinish();
			}else{
				Toast.makeText(this, R.string.msg_validate_data, Toast.LENGTH_SHORT).show();
			}
		}else if(this instanceof CheckoutRegisterActivity){
			if(!((CheckoutRegisterActivity)this).validateBuildAndSendOrderOptimized(null)){
				Toast.makeText(this, R.string.msg_validate_data, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Shows the update banner; the data argument is not read.
	 */
	public void loadBannerAlertApp(JSONObject data) {
		findViewById(R.id.layout_update_app).setVisibility(View.VISIBLE);
	}

	/**
	 * Returns true only when Play Services is available. A recoverable error shows the system
	 * dialog, and a device that cannot be supported closes this activity.
	 */
	public boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				LogDelivery.i("PlayServices", "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Calls the device info routine when no valid push token is stored, either because none exists
	 * or because the app version changed.
	 */
	public void checkRegistrationDevice() {
		// Check device for Play Services APK.
		if (checkPlayServices()) {
			String regid = getRegistrationId(getApplicationContext());

			if (regid.isEmpty()) {
				ClickDeliveryAplication.infoDispositivo.getInfoDispositivo();
			}

		} else {
			LogDelivery.i("GcmInfo", "No valid Google Play Services APK found.");
		}
	}

	/**
	 * Returns the stored push token, or an empty string when there is none or it was saved under
	 * another app version. The Integer.MIN_VALUE default makes a token saved without a version
	 * count as outdated.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = Util.getGCMPreferences(context);
		String registrationId = prefs.getString("PUSH_TOKEN", "");
		if (registrationId.isEmpty()) {
			LogDelivery.i("GcmInfo", "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt("APP_VERSION", Integer.MIN_VALUE);
		int currentVersion = Util.getAppVersion(context);
		if (registeredVersion != currentVersion) {
			LogDelivery.i("GcmInfo", "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * On an invalid address, marks the field with an error message and returns false.
	 */
	public boolean validateEmail(EditText edit) {
		if(Util.isValidEmail(edit.getText().toString())){
			return true;
		}else{
			setErrorEditText(edit, getString(R.string.msg_invalid_email));
			return false;
		}
	}

	/**
	 * Acts only when the response is successful and the installed version is lower than the
	 * server's. The level then picks the prompt: "trivial" gives a soft message, "normal" a
	 * countdown banner, and "critical" a forced-update dialog.
	 */
	public void onResultCheckVersion(JSONObject object, int result) {
		LogDelivery.d("LOG DELIVERY", "result version: "+object);
		if(object.optBoolean("response", false)){
			String version = Util.getVersionApp(this);
			JSONObject responseData = object.optJSONObject("data");
			if(responseData!=null){
				if( Util.compareVersionNames(version, responseData.optString("version")) < 0 ){
					LogDelivery.d("LOG DELIVERY", "result version 2nd if ");
					// Stored before any prompt so that the forced-update dialog's OK button, which
					// reads this field, opens the right URL.
					urlToUpdate = responseData.optString("url_estatica");
					if(responseData.optString("level").equalsIgnoreCase("trivial"))
						showTrivialMsg(responseData.optString("url_estatica"));
					else if(responseData.optString("level").equalsIgnoreCase("normal")){
						showNormalMsg(responseData.optString("url_estatica"), responseData.optString("date"));
					}
					else if(responseData.optString("level").equalsIgnoreCase("critical"))
						showCriticalMsg();
				}
			}
		}
	}

	/**
	 * Adds a forced-update dialog that cannot be cancelled. Its tag "showCriticalMsg" is what
	 * onClickOkButton checks before opening urlToUpdate and closing the activity.
	 */
	public void showCriticalMsg() {
		AlertDialogDelivery alert = new AlertDialogDelivery(this);
		alert.setTxtTittle(R.string.text_popup_title_force_update);
		alert.setTxtMessage(R.string.text_popup_content_force_update);
		alert.setTxtBtnOk(R.string.text_popup_update);
		alert.setCancelable(false);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(alert,"showCriticalMsg");
		ft.commitAllowingStateLoss();
	}

	/**
	 * Shows how many days are left before a forced update, and escalates to the forced dialog once
	 * the limit date has passed. Tapping the banner opens urlUpdate in every case.
	 */
	public void showNormalMsg(final String urlUpdate, String date){
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date todayDate = new Date();
			Date limitDate = sdf.parse(date);
			// Integer division truncates toward zero, and the limit is midnight of that date.
			// Limit tomorrow at 00:00 with the time now 15:00 gives 9 h, so 0 days and the "zero"
			// text. Limit yesterday at 00:00 with the time now 15:00 gives -39 h, so -1 and the
			// forced dialog.
			int daysLeft = (int) ((limitDate.getTime() - todayDate.getTime()) / (1000 * 60 * 60 * 24));
			LogDelivery.d("LOG DELIVERY", "days left: "+daysLeft);
			if(daysLeft < 0 ){
				urlToUpdate = urlUpdate;
				showCriticalMsg();
			}else{
				findViewById(R.id.layout_update_app).setVisibility(View.VISIBLE);
				if(daysLeft==0)
					((TextView)findViewById(R.id.layout_update_app).findViewById(R.id.text_update_content))
					.setText(getResources().getText(R.string.text_days_left_update_zero));
				else
					((TextView)findViewById(R.id.layout_update_app).findViewById(R.id.text_update_content))
					.setText(String.valueOf(daysLeft)+" "+getResources().getText(R.string.text_days_left_update));
			}
		}catch(ParseException e){
			((TextView)findViewById(R.id.layout_update_app).findViewById(R.id.text_update_content))
			.setText(getResources().getText(R.string.text_trivial_update));
			e.printStackTrace();
		}
		// On a date that cannot be parsed, only the banner text changes to the trivial message,
		// while the click handler is still attached.
		findViewById(R.id.layout_update_app).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToCustomUrl(urlUpdate);
			}
		});
	}

	/**
	 * When the cash field (tag id "billete") is visible, the amount entered must be at least the
	 * order total from the bundle; otherwise the field shows an error. For example, a total of
	 * 25000 with 20000 entered fails, and 25000 passes. Any exception leaves the result as it was.
	 */
	public boolean validatePay(ViewGroup layoutPay, Bundle bundle) {

		boolean valid = true;
		EditText edit = null;
		try{
			edit = searchFieldTextByJsonTag(layoutPay, "billete", edit);
			if(edit!=null && edit.isShown()){
				String stringValuePayCash = edit.getText().toString();
				double valuePayCash = Double.parseDouble(stringValuePayCash);
				if(!stringValuePayCash.isEmpty()){
					if(stringValuePayCash.isEmpty() || !(valuePayCash >= bundle.getDouble("total"))){
						setErrorEditText(edit,getString(R.string.msg_cash_not_enough));
						valid = false;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return valid;
	}
	

	/**
	 * Uses the session value when it exists; otherwise it reads the stored gps and copies it into
	 * the session. Both can be empty.
	 */
	public String getCurrentUserGps(){
		String userLatLon;
		if(!UserSession.getUserCurrentGps().isEmpty()){
			userLatLon = UserSession.getUserCurrentGps();
		}else{
			userLatLon = preferences.getString("gps", "");
			UserSession.setUserCurrentGps(userLatLon);
		}
		return userLatLon;
	}

	/**
	 * Writes the position to both the session and preferences, so the two read paths agree.
	 */
	public void setCurrentUserGps(String latLong){
		UserSession.setUserCurrentGps(latLong);
		preferences.edit().putString("gps", latLong).commit();
	}

	/**
	 * Marks the user info for card payment and clears the cash amount.
	 */
	public void setAgainInfoUsuarioForPayOnline(JSONObject infoUsuarioRecibe, JSONObject infopago) throws JSONException {
		infoUsuarioRecibe.put("forma_pago", "Tarjeta Cr\u00e9dito");
		infoUsuarioRecibe.put("billete", "");
	}

	/**
	 * Only the forced-update dialog reacts: the update URL opens and this activity closes.
	 */
	@Override
	public void onClickOkButton(String tag) {
		if(tag.compareTo("showCriticalMsg")==0){
			goToCustomUrl(urlToUpdate);
			finish();
		}
	}

	@Override
	public void onClickCancelButton(String tag) {

	}

	@Override
	public void onClickNeutralButton(String tag) {

	}

	// Opens an Appboy session for this activity
	@Override
	protected void onStart() {
		super.onStart();
		if (Appboy.getInstance(this).openSession(this)) {
			// We'll refresh data if a session is started. This is to ensure that data gets updated between
			// test sessions without reopening the Activity or logging out/logging in.
			mRefreshData = true;
		}
		LogDelivery.d("LOG DELIVERY", "mRefreshData "+mRefreshData);
	}

	// Closes the Appboy session for this activity
	@Override
	protected void onStop() {
		super.onStop();
		Appboy.getInstance(this).closeSession(this);
	}

	// Register this activity with the AppboyInAppMessageManager so that it is poised
	// to display any in-app messages that are delivered to this device
	@Override
	protected void onResume() {
		super.onResume();
		AppboyInAppMessageManager.getInstance().registerInAppMessageManager(this);

		// A refresh is requested only after onStart opened a new session and only when this screen
		// uses in-app messages; clearing the flag keeps it to one refresh per session.
		if(mRefreshData && inAppMsgActive) {
			Appboy.getInstance(this).requestInAppMessageRefresh();
			mRefreshData = false;
		}
	}

	/**
	 * Searches depth-first for a visible TextView whose text equals categ, ignoring case. A direct
	 * child that matches returns at once, while a match inside a nested group is kept in viewItem
	 * as the loop goes on, so a later match can replace it. When nothing matches, the viewItem
	 * passed in comes back.
	 */
	public View findItemSupercategBar (ViewGroup parent, String categ, View viewItem ){
		View childAt ;
		for (int i = 0; i < parent.getChildCount() ; i++) {
			childAt=parent.getChildAt(i);
			if (childAt instanceof ViewGroup) {
				viewItem = findItemSupercategBar((ViewGroup)childAt, categ, viewItem);
			}else{
				if (childAt !=null) {
					if (childAt instanceof TextView) {
						if (((TextView)childAt).getText().toString().equalsIgnoreCase(categ) && childAt.isShown()) {
							return childAt;
						}
					}
				}
			}
		}
		return viewItem;
	}

	/**
	 * Shows one bar entry for each supercategory object that is present, with its "nombre" as text
	 * and the given click listener, and hides entries whose object is null. Any present entry sets
	 * activateSuperCateg; when none is present, the value from checkSuperCategBar is kept.
	 */
	public void validateSuperCategBar(View.OnClickListener onClickListener){
		
		if (expressActivate != null) {
			//Aca se activa expreso
			activateSuperCateg = true;
			supercategBar.findViewById(R.id.layout_supercateg2).setVisibility(View.VISIBLE);
			supercategBar.findViewById(R.id.text_supercateg2).setOnClickListener(onClickListener);
			((TextView)supercategBar.findViewById(R.id.text_supercateg2)).setText(expressActivate.optString("nombre"));
		}else{
			//No hay ningun express
			supercategBar.findViewById(R.id.layout_supercateg2).setVisibility(View.GONE);
		}

		if (merqueoActivate != null) {
			//Aca se activa merqueo
			activateSuperCateg = activateSuperCateg?true:activateSuperCateg;
			activateSuperCateg = true;
			supercategBar.findViewById(R.id.layout_supercateg3).setVisibility(View.VISIBLE);
			supercategBar.findViewById(R.id.text_supercateg3).setOnClickListener(onClickListener);
			((TextView)supercategBar.findViewById(R.id.text_supercateg3)).setText(merqueoActivate.optString("nombre"));
		}else{
			//No hay ningun merqueo
			activateSuperCateg = activateSuperCateg?true:activateSuperCateg;
			supercategBar.findViewById(R.id.layout_supercateg3).setVisibility(View.GONE);
		}

		if (premiumActivate != null) {
			//Aca se activa premium
			activateSuperCateg = activateSuperCateg?true:activateSuperCateg;
			activateSuperCateg = true;
			supercategBar.findViewById(R.id.layout_supercateg4).setVisibility(View.VISIBLE);
			supercategBar.findViewById(R.id.text_supercateg4).setOnClickListener(onClickListener);
			((TextView)supercategBar.findViewById(R.id.text_supercateg4)).setText(premiumActivate.optString("nombre"));
		}else{
			//No hay ningun premium
			activateSuperCateg = activateSuperCateg?true:activateSuperCateg;
			supercategBar.findViewById(R.id.layout_supercateg4).setVisibility(View.GONE);
		}

	}

	/**
	 * Reads the bar flag and the three supercategory JSON strings from the intent. A field changes
	 * only when its extra holds valid JSON, so a missing or malformed extra leaves the earlier
	 * object in place.
	 */
	public void checkSuperCategBar(Intent intent){
		activateSuperCateg = intent.getBooleanExtra("KEY_LOAD_SUPERCATEG_BAR", false);

		String jsonExpressString = intent.getStringExtra("KEY_SUPERCATEG_EXPRESS_ACTIVE");
		if( jsonExpressString!=null && !jsonExpressString.isEmpty() ){
			try {
				expressActivate = new JSONObject(jsonExpressString);
			} catch (JSONException e) {
				LogDelivery.d("LOG DELIVERY", "cant create jsondata for express");
			}
		}

		String jsonMerqueoString = intent.getStringExtra("KEY_SUPERCATEG_MERQUEO_ACTIVE");
		if( jsonMerqueoString!=null && !jsonMerqueoString.isEmpty() ){
			try {
				merqueoActivate = new JSONObject(jsonMerqueoString);
			} catch (JSONException e) {
				LogDelivery.d("LOG DELIVERY", "cant create jsondata for merqueo");
			}
		}

		String jsonAntojosString = intent.getStringExtra("KEY_SUPERCATEG_PREMIUM_ACTIVE");
		if( jsonAntojosString!=null && !jsonAntojosString.isEmpty() ){
			try {
				premiumActivate = new JSONObject(jsonAntojosString);
			} catch (JSONException e) {
				LogDelivery.d("LOG DELIVERY", "cant create jsondata for premium");
			}
		}
	}	

	/**
	 * Records the last restaurant chosen and logs a search event with its open state, but only
	 * when the filter field is empty. editFilterText must be an EditText.
	 */
	protected void requestAppBoyRestaurant(JSONObject restaurant,boolean isOpen,View editFilterText) throws JSONException{
		if(((EditText)editFilterText).getText().toString().isEmpty()){
			Appboy.getInstance(this).getCurrentUser().setCustomUserAttribute
			("app_last_searched_restaurant_id", restaurant.optString("id",""));
			Appboy.getInstance(this).getCurrentUser().setCustomUserAttribute
			("app_last_searched_restaurant", restaurant.optString("nombre",""));
			Appboy.getInstance(this).logCustomEvent
			("app_searched_restaurant",new AppboyProperties()
			.addProperty("restaurant", restaurant.optString("nombre",""))
			.addProperty("is_open", isOpen));
		}
	}

}
