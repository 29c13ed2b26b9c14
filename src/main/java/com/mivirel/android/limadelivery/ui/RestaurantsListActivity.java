/*
 * Lists the restaurants that deliver to the "gps" point, or with ONLY_PROMOTIONS only the
 * promotions, and opens the menu of a tapped row. load starts the restaurant request (skipped for
 * promotions) and the promotions request together, and onResultTask sends each reply by service
 * name to onResultRestaurants or onResultPromos. The filter box's onTextChanged rebuilds the
 * adapter's rows from restaurants or express, chosen by showingExpress, which showRestaurants
 * flips when a supercategory tab is picked. Menu and premium screens are started for a result
 * under request codes 13 and 12, and onActivityResult answers by reopening a menu, reloading,
 * switching tab or closing.
 */
package com.mivirel.android.limadelivery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivirel.android.limadelivery.ClickDeliveryAplication;
import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.adapters.AdvertPageAdapter;
import com.mivirel.android.limadelivery.adapters.PromosListAdapter;
import com.mivirel.android.limadelivery.adapters.RestaurantListAdapter;
import com.mivirel.android.limadelivery.task.GetPromosTask;
import com.mivirel.android.limadelivery.task.WebServiceTask;
import com.mivirel.android.limadelivery.util.AppStatus;
import com.mivirel.android.limadelivery.util.EnumScreens;
import com.mivirel.android.limadelivery.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The restaurants that deliver to a point ("gps"), filtered by name as the user types, with the
 * promotions banner and the supercategory bar: restaurants, express products, premium. With
 * ONLY_PROMOTIONS it lists the promotions instead.
 */
public class RestaurantsListActivity extends MultisActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextWatcher {

