/*
 * Runs a signed-in user's checkout from the order data passed in the intent: restaurant id,
 * totals, items and categories. Once the address form is laid out, it builds the address and
 * payment forms from the city configuration kept in the preferences. Sending validates the forms.
 * If the address differs from the searched one, checkGPSAgain re-checks it; a point chosen on the
 * map is checked with validar_cobertura. Otherwise the screen builds the address, user and order
 * JSON, records them in Order and runs pedido_atomico. onResultTask routes both answers, and a
 * placed order opens PostOrderActivity and closes this screen.
 */
package com.mivirel.android.limadelivery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivirel.android.limadelivery.Order;
import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.UserSession;
import com.mivirel.android.limadelivery.task.AtomicOrderGuestTask;
import com.mivirel.android.limadelivery.task.GetCoverageRestaurantBasedGPSTask;
import com.mivirel.android.limadelivery.util.AppStatus;
import com.mivirel.android.limadelivery.util.EnumScreens;
import com.mivirel.android.limadelivery.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The checkout of a signed-in user: the address (re-checked when it changed), the payment (at
 * home, or online with a saved card or a new one) and the order, placed for the user the session
 * belongs to.
 */
public class CheckoutRegisterActivity extends MultisActivity implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * The restaurant the order goes to, read from the intent's id_establecimiento; it is sent as
	 * establecimiento_id in the coverage re-check and put into the atomic establishment.
	 */
	String restaurantID;
	private Bundle bundle;
	/**
	 * The city's Currency object used to format totals; it stays empty when the city configuration
	 * can't be parsed or has no Currency.
	 */
	private JSONObject currency;
	/**
	 * Tag of the saved-card row picked to pay with; null when no card is picked or when a new card
	 * is being entered.
	 */
	private String selectedCard;
	/**
	 * Built by placeOrder and kept so that a successful answer can pass it to PostOrderActivity.
	 */
	private JSONObject infoUsuario;
	private JSONObject infoPedido;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout_register);
		Util.gtmScreenViews(this, EnumScreens.checkout);
		bundle = getIntent().getExtras();
		restaurantID = bundle.getString("id_establecimiento");
		try {
			currency = new JSONObject(preferences.getString("JSON_INIT_CONFIG_CITY", "")).getJSONObject("Currency");
		} catch (JSONException e) {
			currency = new JSONObject();
		}
		// NEW_ADDRESS defaults to true, so the saved address is copied into gps and
		// VALUES_FROM_SEARCH only when the flag was stored as false.
		if (!preferences.getBoolean("NEW_ADDRESS", true)) {
			// The saved address picked on Home: its fields fill the form, its point is the order's.
			try {
				JSONObject saved = new JSONObject(preferences.getString("DELIVERY_ADDRESS", ""));
				preferences.edit().putString("gps", saved.optString("gps")).putString("VALUES_FROM_SEARCH", saved.toString()).commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		((TextView) findViewById(R.id.text_user_data)).setText(preferences.getString("nombre", "") + "\n" + preferences.getString("email", ""));
		((TextView) findViewById(R.id.total)).setText(Util.doubleToMoneyString(bundle.getDouble("total"), currency));
		findViewById(R.id.but_send_order).setOnClickListener(this);
		findViewById(R.id.radioButtonPago1).setOnClickListener(this);
		findViewById(R.id.radioButtonPago2).setOnClickListener(this);
		findViewById(R.id.but_card_io).setOnClickListener(this);
		// The forms take their widths from their containers, known once laid out.
		findViewById(R.id.layout_address_build_order_register).post(new Runnable() {
			@Override
			public void run() {
				loadForms();
			}
		});
	}

	/**
	 * Shows the payment choice only when the city allows both kinds, with home payment opened
	 * first. It then builds the address fields from estructura_direccion and fills them with
	 * earlier values. If that configuration can't be read, the screen shows an error and closes.
	 */
	private void loadForms() {
		View payment = findViewById(R.id.layout_build_order_guest);
		boolean online = preferences.getBoolean("pago_online", false);
		boolean home = preferences.getBoolean("pago_casa", false);
		// Example: with pago_online true and pago_casa false, the radio group is hidden and the
		// online form opens directly.
		findViewById(R.id.rgpay).setVisibility(online && home ? View.VISIBLE : View.GONE);
		if (home) {
			activatePayHome(payment);
		} else if (online) {
			activatePayOnline(payment);
		}
		try {
			LinearLayout address = (LinearLayout) findViewById(R.id.layout_address_build_order_register);
			loadInputAddressInUI(new JSONObject(preferences.getString("JSON_INIT_CONFIG_CITY", "")).getJSONArray("estructura_direccion"), address, "checkout");
			fillPreviousDataInComponents(address);
		} catch (JSONException e) {
			Toast.makeText(this, R.string.msg_error_loading_delivery, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/** The user's saved cards, for the saved-cards list. */
	@Override
	public JSONArray getCards() throws JSONException {
		// Wraps the values of the session's card map, the same map a card removal in onClick
		// deletes from.
		return new JSONArray(UserSession.getUserCreditCards().values());
	}

	public void goToMapSearch() {
		// Request code 16 is the one onActivityResult reads the chosen place back from.
		startActivityForResult(new Intent(this, MapForLocationActivity.class), 16);
	}

	/**
	 * Stores the new point, marks the address as new and saves the current form as
	 * VALUES_FROM_SEARCH. It then asks validar_cobertura whether this restaurant covers the point;
	 * the answer arrives in onResultTask.
	 */
	public void onResultValidCheckGpsAgain(String locationGPS) {
		try {
			preferences.edit().putString("gps", locationGPS).putBoolean("NEW_ADDRESS", true)
					.putString("VALUES_FROM_SEARCH", Util.buildDataToSend(addressForm(), new JSONObject(), true).toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The arguments follow the task's parameter order: establecimiento_id, ciudad_id, gps.
		new GetCoverageRestaurantBasedGPSTask(this).execute(restaurantID, preferences.getString("CITY_ID", ""), locationGPS);
	}

	private LinearLayout addressForm() {
		return (LinearLayout) findViewById(R.id.layout_address_build_order_register);
	}

	private boolean payingOnline() {
		// The payment choice is known only from which layout is visible; isShown is also false
		// when any ancestor view is hidden.
		return findViewById(R.id.layout_pay_online).isShown();
	}

	/**
	 * Checks the forms, then places the order, or first re-checks an address that is not the one
	 * searched. False when something is missing.
	 */
	public boolean validateBuildAndSendOrderOptimized(Object unused) {
		IS_FIRST = true;
		// The single & runs both checks, so the form marks every kind of missing field instead of
		// stopping at the first failure.
		boolean valid = validateInputFillUI(addressForm(), "checkout") & validateInputFillUIChars(addressForm(), "checkout");
		LinearLayout payment = (LinearLayout) findViewById(R.id.layout_build_order_guest);
		boolean newCard = findViewById(R.id.layout_build_online_pay).isShown();
		// The payment form's fields are checked for home payment or a new card; paying with a
		// saved card only needs a picked card.
		if (!payingOnline() || newCard) {
			valid &= validateInputFillUI(payment, "checkout");
		} else if (selectedCard == null) {
			Toast.makeText(this, R.string.msg_choose_card, Toast.LENGTH_SHORT).show();
			valid = false;
		}
		// &= keeps any earlier failure while still running the payment check.
		valid &= validatePay(payment, bundle);
		if (!valid) {
			return false;
		}
		if (sameValuesFromSearchWithCheckout(addressForm())) {
			placeOrder();
		} else {
			checkGPSAgain(addressForm());
		}
		return true;
	}

	/**
	 * Builds the whole atomic order from the bundle, the forms and the preferences, records its
	 * pieces in Order, and sends pedido_atomico with takeout false. A JSONException here is only
	 * printed, so no request goes out and the progress dialog is not shown.
	 */
	private void placeOrder() {
		try {
			infoUsuario = Util.buildInfoUsuario(preferences.getString("nombre", ""), null,
					preferencesPush.getString("PUSH_TOKEN", ""), UserSession.getUserPhone(), UserSession.getUserDocument(), null, false);
			JSONObject infoPago = new JSONObject();
			if (payingOnline()) {
				// A saved card is used only when one is picked and the new-card form is hidden;
				// otherwise the new card's fields are read from that form.
				JSONObject card = selectedCard != null && !findViewById(R.id.layout_build_online_pay).isShown()
						? new JSONObject().put("tarjeta_id", selectedCard)
						: Util.buildDataToSend((LinearLayout) findViewById(R.id.layout_build_online_pay), new JSONObject(), false);
				setAgainInfoUsuarioForPayOnline(infoUsuario.getJSONObject("Recibe"), card);
				infoPago.put("pago_online", card);
			} else {
				JSONObject home = Util.buildDataToSend((LinearLayout) findViewById(R.id.layout_pay_home), new JSONObject(), false);
				// For home payment, forma_pago is also copied into the receiver's data in
				// infoUsuario.
				infoUsuario.getJSONObject("Recibe").put("forma_pago", home.optString("forma_pago"));
				infoPago.put("pago_casa", home);
			}
			String totalMoney = Util.doubleToMoneyString(bundle.getDouble("total"), currency);
			JSONObject establishment = Util.buildAtomicEstablishment(restaurantID, bundle.getString("nombre_establecimiento"),
					bundle.getDouble("domicilio"), totalMoney, new JSONArray(bundle.getString("ITEMS")), "", bundle.getDouble("subtotal"));
			infoPedido = Util.buildAtomicInfoPedido(establishment, bundle.getDouble("total"), bundle.getDouble("subtotal"),
					bundle.getInt("ITEMS_COUNT"), "0", totalMoney);
			JSONObject address = Util.buildAtomicAddress(preferences.getString("gps", ""), getString(R.string.text_my_address), addressForm());
			JSONObject user = Util.buildAtomicUser(preferences.getString("nombre", ""), preferences.getString("email", ""), "",
					preferences.getString("CITY_ID", ""));
			JSONObject delivery = Util.buildAtomicDelivery(infoUsuario, infoPedido, this).put("info_pago", infoPago);
			Order.setAddress(address);
			Order.setIsWithoutDelivery(false);
			Order.setUser(user);
			Order.setDelivery(infoPedido);
			// The coupon is reset to empty, because this checkout sends none.
			Order.setCoupon(new JSONObject());
			Order.setInfoPago(infoPago);
			mProgressDialog.setMessage(getString(R.string.msg_doing_atomic_delivery));
			mProgressDialog.show();
			// The arguments match AtomicOrderGuestTask's order (direccion, usuario, pedido,
			// ciudad_id); takeout false sends para_llevar as "false".
			new AtomicOrderGuestTask(this, false).execute(address.toString(), user.toString(), delivery.toString(),
					preferences.getString("CITY_ID", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResultTask(Object result, String service, int code) {
		// Routes the coverage answer to the base handler and handles the order answer here;
		// answers from other services are ignored.
		if ("validar_cobertura".equals(service)) {
			onResultCoverageRestaurant((JSONObject) result, code);
		} else if ("pedido_atomico".equals(service)) {
			// The dialog is dismissed before the code is checked, so a failed order clears it too.
			mProgressDialog.dismiss();
			JSONObject order = (JSONObject) result;
			if (code != 1) {
				// Shows the server's msg, falling back to the generic validation message.
				Util.showAlertErrorDialog(this, order.optString("msg", getString(R.string.msg_validate_data)));
				return;
			}
			// On code 1, PostOrderActivity gets the answer, the order id, the total, the
			// categories and the user and order JSON kept by placeOrder.
			Intent post = new Intent(this, PostOrderActivity.class);
			post.putExtra("ORDER", order.toString());
			post.putExtra("from_guest", false);
			post.putExtra("money_spent", String.valueOf(bundle.getDouble("total")));
			post.putExtra("pedido_id", order.optString("pedido_id"));
			post.putExtra("categorias", bundle.getString("categorias", ""));
			post.putExtra("address_user", preferences.getString("PLAIN_ADDRESS", ""));
			post.putExtra("infoUsuario", infoUsuario.toString());
			post.putExtra("datosPedido", infoPedido.toString());
			startActivity(post);
			// RESULT_OK tells the calling screen that the order was placed.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A card.io scan puts its number into the new-card form. Request 16 is the map search: the
		// place's lat and lng, for example -12.1 and -77.0, become "-12.1,-77.0" for
		// onResultValidCheckGpsAgain.
		if (requestCode == SCAN_CARD_IO && data != null && data.hasExtra("io.card.payment.scanResult")) {
			io.card.payment.CreditCard card = data.getParcelableExtra("io.card.payment.scanResult");
			addValueCard(findViewById(R.id.layout_build_online_pay), card.cardNumber);
		} else if (requestCode == 16 && resultCode == RESULT_OK) {
			try {
				// A result without geometry.location is printed and otherwise ignored.
				JSONObject location = new JSONObject(data.getStringExtra("map_result_search")).getJSONObject("geometry").getJSONObject("location");
				onResultValidCheckGpsAgain(location.getString("lat") + "," + location.getString("lng"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** Payment choice, card scan, send; and in the saved-cards list: edit, new card, a card, its removal. */
	@Override
	public void onClick(View v) {
		View payment = findViewById(R.id.layout_build_order_guest);
		switch (v.getId()) {
			case R.id.radioButtonPago1:
				activatePayHome(payment);
				break;
			case R.id.radioButtonPago2:
				activatePayOnline(payment);
				break;
			case R.id.but_card_io:
				onScanPress();
				break;
			case R.id.but_send_order:
				// Without network, nothing is validated or sent.
				if (!AppStatus.isNetworkAvailable(this)) {
					Toast.makeText(this, R.string.msg_network_need, Toast.LENGTH_SHORT).show();
				} else if (!validateBuildAndSendOrderOptimized(null)) {
					Toast.makeText(this, R.string.msg_validate_data, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.img_edit_cards:
				showRemoveIcons(View.VISIBLE);
				break;
			case R.id.btn_new_card:
				// Choosing a new card clears the saved pick, so placeOrder reads the new-card
				// form.
				selectedCard = null;
				findViewById(R.id.layout_build_online_pay).setVisibility(View.VISIBLE);
				findViewById(R.id.but_card_io).setVisibility(View.VISIBLE);
				break;
			case R.id.layout_remove_card:
				View row = (View) v.getParent();
				// The card is removed from the session map by the row's tag. If it was the picked
				// card, the pick is cleared, so sending asks for a card again.
				UserSession.getUserCreditCards().remove(String.valueOf(row.getTag()));
				if (String.valueOf(row.getTag()).equals(selectedCard)) {
					selectedCard = null;
				}
				((LinearLayout) row.getParent()).removeView(row);
				break;
			default:
				// A saved card's row: it is the one paid with.
				selectedCard = String.valueOf(v.getTag());
				LinearLayout cards = (LinearLayout) findViewById(R.id.layout_cards_container);
				// Only the tapped row is marked as selected; hiding the new-card form makes
				// placeOrder pay with this saved card.
				for (int i = 0; i < cards.getChildCount(); i++) {
					cards.getChildAt(i).setSelected(cards.getChildAt(i) == v);
				}
				findViewById(R.id.layout_build_online_pay).setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press shows the remove icons, like the edit icon does; returning true consumes
		// the press.
		showRemoveIcons(View.VISIBLE);
		return true;
	}

	/**
	 * Also sets this screen as each remove icon's listener, so a click reaches the
	 * layout_remove_card case. The rows are walked on every call, so rows added later get icons on
	 * the next call.
	 */
	private void showRemoveIcons(int visibility) {
		LinearLayout cards = (LinearLayout) findViewById(R.id.layout_cards_container);
		for (int i = 0; i < cards.getChildCount(); i++) {
			View remove = cards.getChildAt(i).findViewById(R.id.layout_remove_card);
			remove.setVisibility(visibility);
			remove.setOnClickListener(this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up navigation closes the screen, and the super call still runs.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
