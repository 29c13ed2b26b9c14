/*
 * Loads a restaurant either from the "Establecimiento" extra or through GetRestaurantInfoTask,
 * then fetches its menu with a "get_menu" WebServiceTask; both answers arrive in onResultTask. The
 * cart is an in-memory list of JSON items, one entry per unit, fed by addCurrentProductToCart and
 * by the broadcast receiver. Every change ends in updateCartBar, which recomputes the subtotal and
 * the delivery fee. A ViewFlipper holds five pages, and ORIGIN decides whether the extras page
 * returns to the menu or to a subcategory. goToCheckout packs the cart and the totals into extras,
 * and this screen finishes with the checkout's result when it reports an order or a redirect.
 */
package com.mivirel.android.limadelivery.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.mivirel.android.limadelivery.ClickDeliveryAplication;
import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.adapters.CommentsListAdapter;
import com.mivirel.android.limadelivery.adapters.MenuListAdapter;
import com.mivirel.android.limadelivery.adapters.ShoppingBagListAdapter;
import com.mivirel.android.limadelivery.adapters.SubCategoryListAdapter;
import com.mivirel.android.limadelivery.task.GetRestaurantInfoTask;
import com.mivirel.android.limadelivery.task.WebServiceTask;
import com.mivirel.android.limadelivery.ui.fragment.dialog.MaxProductReachDialog;
import com.mivirel.android.limadelivery.util.DomicileCalculator;
import com.mivirel.android.limadelivery.util.EnumScreens;
import com.mivirel.android.limadelivery.util.LogDelivery;
import com.mivirel.android.limadelivery.util.Util;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A restaurant's menu and the cart. Categories expand to products (+/- on the row); a
 * subcategory opens its products; a product with options opens its extras. Every unit added or
 * removed comes back as the broadcast ACTION_UPDATE_ITEMS (ACTION 1 add, 2 remove; DATA the
 * product), which keeps the cart. Checkout goes to the guest or the signed-in checkout.
 */
public class MenuRestaurantActivity extends MultisActivity implements View.OnClickListener {

	/**
	 * This string is matched by cartReceiver's filter, so senders must use exactly this value with
	 * ACTION and DATA extras.
	 */
	public static final String ACTION_UPDATE_ITEMS = "com.mivirel.android.domicilios.action.updateitemscount";

	/**
	 * These are child indexes in the ViewFlipper, so the layout's pages must stay in this order.
	 */
	private static final int PAGE_MENU = 0, PAGE_SUBCATEGORY = 1, PAGE_EXTRAS = 2, PAGE_BAG = 3, PAGE_COMMENTS = 4;

	/**
	 * Null until get_menu answers; the cart code checks for null, while openLinkedProduct runs
	 * only after the adapter has been set.
	 */
	public MenuListAdapter menuListAdapter;
	/** Where the extras page was opened from: 0 the menu, 1 a subcategory. */
	public int ORIGIN;

	/**
	 * Null until onRestaurantLoaded runs; deliveryFee guards against this because updateCartBar
	 * already runs in onCreate.
	 */
	private JSONObject restaurant;
	/**
	 * Starts empty, so openLinkedProduct's scan does nothing when the menu answer had no promos.
	 */
	private JSONArray promos = new JSONArray();
	private JSONObject currentProduct;
	private JSONObject currency;
	/**
	 * Holds one entry per unit: adding 3 of a product appends three JSON copies, and the count
	 * shown is the list size.
	 */
	private final ArrayList<JSONObject> cart = new ArrayList<JSONObject>();
	private ShoppingBagListAdapter bagAdapter;
	private ViewFlipper flipper;
	/**
	 * The number of units the extras page adds; it is reset to 1 whenever the page opens and never
	 * drops below 1.
	 */
	private int extrasQuantity = 1;
	private String gps;