	/**
	 * Delivery point shared by load and every menu Intent; set once in onCreate from the intent,
	 * or from the stored "gps" when the intent has none or an empty one.
	 */
	private String gps;
	private String address;
	private ListView list;
	private View header;
	private RestaurantListAdapter restaurantsAdapter;
	/**
	 * The three row sets start empty and are replaced by the restaurant reply; onTextChanged
	 * filters restaurants or express, and premium goes whole to PremiumActivity.
	 */
	private JSONArray restaurants = new JSONArray();
	private JSONArray express = new JSONArray();
	private JSONArray premium = new JSONArray();
	/**
	 * True while the express tab is shown; it picks the filter's source array and makes
	 * goToRestaurantFromCLickItem read rows as express products.
	 */
	private boolean showingExpress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restaurants_list);
		ClickDeliveryAplication.screenBreadCrumb += "[" + EnumScreens.restaurant_list.getScreenName() + "]";
		Util.gtmScreenViews(this, getIntent().getBooleanExtra("ONLY_PROMOTIONS", false)
				? EnumScreens.promotion_list : EnumScreens.restaurant_list);
		gps = getIntent().getStringExtra("gps");
		if (gps == null || gps.isEmpty()) {
			gps = preferences.getString("gps", "");
		}
		address = getIntent().getStringExtra("address");
		list = (ListView) findViewById(R.id.list_restaurants);
		header = getLayoutInflater().inflate(R.layout.header_restaurants_list, null);
		((EditText) header.findViewById(R.id.filter_edit_text)).addTextChangedListener(this);
		// Added as a non-selectable header, the filter box and promotions pager take list position
		// 0, so every row's position is one more than its adapter index.
		list.addHeaderView(header, null, false);
		list.setOnItemClickListener(this);
		supercategBar = getLayoutInflater().inflate(R.layout.view_supercateg_bar, null);
		supercategBar.findViewById(R.id.text_supercateg1).setOnClickListener(this);
		// Hidden until a restaurant reply carries supercategorias.
		supercategBar.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layout_container_supercateg)).addView(supercategBar);
		load();
	}

	/**
	 * Without network only a toast is shown and nothing is requested, so the progress dialog never
	 * opens. Otherwise both requests share the one progress dialog.
	 */
	private void load() {
		if (!AppStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.msg_network_need, Toast.LENGTH_LONG).show();
			return;
		}
		mProgressDialog.show();
		String city = preferences.getString("CITY_ID", "");
		if (getIntent().getBooleanExtra("ONLY_PROMOTIONS", false)) {
			header.findViewById(R.id.filter_edit_text).setVisibility(View.GONE);
		} else {
			new WebServiceTask(this, "get_establecimientos", "gps", "ciudad_id").execute(gps, city);
		}
		// The promotions request always runs; the user id falls back to "0" when none is stored.
		new GetPromosTask(this, preferences).execute(preferences.getString("User", "0"), gps, city);
	}

	@Override
	public void onResultTask(Object result, String service, int code) {
		// Both replies land here; the first to arrive dismisses the shared dialog, and the
		// isShowing check keeps the second from dismissing it again.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if ("get_establecimientos".equals(service)) {
			onResultRestaurants((JSONObject) result, code);
		} else if ("OPERATION_GET_PROMOS_BY_GPS".equals(service)) {
			onResultPromos((JSONArray) result, code);
		}
	}

	/**
	 * Code 1 with a data object fills the lists; code 2 shows the no-restaurants message, and any
	 * other code or a missing data object shows the loading error, leaving any earlier adapter in
	 * place.
	 */
	private void onResultRestaurants(JSONObject result, int code) {
		JSONObject data = result.optJSONObject("data");
		if (code != 1 || data == null) {
			showEmpty(code == 2 ? R.string.msg_no_restaurants : R.string.msg_error_loading_delivery);
			return;
		}
		restaurants = data.optJSONArray("establecimientos");
		express = data.optJSONArray("express");
		premium = data.optJSONArray("premium");
		JSONObject supercategories = data.optJSONObject("supercategorias");
		if (supercategories != null) {
			expressActivate = supercategories.optJSONObject("express");
			premiumActivate = supercategories.optJSONObject("premium");
			// expressActivate and premiumActivate are set before validateSuperCategBar runs, and
			// the bar's visibility is read from activateSuperCateg after it; the restaurants tab
			// starts selected.
			validateSuperCategBar(this);
			supercategBar.setVisibility(activateSuperCateg ? View.VISIBLE : View.GONE);
			supercategBar.findViewById(R.id.text_supercateg1).setSelected(true);
		}
		// The adapter exists only from here on; before it, onTextChanged returns at once. A fresh
		// adapter starts on the full restaurants array, not on the box's current text.
		restaurantsAdapter = new RestaurantListAdapter(this, restaurants, getLayoutInflater(), preferences);
		list.setAdapter(restaurantsAdapter);
		findViewById(R.id.text_empty_list).setVisibility(restaurants.length() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * With ONLY_PROMOTIONS the promotions replace the list: the header is removed so positions
	 * match the promotions adapter's indices, and that adapter becomes the click listener in place
	 * of this activity. Otherwise a code 1 reply fills the banner pager in the header and shows
	 * it; other codes leave the banner as the layout has it.
	 */
	private void onResultPromos(JSONArray promos, int code) {
		if (getIntent().getBooleanExtra("ONLY_PROMOTIONS", false)) {
			if (code != 1) {
				showEmpty(R.string.msg_no_promotions);
				return;
			}
			PromosListAdapter promosAdapter = new PromosListAdapter(promos, getLayoutInflater(), false, this);
			list.setAdapter(promosAdapter);
			list.setOnItemClickListener(null);
			list.removeHeaderView(header);
			list.setOnItemClickListener(promosAdapter);
		} else if (code == 1) {
			ViewPager pager = (ViewPager) header.findViewById(R.id.pager_promos);
			AdvertPageAdapter pagerAdapter = new AdvertPageAdapter(getSupportFragmentManager());
			pagerAdapter.intializeAdapter(promos, getResources().getDisplayMetrics().widthPixels);
			pager.setAdapter(pagerAdapter);
			pager.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the message in the empty-list text; the list's adapter is left as it is.
	 */
	private void showEmpty(int message) {
		TextView empty = (TextView) findViewById(R.id.text_empty_list);
		empty.setText(message);
		empty.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		goToRestaurantFromCLickItem(position, showingExpress);
	}

	/**
	 * The row at this list position (the header counts as one): an open restaurant's menu, or the
	 * menu of an express product's restaurant with that product.
	 */
	public void goToRestaurantFromCLickItem(int positionWithHeader, boolean isExpress) {
		// The network check comes first, so a tap while offline only shows a toast.
		if (!AppStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.msg_network_need, Toast.LENGTH_SHORT).show();
			return;
		}
		// Subtracts 1 for the header: a tap at position 3 reads adapter item 2.
		JSONObject item = restaurantsAdapter.getItem(positionWithHeader - 1);
		// Express products skip the open check; a restaurant row opens only when "estado" is 1,
		// and a missing "estado" reads as -1, so it counts as closed.
		if (!isExpress && item.optInt("estado", -1) != 1) {
			Util.showAlert(this, R.string.tittle_restaurant_closed, R.string.msg_restaurant_closed);
			return;
		}
		Intent menu = new Intent(this, MenuRestaurantActivity.class);
		// An express row names its restaurant under "establecimiento_id" and goes whole as
		// product_express; a restaurant row uses its own "id".
		if (isExpress) {
			menu.putExtra("restaurant_id", item.optString("establecimiento_id"));
			menu.putExtra("product_express", item.toString());
		} else {
			menu.putExtra("restaurant_id", item.optString("id"));
		}
		menu.putExtra("destacado", item.optString("destacado", "0"));
		menu.putExtra("gps", gps);
		menu.putExtra("address", address);
		menu.putExtra("FROM_PROMO", false);
		// Request code 13 lets onActivityResult handle the menu's answers.
		startActivityForResult(menu, 13);
	}

	private void showRestaurants(boolean expressRows) {
		// Switches tab by setting showingExpress and rerunning the filter on the box's current
		// text, so the typed filter carries over to the other tab; then only the chosen tab is
		// marked selected.
		showingExpress = expressRows;
		// The tab's list, filtered by what the box reads.
		onTextChanged(((EditText) header.findViewById(R.id.filter_edit_text)).getText(), 0, 0, 0);
		supercategBar.findViewById(R.id.text_supercateg1).setSelected(!expressRows);
		supercategBar.findViewById(R.id.text_supercateg2).setSelected(expressRows);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.text_supercateg1:
				showRestaurants(false);
				break;
			case R.id.text_supercateg2:
				showRestaurants(true);
				break;
			case R.id.text_supercateg4:
				// Premium opens its own screen with the premium array and the two activation
				// objects as JSON strings, null when absent, under request code 12.
				Intent intent = new Intent(this, PremiumActivity.class);
				intent.putExtra("KEY_SUPERCATEG_PREMIUM_DATA", premium.toString());
				intent.putExtra("KEY_LOAD_SUPERCATEG_BAR", true);
				intent.putExtra("KEY_SUPERCATEG_EXPRESS_ACTIVE", expressActivate == null ? null : expressActivate.toString());
				intent.putExtra("KEY_SUPERCATEG_PREMIUM_ACTIVE", premiumActivate == null ? null : premiumActivate.toString());
				intent.putExtra("address", address);
				startActivityForResult(intent, 12);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 12 is PremiumActivity's answer; 13 is any menu's.
		if (requestCode == 12) {
			// The premium screen's tabs come back as their view ids.
			if (resultCode == R.id.text_supercateg1 || resultCode == R.id.text_supercateg2) {
				showRestaurants(resultCode == R.id.text_supercateg2);
			}
		} else if (requestCode == 13 && resultCode == 18 && data != null) {
			// The checkout moved the order to another branch: its menu for the same point.
			Intent menu = new Intent(this, MenuRestaurantActivity.class);
			// The returned extras become the new menu's extras as they are, and it is started
			// again under 13 so its own answers come back here.
			menu.putExtras(data);
			startActivityForResult(menu, 13);
		} else if (requestCode == 13 && resultCode == 17) {
			// Result 17 reloads both lists; 17 and 18 equal AddressChangedDeliveryDialog's
			// TYPE_REDIRECT_LIST and TYPE_REDIRECT_RESTAURANT.
			load();
		} else if (requestCode == 13 && resultCode == RESULT_OK) {
			// RESULT_OK is passed up to this screen's own caller and the list closes.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow closes the screen; the call still goes on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// No adapter yet means no restaurant reply has arrived, or it failed, so there is nothing
		// to filter.
		if (restaurantsAdapter == null) {
			return;
		}
		// Case-insensitive substring match on "nombre", lowered with Locale.ROOT on both sides so
		// the result does not depend on the device language: typing "Rom" keeps "Pizza Roma"
		// because "pizza roma" contains "rom".
		String text = s.toString().toLowerCase(Locale.ROOT);
		JSONArray base = showingExpress ? express : restaurants;
		JSONArray filtered = new JSONArray();
		for (int i = 0; i < base.length(); i++) {
			// Entries that are not objects are skipped.
			JSONObject r = base.optJSONObject(i);
			if (r != null && r.optString("nombre").toLowerCase(Locale.ROOT).contains(text)) {
				filtered.put(r);
			}
		}
		// The adapter stays the same object; only its rows are swapped and the ListView redrawn.
		restaurantsAdapter.setRestaurants(filtered);
		restaurantsAdapter.notifyDataSetChanged();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
