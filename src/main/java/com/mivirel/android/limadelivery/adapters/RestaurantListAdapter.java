/*
 * Binds a JSON array of restaurants to list rows, each inflated from one layout that holds three
 * alternative sections: a standard restaurant card, a menu-express product card and a premium
 * card. getView picks the section. The premium layout type set through setLayoutType wins, then
 * the item's product_express flag, and otherwise the standard card is used. Each loader shows its
 * own section and hides the other two, so a recycled row never keeps a stale section. Prices are
 * formatted with the Currency object from the city config, and the express and premium buttons
 * call back into the hosting activity, which must be of the matching type.
 */
package com.mivirel.android.limadelivery.adapters;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.ui.MultisActivity;
import com.mivirel.android.limadelivery.ui.PremiumActivity;
import com.mivirel.android.limadelivery.ui.RestaurantsListActivity;
import com.mivirel.android.limadelivery.util.LogDelivery;
import com.mivirel.android.limadelivery.util.RoundedTransformation;
import com.mivirel.android.limadelivery.util.Util;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantListAdapter extends BaseAdapter{

	/**
	 * Replaced through setRestaurants, which also redraws the list.
	 */
	private JSONArray restaurants;
	private LayoutInflater mLayoutInflater;
	/**
	 * Built once and shared by all rows: transformationPremium rounds banners and product images,
	 * the other two round premium and standard logos.
	 */
	private RoundedTransformation transformationPremium;
	private RoundedTransformation transformationLogoPremium;
	private RoundedTransformation transformationLogoRestaurant;
	private MultisActivity parentActivity;
	/**
	 * Empty by default, so rows use the per-item choice until setLayoutType supplies the premium
	 * key.
	 */
	private String layoutType = "";
	private JSONObject objectCurrency;


	/**
	 * prefs supplies the city config; the currency object falls back to empty if the config cannot
	 * be parsed or has no Currency key.
	 */
	public RestaurantListAdapter(MultisActivity parentAc, JSONArray restaurants, LayoutInflater inflater, SharedPreferences prefs){
		
		this.parentActivity = parentAc;
		this.restaurants = restaurants;
		this.mLayoutInflater = inflater;
		this.transformationPremium = new RoundedTransformation(12, 0, true, true, false, false);
		this.transformationLogoPremium = new RoundedTransformation(16,0);
		this.transformationLogoRestaurant = new RoundedTransformation(5, 0);

		try{
			objectCurrency = new JSONObject(prefs.getString("JSON_INIT_CONFIG_CITY", "")).getJSONObject("Currency");
		}catch (JSONException e){
			objectCurrency = new JSONObject();
			e.printStackTrace();
		}
	}

	public JSONArray getRestaurants() {
		return restaurants;
	}

	/**
	 * Swaps in the new data and notifies the list so visible rows are rebound.
	 */
	public void setRestaurants (JSONArray restlist){
		this.restaurants = restlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return restaurants.length();
	}

	@Override
	public JSONObject getItem(int position) {

		JSONObject restaurant;
		try {
			restaurant = restaurants.getJSONObject(position);
		} catch (JSONException e) {
			restaurant = new JSONObject();
			e.printStackTrace();
		}
		return restaurant;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Looks up the children of all three sections once, so any section can later be shown on the
	 * same recycled view, and stores the holder as the view's tag.
	 */
	private void loadHolder(View convertView, final ViewHolder holder){
		holder.logo = (ImageView)convertView.findViewById(R.id.img_restaurant_logo);
		holder.name = (TextView)convertView.findViewById(R.id.lab_restaurant_name);
		holder.category = (TextView)convertView.findViewById(R.id.lab_restaurant_category);
		holder.minimun = (TextView)convertView.findViewById(R.id.lab_restaurant_min_order);
		holder.flag_play_online = (TextView)convertView.findViewById(R.id.txt_pay_online_flag);
		holder.status = (TextView)convertView.findViewById(R.id.lab_restaurant_status);
		holder.rating = (RatingBar)convertView.findViewById(R.id.restaurant_rating);
		holder.textDiscount = (TextView) convertView.findViewById(R.id.text_percentage_discount_row);
		holder.rlMain = (RelativeLayout) convertView.findViewById(R.id.rl_restaurant_row);
		holder.discount = (RelativeLayout) convertView.findViewById(R.id.discount_layout_row);
		holder.layoutMenuExpress = (LinearLayout)convertView.findViewById(R.id.layout_menu_express);
		holder.layoutRestaurant = (RelativeLayout)convertView.findViewById(R.id.rl_restaurant_row);
		holder.imageExpress = (ImageView)convertView.findViewById(R.id.img_menu_express);
		holder.layoutButtonAdd = (LinearLayout)convertView.findViewById(R.id.layout_button_express);
		holder.textRestaurant = (TextView)convertView.findViewById(R.id.text_restaurant_name);
		holder.textDescription = (TextView)convertView.findViewById(R.id.text_product_desc);
		holder.priceProduct = (TextView)convertView.findViewById(R.id.text_price);
		// Gives the name a small white shadow offset one pixel downward.
		holder.name.setShadowLayer(1.0f, 0, 1.0f, Color.WHITE);
		holder.layoutPremium = (RelativeLayout)convertView.findViewById(R.id.layout_premium);
		holder.logoPremium = (ImageView)convertView.findViewById(R.id.img_logo_restaurant_premium);
		holder.namePremium = (TextView)convertView.findViewById(R.id.text_restaurant_express);
		holder.categoryPremium = (TextView)convertView.findViewById(R.id.text_category_premium);
		holder.ratingPremium = (RatingBar)convertView.findViewById(R.id.restaurant_rating_premium);
		holder.statusPremium = (TextView)convertView.findViewById(R.id.text_open_close_premium);
		holder.imgPremium = (ImageView)convertView.findViewById(R.id.img_premium);
		holder.layoutButtonPremium = (LinearLayout)convertView.findViewById(R.id.layout_go_premium);
		convertView.setTag(holder);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.restaurant_row, null);
			loadHolder(convertView, holder);
		}else
			holder = (ViewHolder) convertView.getTag();
		try {

			JSONObject jsonObj = restaurants.getJSONObject(position);

				// The layout-type check ignores case and overrides each item's own flags for every
				// row.
				if (layoutType.equalsIgnoreCase("KEY_SUPERCATEG_PREMIUM_LAYOUT")) {
					loadUIPremium(jsonObj, holder, parent, position);
				}else if (jsonObj.optBoolean("product_express")){
					loadUIMenuExpress(jsonObj, holder, parent, position);
				}
				else{
					loadUIRestaurant(jsonObj, holder, parent);
				}

		} catch (JSONException e) {
			// A missing required field aborts binding midway; the row is returned with whatever
			// state it had.
			e.printStackTrace();
		}

		return convertView;
	}

	private void loadUIPremium(JSONObject jsonObj, ViewHolder holder, ViewGroup parent, int position) throws JSONException {

		// Passed to the activity one higher than the row index, so row 0 sends 1.
		final int positionPremium = position + 1;

		holder.layoutRestaurant.setVisibility(View.GONE);
		holder.layoutMenuExpress.setVisibility(View.GONE);
		holder.layoutPremium.setVisibility(View.VISIBLE);
		holder.namePremium.setText(jsonObj.getString("nombre"));
		holder.categoryPremium.setText(jsonObj.getString("categorias"));
		// getInt truncates a fractional rating, so 4.5 shows as 4 stars.
		holder.ratingPremium.setRating(jsonObj.getInt("rating"));

		// A destacado equal to 1 selects the outstanding background; an absent value counts as 0.
		if(jsonObj.optInt("destacado", 0) == 1){
			holder.layoutPremium.setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.menu_premium_patch_outstanding));
		}else{
			holder.layoutPremium.setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.menu_premium_patch));
		}

		// Hidden on premium cards; the text and colour below are still updated.
		holder.statusPremium.setVisibility(View.GONE);

		// estado 0 means closed and 1 means open; any other value leaves the label as the row's
		// earlier use left it.
		if (jsonObj.getInt("estado") == 0){
			holder.statusPremium.setText("CERRADO");
			holder.statusPremium.setTextColor(holder.statusPremium.getContext().getResources().getColor(R.color.dark_gray));
		}
		if (jsonObj.getInt("estado") == 1){
			holder.statusPremium.setText("ABIERTO");
			holder.statusPremium.setTextColor(holder.statusPremium.getContext().getResources().getColor(R.color.green_open));
		}

		Picasso.with(parentActivity)
				.load(jsonObj.getString("logo_path"))
				.placeholder(R.drawable.placeholder2)
				.error(R.drawable.placeholder2)
				.transform(transformationLogoPremium)
				.into(holder.logoPremium);

		Picasso.with(parentActivity).load(jsonObj.getString("banner_path")).transform(transformationPremium)
				.placeholder(R.drawable.express_placeholder)
				.error(R.drawable.express_placeholder)
				.into(holder.imgPremium);

		// A new listener is attached on each bind so it captures this row's position; the cast
		// requires the host to be a PremiumActivity.
		holder.layoutButtonPremium.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				((PremiumActivity)parentActivity).goToPremiumRestaurant(positionPremium);
			}
		});
	}

	private void loadUIMenuExpress(JSONObject jsonObj, ViewHolder holder, ViewGroup parent, int position) throws JSONException {

		// Same one-higher position as the premium card: row 2 passes 3.
		final int positionExpress = position + 1;

		holder.layoutRestaurant.setVisibility(View.GONE);
		holder.layoutMenuExpress.setVisibility(View.VISIBLE);
		holder.layoutPremium.setVisibility(View.GONE);
		// Reset to the placeholder first, so a recycled row does not show the previous product's
		// image while the new one loads.
		holder.imageExpress.setImageResource(R.drawable.express_placeholder);
		// precio is read as a string and parsed, so "12.5" becomes 12.5 before formatting.
		holder.priceProduct.setText(Util.doubleToMoneyString(Double.parseDouble(jsonObj.getString("precio")),objectCurrency));
		holder.rlMain.setBackgroundColor(parentActivity.getResources().getColor(R.color.white));

		// The click passes the position and true; the cast requires the host to be a
		// RestaurantsListActivity.
		holder.layoutButtonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RestaurantsListActivity)parentActivity).goToRestaurantFromCLickItem(positionExpress, true);
			}
		});
		holder.textRestaurant.setText(jsonObj.getString("establecimiento_nombre"));
		holder.textDescription.setText(jsonObj.getString("nombre"));

		if(holder.imageExpress != null){
			// Errors thrown while requesting the image are logged and the placeholder set above
			// stays.
			try{
				Picasso.with(parentActivity).load(jsonObj.getString("img_url")).transform(transformationPremium)
						.placeholder(R.drawable.express_placeholder)
						.error(R.drawable.express_placeholder)
						.into(holder.imageExpress);
			} catch (Exception e){
				LogDelivery.e("LOG DELIVERY", "error loading image, waiting second try.");
				e.printStackTrace();
			}
		}
	}

	private void loadUIRestaurant(JSONObject jsonObj, ViewHolder holder, ViewGroup parent) throws JSONException {

		holder.layoutRestaurant.setVisibility(View.VISIBLE);
		holder.layoutMenuExpress.setVisibility(View.GONE);
		holder.layoutPremium.setVisibility(View.GONE);

		holder.name.setText(jsonObj.getString("nombre"));
		holder.category.setText(jsonObj.getString("categorias"));

		// Fixed prefix followed by the minimum order formatted with the city currency.
		holder.minimun.setText("Pedido Minimo " +
				Util.doubleToMoneyString(Double.parseDouble(jsonObj.getString("pedido_minimo")),objectCurrency));

		// As on premium cards, the rating is truncated to whole stars.
		holder.rating.setRating(jsonObj.getInt("rating"));
		// destacado is compared as text, so both 1 and "1" match; an absent value defaults to "0".
		if(jsonObj.optString("destacado", "0").matches("1"))
			holder.rlMain.setBackgroundColor(parent.getResources().getColor(R.color.outstanding_background));
		else
			holder.rlMain.setBackgroundColor(parent.getResources().getColor(R.color.bkg_bottom_all));

		// fit() resizes the logo to the ImageView's measured size.
		Picasso.with(parentActivity).load(jsonObj.getString("logo_path"))
				.transform(transformationLogoRestaurant)
				.fit().placeholder(R.drawable.placeholder2)
				.error(R.drawable.placeholder2)
				.into(holder.logo);

		if (jsonObj.getInt("estado") == 0) {
			holder.status.setText("CERRADO");
			holder.status.setTextColor(holder.status.getContext().getResources().getColor(R.color.dark_gray));
		}
		if (jsonObj.getInt("estado") == 1) {
			holder.status.setText("ABIERTO");
			holder.status.setTextColor(holder.status.getContext().getResources().getColor(R.color.green_open));
		}

		// The pay-online flag is always hidden in this layout.
		holder.flag_play_online.setVisibility(View.GONE);

		// a boolean "descuento" means no discount; any other value is the percentage
		if(jsonObj.has("descuento")){
			try{
				// Only whether this call succeeds matters: a boolean passes and hides the badge,
				// while a number throws and shows it, so 15 gives "15%\noff".
				jsonObj.getBoolean("descuento");
				// INVISIBLE keeps the badge's space so the row layout does not shift.
				holder.discount.setVisibility(View.INVISIBLE);
			}
			catch (Exception e) {
				holder.textDiscount.setText(jsonObj.getString("descuento") + "%\noff");
				holder.discount.setVisibility(View.VISIBLE);
			}
		}else{
			holder.discount.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Holds the children of all three sections; each loader writes only the ones its section uses.
	 */
	class ViewHolder {
		ImageView logo;
		TextView name;
		TextView category;
		TextView minimun;
		TextView status;
		RatingBar rating;
		TextView textRestaurant;
		TextView textDescription;
		TextView priceProduct;
		TextView textDiscount;
		TextView flag_play_online;
		RelativeLayout layoutRestaurant;
		RelativeLayout rlMain;
		RelativeLayout discount;
		LinearLayout layoutMenuExpress;
		LinearLayout layoutButtonAdd;
		RelativeLayout layoutPremium;
		ImageView imageExpress;
		ImageView logoPremium;
		TextView namePremium;
		TextView categoryPremium;
		RatingBar ratingPremium;
		TextView statusPremium;
		ImageView imgPremium;
		LinearLayout layoutButtonPremium;
	}

	/**
	 * Does not refresh rows by itself; rows already drawn keep their section until they are
	 * rebound.
	 */
	public void setLayoutType(String layoutType) {
		this.layoutType = layoutType;
	}
}
