/*
 * Static helpers used across the app. startOAuthSession fetches an access token through
 * ConsumerWEBSevices and stores it in the preferences and in UserSession, and loadDataOAuth later
 * restores it from those preferences. Form helpers walk view trees whose component views carry
 * JSONObject tags, and the order builders nest their results into the delivery payload. Deep links
 * take two calls in order: checkDataDeepLinkingOrPush builds an intent and a task, and
 * execDeepLinkOrPush runs that task with arguments chosen from the intent's flags.
 */
package com.mivirel.android.limadelivery.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.mivirel.android.limadelivery.ClickDeliveryAplication;
import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.UserSession;
import com.mivirel.android.limadelivery.task.GetPromosTask;
import com.mivirel.android.limadelivery.task.WebServiceTask;
import com.mivirel.android.limadelivery.ui.DeepLinkOrPushResultActivity;
import com.mivirel.android.limadelivery.ui.MultisActivity;
import com.mivirel.android.limadelivery.ws.ConsumerWEBSevices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Shared helpers: app identity and keys, OAuth state, Tag Manager and tracking events, money, the
 * server-driven forms' values and the order's parts, deep links.
 */
public class Util {

	private static final String KEY_OAUTH = "limadelivery-android";
	private static final String SECRET_OAUTH = "c1e7c309eab8fd2e5302d8bf740e9175";

	public static String getKeyOAUTH() {
		return KEY_OAUTH;
	}

	public static String getSecretOAUTH() {
		return SECRET_OAUTH;
	}

	/**
	 * Epoch seconds corrected by the offset between the server's clock and this device's.
	 */
	public static long currentUnixTimeStamp(long difference) {
		// Integer division drops the milliseconds. For example, 5,500 ms with a difference of 3
		// gives 5 + 3 = 8.
		return System.currentTimeMillis() / 1000 + difference;
	}

	/**
	 * Puts the access token kept in the preferences back into the session and the request signer.
	 */
	public static void loadDataOAuth(SharedPreferences prefs) {
		// Missing keys read as empty strings, and UserSession is updated even then. The signer is
		// only touched when a helper exists and the token is non-empty.
		String token = prefs.getString("OAUTH_TOKEN", "");
		String secret = prefs.getString("OAUTH_TOKEN_SECRET", "");
		UserSession.setUserOAuthToken(token);
		UserSession.setUserOAuthTokenSecret(secret);
		if (ConsumerWEBSevices.getOauthHelper() != null && !token.isEmpty()) {
			ConsumerWEBSevices.getOauthHelper().getConsumer().setTokenWithSecret(token, secret);
		}
	}

	public static String getAdjustToken(Resources res) {
		return res.getString(R.string.adjust_app_token);
	}

	public static String gtmGetContainerId(Context context) {
		return context.getString(R.string.gtm_container_id);
	}

	public static int gtmGetResourseId() {
		return R.raw.gtm_default_container;
	}

	/**
	 * Sends the install attribution once; later attribution changes are not sent again.
	 */
	public static void gtmFirstAppLaunchAfterInstall(Context context) {
		SharedPreferences prefs = getGCMPreferences(context);
		// The flag makes the event go out at most once per install. While the attribution is still
		// null, nothing is recorded, so a later call can still send it.
		if (prefs.getBoolean("FIRST_LAUNCH_SENT", false) || ClickDeliveryAplication.mAttribution == null) {
			return;
		}
		TagManager.getInstance(context).getDataLayer().pushEvent("app.first_launch", DataLayer.mapOf(
				"network", ClickDeliveryAplication.mAttribution.network,
				"campaign", ClickDeliveryAplication.mAttribution.campaign,
				"adgroup", ClickDeliveryAplication.mAttribution.adgroup,
				"creative", ClickDeliveryAplication.mAttribution.creative));
		// commit writes synchronously, so the flag is on disk before this returns.
		prefs.edit().putBoolean("FIRST_LAUNCH_SENT", true).commit();
	}

	public static SharedPreferences getGCMPreferences(Context context) {
		return context.getSharedPreferences("push_settings", Context.MODE_PRIVATE);
	}

