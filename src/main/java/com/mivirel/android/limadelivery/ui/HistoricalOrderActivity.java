/*
 * Parses a JSON array of past orders from the launching intent into a list, and hands the tapped
 * row on to OrderDetailActivity as its "order" extra. The adapter field is set once in onCreate
 * and read back in onItemClick, so each clicked position maps to a row built from that same array.
 */
package com.mivirel.android.limadelivery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivirel.android.limadelivery.ClickDeliveryAplication;
import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.adapters.HistoricalOrderListAdapter;
import com.mivirel.android.limadelivery.util.EnumScreens;
import com.mivirel.android.limadelivery.util.Util;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The user's recent orders (extra "historical"); a tap opens the order's detail.
 */
public class HistoricalOrderActivity extends MultisActivity implements AdapterView.OnItemClickListener {

	private HistoricalOrderListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historical_order);
		ClickDeliveryAplication.screenBreadCrumb += "[" + EnumScreens.historical_order.getScreenName() + "]";
		Util.gtmScreenViews(this, EnumScreens.historical_order);
		JSONArray orders;
		// A missing extra (null) or malformed text falls back to an empty array, so the screen
		// shows its empty label rather than failing.
		try {
			orders = new JSONArray(getIntent().getStringExtra("historical"));
		} catch (JSONException | NullPointerException e) {
			orders = new JSONArray();
		}
		adapter = new HistoricalOrderListAdapter(this, orders, getLayoutInflater(), preferences);
		ListView list = (ListView) findViewById(R.id.list_historical);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// The empty label is visible only when nothing was parsed; for example "[]" or an
		// unreadable extra gives length 0 and shows it.
		findViewById(R.id.text_empty_list).setVisibility(orders.length() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent detail = new Intent(this, OrderDetailActivity.class);
		// The row's item goes to the detail screen as its toString text, since an Intent carries
		// strings rather than the JSON object.
		detail.putExtra("order", adapter.getItem(position).toString());
		startActivity(detail);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the screen, but the call still falls through to the superclass,
		// whose return value is used.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
