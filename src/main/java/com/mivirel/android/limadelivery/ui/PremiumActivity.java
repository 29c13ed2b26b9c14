/*
 * Lists the restaurants of a premium super-category from a JSON array in the
 * "KEY_SUPERCATEG_PREMIUM_DATA" extra, under a header that holds a banner image and a text filter.
 * Each keystroke in the filter replaces the adapter's list with the entries of the original array
 * whose names contain the typed text, ignoring case. Tapping a row checks the network, then opens
 * MenuRestaurantActivity for a restaurant with "estado" 1 or shows a closed alert otherwise, and
 * reports the tap through requestAppBoyRestaurant in both cases. Clicks on super-category tabs 1
 * to 3 that reach onClick finish this screen, with the tab's view id as the result code.
 */
package com.mivirel.android.limadelivery.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.adapters.RestaurantListAdapter;
import com.mivirel.android.limadelivery.util.AppStatus;
import com.mivirel.android.limadelivery.util.LogDelivery;
import com.mivirel.android.limadelivery.util.Util;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumActivity extends MultisActivity implements  View.OnClickListener,  AdapterView.OnItemClickListener, TextWatcher {

    /**
     * Location string read from the "gps" preference, empty when unset, and forwarded to the menu
     * screen.
     */
    private String latLngString;
    private String address;
    private String objectPremiumBanner;
    private ImageView titleSuperCat;
    private RestaurantListAdapter premiumListAdapter;
    private JSONArray arrayPremium;

    private RelativeLayout headerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        latLngString = preferences.getString("gps", "");

        // The bar must exist before checkSuperCategBar, because the override attaches it to the
        // layout.
        supercategBar = getLayoutInflater().inflate(R.layout.view_supercateg_bar,null);
        checkSuperCategBar(getIntent());
        LogDelivery.d("LOG DELIVERY", "premium?? " +getIntent().getStringExtra ("KEY_SUPERCATEG_PREMIUM_DATA"));

        // The header is added as non-selectable, so taps on it raise no item click, yet it still
        // counts as position 0.
        headerList = (RelativeLayout) getLayoutInflater().inflate(R.layout.header_premium_view, null);
        ((EditText)headerList.findViewById(R.id.filter_edit_text)).addTextChangedListener(this);
        headerList.findViewById(R.id.filter_edit_text).clearFocus();

        ((ListView) findViewById(R.id.list_premium)).addHeaderView(headerList,null,false);

        ((ListView) findViewById(R.id.list_premium)).setDivider(null);
        ((ListView) findViewById(R.id.list_premium)).setDividerHeight(0);
        ((ListView) findViewById(R.id.list_premium)).setOnItemClickListener(this);
        titleSuperCat = (ImageView) headerList.findViewById(R.id.img_header_premium);
        // An empty banner URL means no image is loaded unless the express extra below supplies
        // one.
        objectPremiumBanner = "";

        try {

            // A malformed extra throws here, and the catch leaves the adapter null, which
            // onTextChangedFilter checks before filtering.
            arrayPremium = new JSONArray(getIntent().getStringExtra ("KEY_SUPERCATEG_PREMIUM_DATA"));

            premiumListAdapter = new RestaurantListAdapter (this, arrayPremium,  getLayoutInflater(), preferences);
            premiumListAdapter.setLayoutType("KEY_SUPERCATEG_PREMIUM_LAYOUT");
            ((ListView) findViewById(R.id.list_premium)).setAdapter(premiumListAdapter);

            if(getIntent().getExtras()!=null){
                address = getIntent().getExtras().getString("address");
                if(getIntent().getExtras().getString("KEY_SUPERCATEG_EXPRESS_ACTIVE")!=null){
                    // Only the "imagen" field is used; Picasso shows banner_express while loading
                    // and when the load fails.
                    objectPremiumBanner  = new JSONObject(getIntent().getExtras().getString("KEY_SUPERCATEG_EXPRESS_ACTIVE")).optString("imagen", "");
                    if(!objectPremiumBanner.isEmpty()){
                        Picasso.with(this).load(objectPremiumBanner).error(R.drawable.banner_express).placeholder(R.drawable.banner_express).into(titleSuperCat);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

	}

    @Override
	public void checkSuperCategBar(Intent intent) {
		super.checkSuperCategBar(intent);
        // activateSuperCateg is the inherited flag; only when it is set is the bar attached, with
        // tab 4 selected and its indicator shown as this screen's tab.
        if(activateSuperCateg){
            supercategBar.findViewById(R.id.text_supercateg1).setOnClickListener(this);
            validateSuperCategBar(this);
			((LinearLayout)findViewById(R.id.layout_container_supercateg)).addView(supercategBar);
			supercategBar.findViewById(R.id.text_supercateg4).setSelected(true);
			supercategBar.findViewById(R.id.tab_indicator4).setVisibility(View.VISIBLE);
		}
	}

    public void goToPremiumRestaurant(int position) {

        // Offline taps show a toast and never navigate.
        if (AppStatus.isNetworkAvailable(this)) {
            goToRestaurantFromCLickItem(position);
        } else {
            Toast.makeText(this, R.string.msg_network_need, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        goToPremiumRestaurant(position);
    }

    public void goToRestaurantFromCLickItem(int position){
		// the list has a header view, so adapter positions are shifted by one
		JSONObject restaurant = premiumListAdapter.getItem(position-1);
		goToRestaurantBasedOnJson(restaurant);
    }

    private void goToRestaurantBasedOnJson(JSONObject restaurant) {
        try {
            if (restaurant != null) {
                // A missing "estado" reads as -1, so only an explicit 1 opens the menu; every
                // other value shows the closed alert.
                if (restaurant.optInt("estado", -1) == 1) {
                    Intent i = new Intent(this, MenuRestaurantActivity.class);
                    // With "establecimiento_id" the whole object goes along as "product_express";
                    // otherwise "id" is used, and its absence throws JSONException, caught below.
                    if (restaurant.has("establecimiento_id")) {
                        i.putExtra("restaurant_id", restaurant.getString("establecimiento_id"));
                        i.putExtra("product_express", restaurant.toString());
                    } else {
                        i.putExtra("restaurant_id", restaurant.getString("id"));
                    }

                    i.putExtra("destacado", restaurant.optString("destacado", "0"));
                    i.putExtra("gps", latLngString);
                    i.putExtra("address", address);
                    i.putExtra("FROM_PROMO", false);

                    // Started for a result with request code 13, before the tap is reported.
                    startActivityForResult(i, 13);

                    // The filter field goes along with each report, with true for an open
                    // restaurant and false for a closed one.
                    requestAppBoyRestaurant(restaurant, true,
                            headerList.findViewById(R.id.filter_edit_text));
                } else {
                    requestAppBoyRestaurant(restaurant, false,
                            headerList.findViewById(R.id.filter_edit_text));
                    Util.showAlert(this, R.string.tittle_restaurant_closed,
                            R.string.msg_restaurant_closed);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_supercateg1:
		case R.id.text_supercateg2:
		case R.id.text_supercateg3:
			// The tapped tab's view id becomes the result code, so the caller can tell which
			// category was chosen.
			setResult(v.getId());
			finish();
			break;
		default:
			break;
		}
	}
    private void onTextChangedFilter(CharSequence text){

        // Filtering always runs against the full arrayPremium, not the list on screen, so deleting
        // characters widens the results again.
        JSONArray restaurantsBaseSearch = arrayPremium;

        if (restaurantsBaseSearch == null) {
            restaurantsBaseSearch = new JSONArray();
        }

        if(premiumListAdapter != null){
            premiumListAdapter.setRestaurants(searchRestaurant(text.toString()));
        }
    }
    @SuppressLint("DefaultLocale")
    public  JSONArray searchRestaurant(String text) {

        JSONArray restaurantsBaseSearch = arrayPremium;

        if (restaurantsBaseSearch == null)
            restaurantsBaseSearch = new JSONArray();
        JSONArray restaurantList = new JSONArray();

        for (int i = 0; i < restaurantsBaseSearch.length(); i++) {

            try {
                JSONObject object = restaurantsBaseSearch.getJSONObject(i);
                if (object.getString("nombre").toUpperCase().contains(text.toString().toUpperCase())) {
                    restaurantList.put(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return restaurantList;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onTextChangedFilter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