	/**
	 * Receivers registered this way run on the main thread, so the cart and view updates need no
	 * locking.
	 */
	private final BroadcastReceiver cartReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onCartChanged(intent.getIntExtra("ACTION", 0), intent.getStringExtra("DATA"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_restaurant);
		ClickDeliveryAplication.screenBreadCrumb += "[" + EnumScreens.products_list.getScreenName() + "]";
		Util.gtmScreenViews(this, EnumScreens.products_list);
		flipper = (ViewFlipper) findViewById(R.id.flipper_menu);
		try {
			// The city config stored in preferences supplies the currency format; a missing config
			// ("" fails to parse) leaves an empty object.
			currency = new JSONObject(preferences.getString("JSON_INIT_CONFIG_CITY", "")).getJSONObject("Currency");
		} catch (JSONException e) {
			currency = new JSONObject();
		}
		// The gps extra wins over the stored value, and the result is "" when neither exists.
		gps = getIntent().getStringExtra("gps");
		if (gps == null) {
			gps = preferences.getString("gps", "");
		}
		// The bag adapter is given cart, and updateCartBar notifies it after every change.
		bagAdapter = new ShoppingBagListAdapter(cart, getLayoutInflater(), this);
		((ListView) findViewById(R.id.list_shopping_bag)).setAdapter(bagAdapter);
		for (int id : new int[]{R.id.but_view_cart, R.id.but_checkout, R.id.but_add_to_cart, R.id.but_extras_plus,
				R.id.but_extras_minus, R.id.text_comments}) {
			findViewById(id).setOnClickListener(this);
		}
		// Registered here and unregistered in onDestroy, so the two calls must stay paired. The
		// first cart bar shows count 0 and a fee of 0, because no restaurant is known yet.
		registerReceiver(cartReceiver, new IntentFilter(ACTION_UPDATE_ITEMS));
		updateCartBar();

		// A caller that already holds the restaurant passes it, either wrapped under an
		// "Establecimiento" key or bare; the info request is then skipped and the menu is
		// requested directly.
		String establecimiento = getIntent().getStringExtra("Establecimiento");
		if (establecimiento != null) {
			try {
				JSONObject data = new JSONObject(establecimiento);
				onRestaurantLoaded(data.has("Establecimiento") ? data.getJSONObject("Establecimiento") : data);
				return;
			} catch (JSONException e) {
				// An unreadable extra falls through to fetching the restaurant by id.
				LogDelivery.d("LOG DELIVERY", "unreadable Establecimiento extra");
			}
		}
		mProgressDialog.show();
		// The user id falls back to "0" when no "User" is stored.
		new GetRestaurantInfoTask(this).execute(getIntent().getStringExtra("restaurant_id"),
				preferences.getString("User", "0"), gps, "0", "");
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(cartReceiver);
		super.onDestroy();
	}

	@Override
	public void onResultTask(Object result, String service, int code) {
		JSONObject answer = (JSONObject) result;
		// If the info request fails, the dialog is dismissed here. If it succeeds, the dialog
		// stays up until get_menu answers, because onRestaurantLoaded starts that request.
		if ("get_establecimiento_info".equals(service)) {
			JSONObject establishment = answer.optJSONObject("Establecimiento");
			if (code != 1 || establishment == null) {
				mProgressDialog.dismiss();
				Toast.makeText(this, R.string.msg_error_loading_delivery, Toast.LENGTH_LONG).show();
				return;
			}
			onRestaurantLoaded(establishment);
		} else if ("get_menu".equals(service)) {
			// Checked because a restaurant taken from the extra never showed the dialog.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			JSONObject data = answer.optJSONObject("data");
			if (code != 1 || data == null) {
				Toast.makeText(this, R.string.msg_error_loading_delivery, Toast.LENGTH_LONG).show();
				return;
			}
			promos = data.optJSONArray("promos") == null ? new JSONArray() : data.optJSONArray("promos");
			// restaurant is set by now, because get_menu is sent from onRestaurantLoaded; its
			// discount percentage goes to the adapter as text.
			menuListAdapter = new MenuListAdapter(getLayoutInflater(), data.optJSONArray("categorias"),
					preferences.getString("domain", ""), restaurant.optString("descuento", "0"), preferences, this);
			((ExpandableListView) findViewById(R.id.list_menu)).setAdapter(menuListAdapter);
			// Must run after the adapter exists, because it searches the adapter's rows.
			openLinkedProduct();
		}
	}

