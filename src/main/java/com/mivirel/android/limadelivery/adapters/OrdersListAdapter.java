/*
 * Binds a JSON array of orders to list rows, one row per element, using currency settings read
 * once from the "settings" preferences in the constructor. getView inflates a row or reuses a
 * recycled one, with child views cached in a ViewHolder tag. It colours the status by value, shows
 * a card-brand icon or falls back to the brand text, and alternates row backgrounds by parity.
 * getItem shifts the index back by one when there is a header; getView and getCount do not.
 */
package com.mivirel.android.limadelivery.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.ui.MultisActivity;
import com.mivirel.android.limadelivery.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersListAdapter extends BaseAdapter {

	private JSONArray orders;
	private LayoutInflater mLayoutInflater;
	private boolean hasHeader;
	private MultisActivity parentActivity;
	private SharedPreferences prefs;
	/**
	 * Currency settings handed to Util.doubleToMoneyString for every total; an empty object when
	 * the config could not be read.
	 */
	private JSONObject objectCurrency;

	public OrdersListAdapter(JSONArray orders, LayoutInflater inflater, boolean hasHeader, MultisActivity parentActivity){
		this.orders = orders;
		this.mLayoutInflater = inflater;
		this.hasHeader = hasHeader;
		this.parentActivity = parentActivity;
		this.prefs = this.parentActivity.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Unparseable config or an absent Currency key leaves an empty currency object instead of
		// failing construction.
		try{
			objectCurrency = new JSONObject(prefs.getString("JSON_INIT_CONFIG_CITY", "")).getJSONObject("Currency");
		}catch (JSONException e){
			objectCurrency = new JSONObject();
			e.printStackTrace();
		}
	}

	public JSONArray getArrayOrders(){
		return this.orders;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must do so for the list to redraw.
	 */
	public void setArrayOrders(JSONArray array){
		orders = array;
	}

	public JSONArray getOrders() {
		return orders;
	}

	@Override
	public int getCount() {
		return orders.length();
	}

	@Override
	public JSONObject getItem(int index) {

		JSONObject restaurant;
		try {
			// With a header, list positions run one ahead of the array: position 1 reads element
			// 0. A failed lookup yields an empty object instead of throwing.
			if(this.hasHeader)
				restaurant = orders.getJSONObject(index-1);
			else
				restaurant = orders.getJSONObject(index);
		} catch (JSONException e) {
			restaurant = new JSONObject();
			e.printStackTrace();
		}
		return restaurant;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.orders_row, null);
			holder = new ViewHolder();
			holder.container = (LinearLayout)convertView.findViewById(R.id.layout_order_row);
			holder.container2 = (LinearLayout)convertView.findViewById(R.id.ln_list_orders);
			holder.date = (TextView)convertView.findViewById(R.id.lab_order_date);
			holder.card = (ImageView)convertView.findViewById(R.id.lab_order_card);
			holder.cardText = (TextView)convertView.findViewById(R.id.lab_order_card_text);
			holder.total = (TextView)convertView.findViewById(R.id.lab_order_total);
			holder.state = (TextView)convertView.findViewById(R.id.lab_order_state);
			holder.data = new JSONObject();

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Indexes the array by position directly, without the header offset used by getItem.
		try{
			String state = orders.getJSONObject(position).optString("estado");
			if(state.compareToIgnoreCase("PAGADO") == 0)
				holder.state.setTextColor(parentActivity.getResources().getColor(R.color.green));
			else if(state.compareToIgnoreCase("NEGADO") == 0)
				holder.state.setTextColor(parentActivity.getResources().getColor(R.color.red));
			else
				holder.state.setTextColor(parentActivity.getResources().getColor(R.color.light_blue_2));

			int imageIcon = R.drawable.tarjeta_icon;
			String image = orders.getJSONObject(position).optString("marca");
			// Both views are reset on every bind because a recycled row may still be showing the
			// text form.
			holder.cardText.setVisibility(View.GONE);
			holder.card.setVisibility(View.VISIBLE);

			// Brand matching ignores case, so "visa" picks the Visa icon; any other value hides
			// the icon and shows the raw brand text instead.
			if(image.compareToIgnoreCase("VISA") == 0)
				imageIcon = R.drawable.visa;
			else if(image.compareToIgnoreCase("MASTERCARD") == 0)
				imageIcon = R.drawable.mastercard;
			else if(image.compareToIgnoreCase("DINERS") == 0)
				imageIcon = R.drawable.diners;
			else if(image.compareToIgnoreCase("AMEX") == 0)
				imageIcon = R.drawable.american;
			else{
				holder.card.setVisibility(View.GONE);
				holder.cardText.setVisibility(View.VISIBLE);
			}

			holder.date.setText(orders.getJSONObject(position).optString("creado"));
			holder.cardText.setText(image);
			holder.card.setImageResource(imageIcon);
			holder.total.setText(Util.doubleToMoneyString(orders.getJSONObject(position).optString("total"),objectCurrency));


			holder.state.setText(state);
			holder.data = orders.getJSONObject(position);
			// Colour 0 is fully transparent, so the outer container's stripe shows through.
			holder.container2.setBackgroundColor(0);
			// Integer division makes mod*2 equal position only for even rows: position 3 gives mod
			// 1 and 2 != 3, so light gray; position 4 gives 4, so white.
			int mod = position/2;
			if(position != (mod*2))
				holder.container.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.light_gray));
			else
				holder.container.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.white));

		}catch (Exception e){
			// Any failure leaves the row partly bound, possibly with values from its previous use,
			// and it is still returned.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Per-row cache stored as the row's tag; data keeps the order JSON last bound to the row.
	 */
	class ViewHolder {
		public LinearLayout container;
		public LinearLayout container2;
		public TextView date;
		public ImageView card;
		public TextView cardText;
		public TextView total;
		public TextView state;
		public JSONObject data;
	}
}