	/**
	 * A package whose info can't be read gives 0 here and "" from getVersionApp instead of an
	 * exception.
	 */
	public static int getAppVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionApp(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Trades a request token for an access token (as a guest, or as the signed-in user the
	 * preferences name) and keeps it for signing and for Util.loadDataOAuth. Network: not on the
	 * UI thread.
	 */
	public static void startOAuthSession(SharedPreferences prefs) throws Exception {
		// This must run first, because the helper is read on the next line. Any failure in the
		// exchange propagates and leaves the stored token unchanged.
		ConsumerWEBSevices.initOAuthHelper(prefs);
		String[] token = ConsumerWEBSevices.getOauthHelper().getAccessToken();
		// token[0] is the token and token[1] its secret. They are stored under the keys
		// loadDataOAuth reads.
		prefs.edit().putString("OAUTH_TOKEN", token[0]).putString("OAUTH_TOKEN_SECRET", token[1]).commit();
		UserSession.setUserOAuthToken(token[0]);
		UserSession.setUserOAuthTokenSecret(token[1]);
	}

	// ---- app identity ----

	public static String getAppName() {
		return "limadelivery";
	}

	public static String getAppNameString(Resources res) {
		return res.getString(R.string.app_name);
	}

	public static String getURLMarket() {
		return "market://details?id=com.mivirel.android.limadelivery";
	}

	public static String getSupportPostOrderBrand() {
		return "<b>Lima Delivery</b><br/>soporte@lima.food-orders.example";
	}

	/**
	 * Compares dotted version names part by part: negative when the installed one is older.
	 */
	public static int compareVersionNames(String installed, String server) {
		// The pattern splits on literal dots.
		String[] a = installed.split("\\.");
		String[] b = server.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// A part that is missing or not all digits counts as 0. For example, "2.10" vs "2.9"
			// gives 1, "1.2" vs "1.2.0" gives 0, and "1.3-beta" vs "1.2" gives -1.
			int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	public static boolean isValidEmail(String email) {
		// The address is trimmed first, so surrounding spaces still pass. null gives false.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	public static void loadLogoActionBar(ViewGroup customActionBarView) {
		View logo = customActionBarView.findViewById(R.id.img_logo_action_bar);
		// instanceof also rejects null, so a layout without the logo view is left as it is.
		if (logo instanceof ImageView) {
			((ImageView) logo).setImageResource(R.drawable.logo);
		}
	}

	public static void showAlert(Activity activity, int title, int message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	public static void showAlertErrorDialog(Activity activity, String message) {
		new AlertDialog.Builder(activity).setTitle(R.string.text_error).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	// ---- money ----

	/**
	 * The city's currency format: symbol, decimals and separators (PEN: "S/ 1,234.50"); a
	 * currency without them gives two decimals and no symbol.
	 */
	public static String doubleToMoneyString(double value, JSONObject currency) {
		// Starting from US symbols and then overriding both separators keeps the device locale out
		// of the result.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
		symbols.setGroupingSeparator(currency.optString("separador_miles", ",").charAt(0));
		symbols.setDecimalSeparator(currency.optString("separador_decimal", ".").charAt(0));
		int decimals = currency.optInt("decimales", 2);
		// decimales 2 builds "#,##0.00" and 0 builds "#,##0". Groups are of three digits.
		StringBuilder pattern = new StringBuilder("#,##0");
		if (decimals > 0) {
			pattern.append('.');
			for (int i = 0; i < decimals; i++) {
				pattern.append('0');
			}
		}
		String symbol = currency.optString("simbolo", "");
		// DecimalFormat rounds half-even by default, so 0.125 with two decimals becomes "0.12",
		// and 1234.5 with symbol "S/" becomes "S/ 1,234.50".
		return (symbol.isEmpty() ? "" : symbol + " ") + new DecimalFormat(pattern.toString(), symbols).format(value);
	}

	public static String doubleToMoneyString(String value, JSONObject currency) throws ParseException {
		// The text is parsed with US rules, so "1,234.5" gives 1234.5. Only a leading number is
		// read: "12abc" gives 12, and text that doesn't start with a number throws ParseException.
		return doubleToMoneyString(NumberFormat.getInstance(Locale.US).parse(value.trim()).doubleValue(), currency);
	}

	// ---- the server-driven forms ----

	/**
	 * The value of a form view: text, the chosen option's id, the checked radio's key, "1"/"0"
	 * for a checkbox, and the component's own value for a hidden one.
	 */
	private static String formValue(View view, JSONObject component) {
		if (view instanceof EditText) {
			return ((EditText) view).getText().toString().trim();
		} else if (view instanceof Spinner) {
			Object item = ((Spinner) view).getSelectedItem();
			// Spinner items must be JSONObjects to yield their "id". Any other item, or none,
			// gives "".
			return item instanceof JSONObject ? ((JSONObject) item).optString("id") : "";
		} else if (view instanceof RadioGroup) {
			// With nothing checked, the id is -1, the lookup finds no view, and the result is "".
			// A checked radio gives its tag, not its text.
			View checked = view.findViewById(((RadioGroup) view).getCheckedRadioButtonId());
			return checked instanceof RadioButton && checked.getTag() != null ? checked.getTag().toString() : "";
		} else if (view instanceof CheckBox) {
			return ((CheckBox) view).isChecked() ? "1" : "0";
		}
		// Any other view falls back to the component's configured "value", or "" when there is
		// none.
		return component.optString("value", "");
	}

	/**
	 * Puts each form component's value under its id. With all set, fields hidden by the form's
	 * choices are taken too (the address as searched); without it only what the user sees, and
	 * hidden-type components, which carry fixed values.
	 */
	public static JSONObject buildDataToSend(LinearLayout form, JSONObject out, boolean all) throws JSONException {
		// out is filled in place and returned, so callers can add fields to an object they already
		// hold.
		collect(form, out, all);
		return out;
	}

	private static void collect(ViewGroup parent, JSONObject out, boolean all) throws JSONException {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// A view tagged with a JSONObject counts as a form component and its children are not
			// searched. Any other ViewGroup is descended into, so components can sit inside nested
			// layouts.
			if (child.getTag() instanceof JSONObject) {
				JSONObject component = (JSONObject) child.getTag();
				boolean hiddenType = "hidden".equalsIgnoreCase(component.optString("type"));
				// Buttons and components without an "id" never add a value. A later component with
				// the same id replaces the earlier value.
				if (component.has("id") && (all || hiddenType || child.getVisibility() == View.VISIBLE)
						&& !"button".equalsIgnoreCase(component.optString("type"))) {
					out.put(component.getString("id"), formValue(child, component));
				}
			} else if (child instanceof ViewGroup) {
				collect((ViewGroup) child, out, all);
			}
		}
	}

	/**
	 * The geocoder's query from the city's template: each "{id}" in its strings is replaced by the
	 * form's value (the option's label for a select, as people write addresses).
	 */
	public static JSONObject buildAddressStructGeoloc(JSONObject template, JSONObject values) throws JSONException {
		// For example, the template {"q":"{calle} {numero} {barrio}"} with values {"calle":"Jr.
		// Lampa","numero":"120"} gives "Jr. Lampa 120 {barrio}". Removing the leftover placeholder
		// and trimming then yields {"q":"Jr. Lampa 120"}.
		JSONObject result = new JSONObject();
		for (Iterator<String> keys = template.keys(); keys.hasNext(); ) {
			String key = keys.next();
			String text = template.getString(key);
			for (Iterator<String> ids = values.keys(); ids.hasNext(); ) {
				String id = ids.next();
				// replace is literal, so ids with regex characters need no escaping.
				text = text.replace("{" + id + "}", values.optString(id));
			}
			// Placeholders with no value are removed, then runs of whitespace collapse to one
			// space. Punctuation next to a removed part stays.
			result.put(key, text.replaceAll("\\{[^}]*\\}", "").replaceAll("\\s+", " ").trim());
		}
		return result;
	}

	// ---- the order's parts ----

	public static JSONObject buildInfoUsuario(String name, LinearLayout additionalData, String pushToken, String phone,
			String document, JSONObject extra, boolean withoutDelivery) throws JSONException {
		JSONObject receiver = new JSONObject().put("nombre", name).put("push_token", pushToken)
				.put("para_llevar", withoutDelivery);
		// An empty phone or document is left out rather than sent empty.
		if (!phone.isEmpty()) {
			receiver.put("celular", phone);
		}
		if (!document.isEmpty()) {
			receiver.put("cedula", document);
		}
		if (additionalData != null) {
			// Only the visible fields are merged into the same receiver object, so a form id equal
			// to a key set above replaces that key.
			buildDataToSend(additionalData, receiver, false);
		}
		return new JSONObject().put("Recibe", receiver);
	}

	public static JSONObject buildAtomicEstablishment(String id, String name, double deliveryCost, String totalMoney,
			JSONArray items, String comments, double subtotal) throws JSONException {
		return new JSONObject().put("id", id).put("nombre", name).put("domicilio", deliveryCost)
				.put("total_money", totalMoney).put("items", items).put("comentarios", comments).put("subtotal", subtotal);
	}

	/**
	 * The establishment object goes under "establecimiento". The discount and the formatted total
	 * are passed as strings, while the totals are numbers.
	 */
	public static JSONObject buildAtomicInfoPedido(JSONObject establishment, double total, double subtotal, int itemsCount,
			String discount, String totalMoney) throws JSONException {
		return new JSONObject().put("establecimiento", establishment).put("total", total).put("subtotal", subtotal)
				.put("cantidad_items", itemsCount).put("descuento", discount).put("total_money", totalMoney);
	}

	public static JSONObject buildAtomicAddress(String gps, String addressName, LinearLayout addressForm) throws JSONException {
		// The form's visible fields are added after gps and nombre and can replace them.
		JSONObject address = new JSONObject().put("gps", gps).put("nombre", addressName);
		buildDataToSend(addressForm, address, false);
		StringBuilder text = new StringBuilder();
		// Parts that are present are joined in this fixed order with single spaces. For example,
		// tipo_via "Av.", calle "Arequipa" and numero "1234" give "Av. Arequipa 1234". direccion
		// is put last, so it replaces any form field with that id.
		for (String part : new String[]{"tipo_via", "calle", "numero", "distrito", "barrio"}) {
			if (!address.optString(part).isEmpty()) {
				text.append(text.length() == 0 ? "" : " ").append(address.optString(part));
			}
		}
		return address.put("direccion", text.toString());
	}

	public static JSONObject buildAtomicUser(String name, String email, String password, String cityId) throws JSONException {
		return new JSONObject().put("nombre", name).put("email", email).put("password", password).put("ciudad_id", cityId);
	}

	public static JSONObject buildAtomicDelivery(JSONObject infoUsuario, JSONObject infoPedido, Context context) throws JSONException {
		// version_app is "" when the package info can't be read.
		return new JSONObject().put("info_usuario", infoUsuario).put("info_pedido", infoPedido)
				.put("plataforma", "android").put("version_app", getVersionApp(context));
	}

	/**
	 * RSA (PKCS#1) with the public key of the PEM given, as Base64.
	 */
	public static String encryptStringRSA(String plain, InputStream pem) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// The whole stream is read into memory before the key is parsed.
		for (int n; (n = pem.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		pem.close();
		// Removing the armor lines and all whitespace leaves only the Base64 body. It must decode
		// to a SubjectPublicKeyInfo structure, which is what X509EncodedKeySpec parses.
		String key = bytes.toString("UTF-8").replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// PKCS#1 v1.5 padding limits the UTF-8 input to the key size in bytes minus 11, for
		// example 245 bytes for a 2048-bit key. Longer input throws. NO_WRAP keeps the output on
		// one line.
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	// ---- deep links ----

	/**
	 * A link .../restaurante/ID, .../promo/ID or .../producto/ID (query: direct, msg, and for a
	 * promotion or product its restaurante): the landing screen's intent and the check to run for
	 * the point, or null for any other link.
	 */
	public static Object[] checkDataDeepLinkingOrPush(String gps, MultisActivity activity, Uri data) {
		// The type is the second-to-last path segment, so at least two segments are needed. For
		// example, "/restaurante/104" gives type "restaurante" and id "104".
		if (data == null || data.getPathSegments().size() < 2) {
			return null;
		}
		String type = data.getPathSegments().get(data.getPathSegments().size() - 2);
		String id = data.getLastPathSegment();
		Intent intent = new Intent(activity, DeepLinkOrPushResultActivity.class);
		String direct = data.getQueryParameter("direct");
		// direct is true only for "1" or "true" in any case. When it is absent, it is false.
		intent.putExtra("direct", "1".equals(direct) || "true".equalsIgnoreCase(direct));
		intent.putExtra("msg", data.getQueryParameter("msg") == null ? "" : data.getQueryParameter("msg"));
		AsyncTask<String, Void, Integer> task;
		if (type.equals("restaurante")) {
			intent.putExtra("restaurant_id", id);
			// The three parameter names match the order execDeepLinkOrPush passes for a
			// restaurant: the restaurant id, the gps and the city.
			task = new WebServiceTask(activity, "validar_cobertura_deep_link", "establecimiento_id", "gps", "ciudad_id");
		} else if (type.equals("promo") || type.equals("producto")) {
			intent.putExtra(type.equals("promo") ? "promo_id" : "product_id", id);
			// The restaurant comes from the "restaurante" query parameter and is null when that
			// parameter is absent.
			intent.putExtra("restaurant_id", data.getQueryParameter("restaurante"));
			intent.putExtra(type.equals("promo") ? "FROM_PROMO" : "FROM_PRODUCT", true);
			task = new GetPromosTask(activity, activity.getSharedPreferences("settings", Context.MODE_PRIVATE));
		} else {
			return null;
		}
		// Callers read index 0 as the Intent and index 1 as the task and pass them on to
		// execDeepLinkOrPush.
		return new Object[]{intent, task};
	}

	public static void execDeepLinkOrPush(Intent intent, AsyncTask<String, Void, Integer> task, String gps, MultisActivity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
		String city = prefs.getString("CITY_ID", "");
		// Restaurant links carry neither flag and run with the restaurant id. Promo and product
		// links send the stored "User" value instead ("0" when unset). An AsyncTask runs only
		// once, so each pair is executed a single time.
		if (!intent.getBooleanExtra("FROM_PROMO", false) && !intent.getBooleanExtra("FROM_PRODUCT", false)) {
			task.execute(intent.getStringExtra("restaurant_id"), gps, city);
		} else {
			task.execute(prefs.getString("User", "0"), gps, city);
		}
	}

	// ---- Tag Manager and tracking ----

	public static void gtmSendEvent(Context context, String event, Map<String, Object> data) {
		TagManager.getInstance(context).getDataLayer().pushEvent(event, data);
	}

	public static void gtmScreenViews(Context context, EnumScreens screen) {
		// The breadcrumb is read from the application's static field at send time.
		gtmSendEvent(context, "openScreen", DataLayer.mapOf("screenName", screen.getScreenName(),
				"screenType", screen.getScreenType(), "breadcrumb", ClickDeliveryAplication.screenBreadCrumb));
	}

	public static void gtmRegister(Context context, boolean success, String method) {
		gtmSendEvent(context, success ? "registration.success" : "registration.failure", DataLayer.mapOf("registrationMethod", method));
	}

	public static void gtmRedeemCoupon(Context context, Map<String, Object> data, boolean success) {
		gtmSendEvent(context, success ? "coupon.redeemed" : "coupon.failed", data);
	}

	public static void gtmLogout(Context context) {
		gtmSendEvent(context, "logout", DataLayer.mapOf("userId", UserSession.getUserId()));
	}

	public static void sendAppsAdjustData(String type, String eventToken, String orderId, String userId, String revenue,
			String currency, String cityId, String pushToken, String appName) {
		AdjustEvent event = new AdjustEvent(eventToken);
		try {
			// A revenue that is not a number, such as "S/ 10", is logged, and the event is still
			// tracked without revenue.
			event.setRevenue(Double.parseDouble(revenue), currency);
		} catch (NumberFormatException e) {
			LogDelivery.d("LOG DELIVERY", "revenue not sent: " + revenue);
		}
		event.addCallbackParameter("type", type);
		event.addCallbackParameter("order_id", orderId);
		event.addCallbackParameter("user_id", userId);
		event.addCallbackParameter("city_id", cityId);
		event.addCallbackParameter("push_token", pushToken);
		event.addCallbackParameter("app", appName);
		Adjust.trackEvent(event);
	}

	public static void sendAppsFacebookData(Context context, String type, String establishment, String revenue,
			String currency, String city) {
		Bundle parameters = new Bundle();
		parameters.putString("type", type);
		parameters.putString("establishment", establishment);
		parameters.putString("city", city);
		try {
			// A non-numeric revenue or an unknown ISO currency code throws a RuntimeException. It
			// is caught here, so that purchase is not logged.
			AppEventsLogger.newLogger(context).logPurchase(new BigDecimal(revenue), Currency.getInstance(currency), parameters);
		} catch (RuntimeException e) {
			LogDelivery.d("LOG DELIVERY", "purchase not sent: " + revenue + " " + currency);
		}
	}

	/**
	 * Order and reorder use the same conversion id and differ only by their labels.
	 */
	public static String getIdConvertAdwordOrder() {
		return "948275100";
	}

	public static String getIdAdwordOrder() {
		return "order";
	}

	public static String getIdConvertAdwordReorder() {
		return "948275100";
	}

	public static String getIdAdwordReorder() {
		return "reorder";
	}

	public static String getTVSquredCollector(Resources res) {
		return res.getString(R.string.tvsquared_hostname);
	}

	public static String getTVSquredId(Resources res) {
		return res.getString(R.string.tvsquared_site_id);
	}
}