	/** Header, the payment settings the checkout reads, comments; then the menu. */
	private void onRestaurantLoaded(JSONObject establishment) {
		restaurant = establishment;
		// The delivery cost in the header is the fee for a subtotal of 0, which can be computed
		// now that restaurant is set.
		View header = findViewById(R.id.restaurant_info);
		((TextView) header.findViewById(R.id.lab_name)).setText(restaurant.optString("nombre"));
		((TextView) header.findViewById(R.id.lab_tiempo_entrega)).setText(restaurant.optString("tiempo_domicilio"));
		((TextView) header.findViewById(R.id.lab_pedido_minimo)).setText(getString(R.string.text_minimum_order,
				Util.doubleToMoneyString(restaurant.optDouble("pedido_minimo", 0), currency)));
		((TextView) header.findViewById(R.id.lab_costo_domicilio)).setText(getString(R.string.text_delivery_cost,
				Util.doubleToMoneyString(deliveryFee(0), currency)));
		((RatingBar) header.findViewById(R.id.rating)).setRating(restaurant.optInt("rating"));
		// The logo is loaded only when a path is given; otherwise the layout's own image stays.
		if (!restaurant.optString("logo_path").isEmpty()) {
			Picasso.with(this).load(restaurant.optString("logo_path")).placeholder(R.drawable.placeholder).into((ImageView) header.findViewById(R.id.img_logo));
		}
		// Without configuracion_pago, home payment is on and online payment and both coupon flags
		// are off. With it, pago_casa defaults to true and the other flags to false when they are
		// absent.
		JSONObject payment = restaurant.optJSONObject("configuracion_pago");
		try {
			// The "{}" default always parses, so the catch fires only when the stored city text is
			// not valid JSON.
			JSONObject city = new JSONObject(preferences.getString("JSON_INIT_CONFIG_CITY", "{}"));
			// Each form array is stored as text, so an absent array becomes the string "null".
			// commit writes synchronously, so a checkout started afterwards reads these values.
			preferences.edit()
					.putBoolean("pago_online", payment != null && payment.optBoolean("pago_online"))
					.putBoolean("pago_casa", payment == null || payment.optBoolean("pago_casa", true))
					.putBoolean("couponOnlinePayment", payment != null && payment.optBoolean("cupon_pago_online"))
					.putBoolean("couponInHousePayment", payment != null && payment.optBoolean("cupon_pago_casa"))
					.putString("JSON_CONFIG_LOGO_PAY_ONLINE", payment == null ? "" : payment.optString("logo_pago_online"))
					.putString("JSON_CONFIG_RESTAURANT_ONLINE_PAY", city.optJSONArray("formulario_pago_online") + "")
					.putString("JSON_CONFIG_RESTAURANT_HOME_PAY", city.optJSONArray("formulario_pago_casa") + "")
					.putString("JSON_CONFIG_RESTAURANT_COUPON", city.optJSONArray("formulario_cupon") + "")
					.putString("JSON_CONFIG_RESTAURANT_CHECKOUT", city.optJSONArray("formulario_checkout") + "")
					.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray comments = restaurant.optJSONArray("comentarios");
		((ListView) findViewById(R.id.list_comments)).setAdapter(new CommentsListAdapter(comments == null ? new JSONArray() : comments, this));
		// The menu is requested by restaurant id, and the answer returns as get_menu in
		// onResultTask.
		new WebServiceTask(this, "get_menu", "establecimiento_id").execute(restaurant.optString("id"));
	}

	/** A promotion's, a linked or an express product opens at once. */
	private void openLinkedProduct() {
		String productId = null;
		if (getIntent().getBooleanExtra("FROM_PROMO", false)) {
			// The promotion lists call it id_promo, a link's landing promo_id.
			String promoId = getIntent().hasExtra("id_promo") ? getIntent().getStringExtra("id_promo") : getIntent().getStringExtra("promo_id");
			// The scan does not break on a match, so if two promos share the id, the last one's
			// product wins.
			for (int i = 0; i < promos.length(); i++) {
				if (promos.optJSONObject(i).optString("id").equals(promoId)) {
					productId = promos.optJSONObject(i).optString("producto_id");
				}
			}
		} else if (getIntent().getBooleanExtra("FROM_PRODUCT", false)) {
			productId = getIntent().getStringExtra("product_id");
		} else if (getIntent().hasExtra("product_express")) {
			try {
				productId = new JSONObject(getIntent().getStringExtra("product_express")).optString("id");
			} catch (JSONException e) {
				productId = null;
			}
		}
		// Nothing opens when no source applied, no promo matched, or the id came back empty.
		if (productId == null || productId.isEmpty()) {
			return;
		}
		// Takes the first category row with that id, skipping rows flagged isSubcategory.
		for (int g = 0; g < menuListAdapter.getGroupCount(); g++) {
			for (int c = 0; c < menuListAdapter.getChildrenCount(g); c++) {
				JSONObject product = menuListAdapter.getChild(g, c);
				if (product != null && productId.equals(product.optString("id")) && !product.optBoolean("isSubcategory")) {
					try {
						// ORIGIN 0 makes both the add and back return to the menu page.
						ORIGIN = 0;
						setCurrentProduct(product);
						// As its row would: the product takes its category's discount.
						product.put("GROUP", g).put("CHILD", c).put("aplica_descuento", menuListAdapter.mJsonMenu.optJSONObject(g).optBoolean("aplica_descuento"));
						// switchToExtras replaces currentProduct with a parsed copy of this JSON,
						// so the add later reads the GROUP and CHILD put here. opciones 1 shows
						// the extras groups; any other value shows only the name, description and
						// price.
						switchToExtras(product.toString(), product.optInt("opciones") != 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}
			}
		}
	}

	public TextView getLabSubcategoryName() {
		return (TextView) findViewById(R.id.lab_subcategory_name);
	}

	/**
	 * Fills the subcategory page with the row JSON's Productos list and shows the title's
	 * container; unreadable JSON leaves the page unchanged.
	 */
	public void switchToProductsBySubcategory(String json) {
		try {
			JSONObject subcategory = new JSONObject(json);
			JSONArray products = subcategory.optJSONArray("Productos");
			((ListView) findViewById(R.id.list_subcategory)).setAdapter(new SubCategoryListAdapter(getLayoutInflater(),
					products == null ? new JSONArray() : products, subcategory, preferences, this));
			((View) getLabSubcategoryName().getParent()).setVisibility(View.VISIBLE);
			flipper.setDisplayedChild(PAGE_SUBCATEGORY);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whatever is set here is replaced when switchToExtras parses its own JSON.
	 */
	public void setCurrentProduct(JSONObject product) {
		currentProduct = product;
	}

	public JSONObject getCurrentProduct() {
		return currentProduct;
	}

	/** Units of the product in the cart. */
	private int unitsInCart(JSONObject product) {
		int units = 0;
		for (JSONObject item : cart) {
			// Matches by id only, so units with different extras all count; two plain units and
			// one with extras give 3.
			if (item.optString("id").equals(product.optString("id"))) {
				units++;
			}
		}
		return units;
	}

	/**
	 * A product with "restringir" N can be in the order at most N times: one more is refused.
	 * Taking one out is always allowed.
	 */
	public boolean checkMaxProductInOrder(JSONObject product, boolean adding) {
		int max = product.optInt("restringir", 0);
		// With restringir 2 and 2 units already in the cart, 2 < 2 is false and the add is
		// refused. A value of 0, or no value, means no limit.
		return !adding || max <= 0 || unitsInCart(product) < max;
	}

	/**
	 * The product's page: its name, description and price, and for a product with options
	 * (simple false) its groups of extras, one choice or several each.
	 */
	public void switchToExtras(String json, boolean simple) {
		try {
			// Unreadable JSON leaves both the page and currentProduct as they were.
			currentProduct = new JSONObject(json);
		} catch (JSONException e) {
			return;
		}
		((TextView) findViewById(R.id.lab_extras_name)).setText(currentProduct.optString("nombre"));
		((TextView) findViewById(R.id.lab_extras_desc)).setText(currentProduct.optString("descripcion"));
		((TextView) findViewById(R.id.lab_extras_price)).setText(Util.doubleToMoneyString(currentProduct.optDouble("precio", 0), currency));
		LinearLayout groups = (LinearLayout) findViewById(R.id.layout_extras_groups);
		// Clears the groups left by the previously shown product.
		groups.removeAllViews();
		JSONArray extras = currentProduct.optJSONArray("extras");
		// For a simple product, or one without extras, the loop condition fails at once and no
		// groups are built.
		for (int i = 0; !simple && extras != null && i < extras.length(); i++) {
			JSONObject group = extras.optJSONObject(i);
			TextView title = new TextView(this);
			title.setText(group.optString("nombre") + (group.optInt("requerido") == 1 ? " *" : ""));
			groups.addView(title);
			JSONArray items = group.optJSONArray("items");
			// tipo "unico" gives a RadioGroup with a single choice; any other tipo gives
			// checkboxes stacked vertically.
			ViewGroup options = "unico".equals(group.optString("tipo")) ? new RadioGroup(this) : new LinearLayout(this);
			if (options instanceof LinearLayout) {
				((LinearLayout) options).setOrientation(LinearLayout.VERTICAL);
			}
			// chosenExtras uses this group tag to tell option containers from title TextViews and
			// to read requerido.
			options.setTag(group);
			for (int j = 0; items != null && j < items.length(); j++) {
				JSONObject item = items.optJSONObject(j);
				CompoundButton option = options instanceof RadioGroup ? new RadioButton(this) : new CheckBox(this);
				option.setId(View.generateViewId());
				// The price suffix appears only for a positive price; a price of 0 shows just the
				// name.
				String price = item.optDouble("precio", 0) > 0 ? " (+" + Util.doubleToMoneyString(item.optDouble("precio"), currency) + ")" : "";
				option.setText(item.optString("nombre") + price);
				// The item JSON kept as the tag is what chosenExtras reads back when the option is
				// checked.
				option.setTag(item);
				options.addView(option);
			}
			groups.addView(options);
		}
		extrasQuantity = 1;
		((TextView) findViewById(R.id.lab_extras_quantity)).setText("1");
		flipper.setDisplayedChild(PAGE_EXTRAS);
	}

	/** The chosen extras, or null when a required group has no choice. */
	private JSONArray chosenExtras() throws JSONException {
		JSONArray chosen = new JSONArray();
		LinearLayout groups = (LinearLayout) findViewById(R.id.layout_extras_groups);
		for (int i = 0; i < groups.getChildCount(); i++) {
			// Title TextViews carry no JSONObject tag, so they are skipped.
			if (!(groups.getChildAt(i).getTag() instanceof JSONObject)) {
				continue;
			}
			ViewGroup options = (ViewGroup) groups.getChildAt(i);
			// before marks where this group's picks start, so a required group with no pick can be
			// detected.
			int before = chosen.length();
			for (int j = 0; j < options.getChildCount(); j++) {
				CompoundButton option = (CompoundButton) options.getChildAt(j);
				if (option.isChecked()) {
					JSONObject item = (JSONObject) option.getTag();
					// Only the name and the price of each pick are kept.
					chosen.put(new JSONObject().put("nombre", item.optString("nombre")).put("precio", item.optDouble("precio", 0)));
				}
			}
			if (chosen.length() == before && ((JSONObject) options.getTag()).optInt("requerido") == 1) {
				return null;
			}
		}
		return chosen;
	}

	private void addCurrentProductToCart() {
		try {
			// A null result stops the add and keeps the user on the extras page.
			JSONArray extras = chosenExtras();
			if (extras == null) {
				Toast.makeText(this, R.string.msg_choose_extra, Toast.LENGTH_SHORT).show();
				return;
			}
			// The unit price is the product's price after the discount plus every extra at full
			// price; for example, precio 20 with a 10% discount and extras of 2 and 3 gives 18 + 5
			// = 23.
			double unit = unitPrice(currentProduct);
			StringBuilder readable = new StringBuilder();
			for (int i = 0; i < extras.length(); i++) {
				unit += extras.getJSONObject(i).getDouble("precio");
				// The extra names are joined with <br/>, and onCartChanged's removal skips units
				// whose joined text is not empty.
				readable.append(i == 0 ? "" : "<br/>").append(extras.getJSONObject(i).getString("nombre"));
			}
			// Each unit is checked before it is appended: with restringir 3, 2 units in the cart
			// and a quantity of 4, one unit is added, then the dialog shows and the loop stops.
			for (int n = 0; n < extrasQuantity; n++) {
				if (!checkMaxProductInOrder(currentProduct, true)) {
					showMaxReached(currentProduct);
					break;
				}
				// Each unit is a fresh copy made through serialization, so no two cart entries
				// share one object.
				JSONObject item = new JSONObject(currentProduct.toString());
				item.remove("extras");
				item.put("total", unit).put("total_money", Util.doubleToMoneyString(unit, currency))
						.put("readable_extras", readable.toString())
						.put("details", new JSONArray().put(new JSONObject().put("extras", new JSONArray(extras.toString()))));
				// A product without a row position is marked GROUP MAX_VALUE and leaves the menu
				// counts alone; otherwise its row's count is increased.
				if (!item.has("GROUP")) {
					item.put("GROUP", Integer.MAX_VALUE);
				} else if (item.getInt("GROUP") != Integer.MAX_VALUE && menuListAdapter != null) {
					menuListAdapter.addQuantity(item.getInt("GROUP"), item.getInt("CHILD"));
				}
				cart.add(item);
			}
			if (menuListAdapter != null) {
				menuListAdapter.notifyDataSetChanged();
			}
			updateCartBar();
			// Returns to the page the extras page was opened from.
			flipper.setDisplayedChild(ORIGIN == 1 ? PAGE_SUBCATEGORY : PAGE_MENU);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showMaxReached(JSONObject product) {
		MaxProductReachDialog dialog = new MaxProductReachDialog();
		Bundle args = new Bundle();
		args.putString("restringir", product.optString("restringir"));
		dialog.setArguments(args);
		dialog.show(getSupportFragmentManager(), "maxReach");
	}

	/** The product's price, less the restaurant's discount where its category has one. */
	private double unitPrice(JSONObject product) {
		double price = product.optDouble("precio", 0);
		// For example, precio 50 with descuento 20 gives 50 * (1 - 0.2) = 40.
		return product.optBoolean("aplica_descuento") ? price * (1 - restaurant.optDouble("descuento", 0) / 100) : price;
	}

	/** ACTION 1 adds one unit of DATA; ACTION 2 takes one unit of DATA out (DATA "": the bag already did). */
	private void onCartChanged(int action, String data) {
		try {
			if (action == 1 && data != null && !data.isEmpty()) {
				JSONObject item = new JSONObject(data);
				// Units from the broadcast get the discounted price only, with no extras added,
				// and details defaults to an empty array.
				double total = unitPrice(item);
				item.put("total", total).put("total_money", Util.doubleToMoneyString(total, currency));
				if (!item.has("details")) {
					item.put("details", new JSONArray());
				}
				cart.add(item);
			} else if (action == 2 && data != null && !data.isEmpty()) {
				JSONObject product = new JSONObject(data);
				// Searches from the end for the newest unit with that id and empty
				// readable_extras, so units with listed extras are left alone. Nothing is removed
				// when no unit matches.
				for (int i = cart.size() - 1; i >= 0; i--) {
					if (cart.get(i).optString("id").equals(product.optString("id"))
							&& cart.get(i).optString("readable_extras").isEmpty()) {
						cart.remove(i);
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (menuListAdapter != null) {
			menuListAdapter.notifyDataSetChanged();
		}
		updateCartBar();
	}

	private double subtotal() {
		double subtotal = 0;
		for (JSONObject item : cart) {
			// Sums the per-unit totals, which already include any discount and extras.
			subtotal += item.optDouble("total", 0);
		}
		return subtotal;
	}

	private double deliveryFee(double subtotal) {
		// With no restaurant or no rule, the fee is 0. A rule that DomicileCalculator rejects with
		// a runtime exception is logged and also gives 0.
		String rule = restaurant == null ? "" : restaurant.optString("funcion_domicilio");
		try {
			return rule.isEmpty() ? 0 : DomicileCalculator.calcularPrecioDomicilio(subtotal, rule);
		} catch (RuntimeException e) {
			LogDelivery.d("LOG DELIVERY", "delivery rule not applicable: " + rule);
			return 0;
		}
	}

	/**
	 * Redraws the count, the subtotal and the bag line (subtotal, fee and their sum) from cart, so
	 * every cart change must end with this call.
	 */
	private void updateCartBar() {
		double subtotal = subtotal();
		double delivery = deliveryFee(subtotal);
		((TextView) findViewById(R.id.text_cart_count)).setText(String.valueOf(cart.size()));
		((TextView) findViewById(R.id.text_cart_total)).setText(Util.doubleToMoneyString(subtotal, currency));
		((TextView) findViewById(R.id.lab_bag_total)).setText(Html.fromHtml(getString(R.string.text_bag_total,
				Util.doubleToMoneyString(subtotal, currency), Util.doubleToMoneyString(delivery, currency),
				Util.doubleToMoneyString(subtotal + delivery, currency))));
		bagAdapter.notifyDataSetChanged();
	}

	private void goToCheckout() {
		double subtotal = subtotal();
		// An empty cart is refused before the minimum-order check.
		if (cart.isEmpty()) {
			Toast.makeText(this, R.string.msg_empty_cart, Toast.LENGTH_SHORT).show();
			return;
		}
		// The minimum is checked against the subtotal without the delivery fee; for example, a
		// subtotal of 25 against a minimum of 30 is refused.
		if (subtotal < restaurant.optDouble("pedido_minimo", 0)) {
			Toast.makeText(this, getString(R.string.msg_min_order,
					Util.doubleToMoneyString(restaurant.optDouble("pedido_minimo"), currency)), Toast.LENGTH_LONG).show();
			return;
		}
		double delivery = deliveryFee(subtotal);
		JSONArray items = new JSONArray();
		for (JSONObject item : cart) {
			items.put(item);
		}
		// IS_GUEST defaults to true, so the guest checkout opens when nothing is stored.
		Intent checkout = new Intent(this, preferences.getBoolean("IS_GUEST", true)
				? CheckoutGuestActivity.class : CheckoutRegisterActivity.class);
		checkout.putExtra("takeout", false);
		// The restaurant id is sent under both key spellings.
		checkout.putExtra("id_establecimiento", restaurant.optString("id"));
		checkout.putExtra("establecimiento_id", restaurant.optString("id"));
		checkout.putExtra("metodos_de_pago", restaurant.optString("metodos_de_pago"));
		checkout.putExtra("total", subtotal + delivery);
		checkout.putExtra("subtotal", subtotal);
		checkout.putExtra("domicilio", delivery);
		checkout.putExtra("nombre_establecimiento", restaurant.optString("nombre"));
		checkout.putExtra("ITEMS", items.toString());
		checkout.putExtra("ITEMS_COUNT", cart.size());
		checkout.putExtra("categorias", restaurant.optString("categorias"));
		checkout.putExtra("address", getIntent().getStringExtra("address"));
		checkout.putExtra("funcion_domicilio", restaurant.optString("funcion_domicilio"));
		// The request code 14 is what onActivityResult matches.
		startActivityForResult(checkout, 14);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.but_view_cart:
				flipper.setDisplayedChild(PAGE_BAG);
				break;
			case R.id.but_checkout:
				goToCheckout();
				break;
			case R.id.but_add_to_cart:
				addCurrentProductToCart();
				break;
			case R.id.but_extras_plus:
			case R.id.but_extras_minus:
				// Minus at a quantity of 1 leaves it at 1, because of the clamp.
				extrasQuantity = Math.max(1, extrasQuantity + (v.getId() == R.id.but_extras_plus ? 1 : -1));
				((TextView) findViewById(R.id.lab_extras_quantity)).setText(String.valueOf(extrasQuantity));
				break;
			case R.id.text_comments:
				flipper.setDisplayedChild(PAGE_COMMENTS);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		if (flipper.getDisplayedChild() != PAGE_MENU) {
			// From any page but the menu, back goes to the menu, except the extras page opened
			// from a subcategory, which returns to that subcategory.
			flipper.setDisplayedChild(flipper.getDisplayedChild() == PAGE_EXTRAS && ORIGIN == 1 ? PAGE_SUBCATEGORY : PAGE_MENU);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up arrow behaves like back and is consumed here.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The checkout's outcome (order placed, or redirected: 17 the list, 18 another branch)
		// goes back to the list.
		if (requestCode == 14 && (resultCode == RESULT_OK || resultCode == 17 || resultCode == 18)) {
			// Passes the checkout's result code and data on to this screen's caller and closes.
			setResult(resultCode, data);
			finish();
		}
	}
}
