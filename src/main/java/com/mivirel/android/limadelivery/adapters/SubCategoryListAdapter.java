/*
 * Lists a subcategory's products from a JSONArray with plus and minus buttons, keeping each
 * product's chosen count in its own QUANTITY field. The constructor stamps every product with
 * QUANTITY 0, CATEGORY and SUBCATEGORY, and loads the currency used to format prices from a JSON
 * string in shared preferences. Rows for products with opciones equal to 1 show an arrow instead
 * of the buttons. Each button tap changes QUANTITY in the array, sets GROUP to Integer.MAX_VALUE
 * and blanks readable_extras. It then broadcasts ACTION_UPDATE_ITEMS, with ACTION 1 for plus and 2
 * for minus, and the whole product JSON as DATA.
 */
package com.mivirel.android.limadelivery.adapters;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.ui.MenuRestaurantActivity;
import com.mivirel.android.limadelivery.util.RoundedTransformation;
import com.mivirel.android.limadelivery.util.Util;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private JSONArray mProductsArray;
	private JSONObject objectCurrency;
	private String categoryName;
	private String subCategoryName;
	private MenuRestaurantActivity parentActivity;

	public SubCategoryListAdapter( LayoutInflater oLayoutInflater, JSONArray oProductsArray, JSONObject objectSubCategory,
			SharedPreferences mSharedPreferences, MenuRestaurantActivity pActivity){
		parentActivity = pActivity;
		mLayoutInflater = oLayoutInflater;
		
		try {
			// Both names are read before populateProducts runs, because it copies them into every
			// product; if nombre is missing, subCategoryName stays null.
			categoryName = objectSubCategory.optString("CATEGORY","");
			subCategoryName = objectSubCategory.getString("nombre");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// The passed array is changed in place and kept, so the caller's JSONArray sees the added
		// keys.
		mProductsArray = populateProducts(oProductsArray);
		
		try {
			// If the preference is absent, its default "" is not valid JSON and the parse throws,
			// which leads to the empty currency object below.
			objectCurrency = new JSONObject(mSharedPreferences.getString("JSON_INIT_CONFIG_CITY",""))
			.getJSONObject("Currency");
		} catch (JSONException e1) {
			// Util.doubleToMoneyString receives this empty object instead of null when no currency
			// can be read.
			objectCurrency = new JSONObject();
			e1.printStackTrace();
		}
	}

	@Override
	public int getCount(){
		return mProductsArray.length();
	}

	/**
	 * Any QUANTITY already present on a product is overwritten with 0, so every adapter built over
	 * the array starts with empty counts.
	 */
	public JSONArray populateProducts(JSONArray array){
		for (int i = 0; i < array.length(); i++) {

			try {
				array.getJSONObject(i).put("QUANTITY", 0);
				array.getJSONObject(i).put("CATEGORY", categoryName);
				array.getJSONObject(i).put("SUBCATEGORY", subCategoryName);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return array;
	}

	@Override
	public JSONObject getItem(int position){

		JSONObject jsonObject;

		try{
			jsonObject = mProductsArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
			// A failed lookup yields an empty JSONObject instead of an exception.
			jsonObject = new JSONObject();
		}

		return jsonObject;
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		
		ProductViewHolder productViewHolder = null;

        if( convertView == null ) {

            convertView = mLayoutInflater.inflate( R.layout.product_row, null );

            productViewHolder = new ProductViewHolder();
            productViewHolder.rlMain = (RelativeLayout) convertView.findViewById( R.id.rl_main );
            productViewHolder.imageSeccion = (LinearLayout ) convertView.findViewById(R.id.img_menu_content);
            productViewHolder.imgProduct = ( ImageView ) convertView.findViewById( R.id.img_menu );
            productViewHolder.labProductName = ( TextView ) convertView.findViewById( R.id.lab_product_name );
            productViewHolder.labProductDescripcion = ( TextView ) convertView.findViewById( R.id.lab_product_descripcion );
            productViewHolder.labProductValue = ( TextView ) convertView.findViewById( R.id.lab_product_value );
            productViewHolder.labProductQuantity = ( TextView ) convertView.findViewById( R.id.lab_product_quantity );
            productViewHolder.butMinus = (Button) convertView.findViewById( R.id.but_minus );
            productViewHolder.butPlus = (Button) convertView.findViewById( R.id.but_plus );
			productViewHolder.quantitySeccion = (LinearLayout)convertView.findViewById(R.id.quantity_seccion);
            productViewHolder.iconRigthRow = (ImageView)convertView.findViewById(R.id.rigth_row);
            productViewHolder.bottomLine = (ImageView)convertView.findViewById(R.id.bottom_line);
            productViewHolder.butPlus.setOnClickListener(PlusOnclic);
            productViewHolder.butMinus.setOnClickListener(MinusOnClic);
            
            productViewHolder.labProductValueDiscount = ( TextView ) convertView.findViewById( R.id.text_discount_apply );
            productViewHolder.layoutCrossText = ( LinearLayout )convertView.findViewById(R.id.layout_cross_line_val);

			// These defaults are set only when a row is first inflated; later binds change only
			// the views they touch.
			productViewHolder.labProductDescripcion.setVisibility(View.VISIBLE);
			productViewHolder.labProductValue.setVisibility(View.VISIBLE);

			productViewHolder.labProductQuantity.setVisibility(View.VISIBLE);
			productViewHolder.quantitySeccion.setVisibility(View.GONE);

			productViewHolder.labProductName.setTextColor(convertView.getContext().getResources().getColor(android.R.color.black));

            convertView.setTag( productViewHolder );
            
        } else {
            productViewHolder = ( ProductViewHolder ) convertView.getTag();
        }

		JSONObject jsonObjectProduct;

		try{

			jsonObjectProduct = mProductsArray.getJSONObject(position);

            productViewHolder.imageSeccion.setVisibility(View.GONE);
            // The row position is stored on the quantity label, not on the buttons; the click
            // handlers reach it through the label.
            productViewHolder.labProductQuantity.setTag(position);

			// R.id.lab_quantity and R.id.but_minus serve here only as tag keys, letting one shared
			// listener find this row's label and minus button from the tapped view.
			productViewHolder.butMinus.setTag(R.id.lab_quantity, productViewHolder.labProductQuantity);
			productViewHolder.butMinus.setTag(R.id.but_minus, productViewHolder.butMinus);

			productViewHolder.butPlus.setTag(R.id.lab_quantity, productViewHolder.labProductQuantity);
			productViewHolder.butPlus.setTag(R.id.but_minus, productViewHolder.butMinus);
			
			productViewHolder.labProductName.setText(jsonObjectProduct.getString("nombre"));
			productViewHolder.labProductDescripcion.setText(jsonObjectProduct.getString("descripcion"));

			// A count of 0 shows "-" and hides the minus button, e.g. QUANTITY 3 shows "3" and the
			// minus button is visible.
			if(jsonObjectProduct.getInt("QUANTITY") > 0){
				productViewHolder.labProductQuantity.setText("" + jsonObjectProduct.getInt("QUANTITY"));
				productViewHolder.butMinus.setVisibility(View.VISIBLE);
			}else{
				productViewHolder.labProductQuantity.setText("-");
				productViewHolder.butMinus.setVisibility(View.INVISIBLE);
			}

			// precio arrives as a string and is parsed to a double before being formatted with the
			// currency object.
			productViewHolder.labProductValue.setText(Util.doubleToMoneyString(Double.parseDouble(jsonObjectProduct.getString("precio")), objectCurrency));

			// Products with opciones equal to 1 cannot be counted from this row; both buttons are
			// hidden and an arrow is shown.
			if (jsonObjectProduct.getInt("opciones") == 1){

				productViewHolder.butMinus.setVisibility(View.INVISIBLE);
				productViewHolder.butPlus.setVisibility(View.INVISIBLE);
				productViewHolder.iconRigthRow.setVisibility(View.VISIBLE);
				productViewHolder.iconRigthRow.setImageResource(R.drawable.arrow_right);
			}

			// For opciones equal to 0 the plus button is shown again, since a recycled row may
			// come from an opciones 1 product. For any other value neither branch runs, and the
			// buttons keep the visibility the recycled row had.
			if (jsonObjectProduct.getInt("opciones") == 0){
				productViewHolder.iconRigthRow.setVisibility(View.INVISIBLE);

				productViewHolder.butPlus.setVisibility(View.VISIBLE);

				if(jsonObjectProduct.getInt("QUANTITY") > 0){
					productViewHolder.labProductQuantity.setText("" + jsonObjectProduct.getInt("QUANTITY"));
					productViewHolder.butMinus.setVisibility(View.VISIBLE);
				}else{
					productViewHolder.labProductQuantity.setText("-");
					productViewHolder.butMinus.setVisibility(View.INVISIBLE);
				}
			}

			String urlproduct = jsonObjectProduct.getString("img_url");
			
				// The image section is hidden at the start of each bind and shown here, so a row
				// whose JSON fails before this point keeps it hidden.
				productViewHolder.imageSeccion.setVisibility(View.VISIBLE);

				// img_url may hold the literal text "null" or be empty; both cases load the
				// placeholder drawable instead of a URL.
				if(urlproduct.matches("null") || urlproduct.isEmpty()) {

					Picasso.with(parentActivity).load(R.drawable.placeholder2)
					.transform(new RoundedTransformation(5, 0)).fit() .placeholder(R.drawable.placeholder2)
					.error(R.drawable.placeholder2)
					.into(productViewHolder.imgProduct);

				} else {

				Picasso.with(parentActivity).load(urlproduct)
				.transform(new RoundedTransformation(5, 0)).fit() .placeholder(R.drawable.placeholder2)
				.error(R.drawable.placeholder2)
				.into(productViewHolder.imgProduct);
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The discount label and the struck-through price are hidden on every bind, whatever the
		// product holds.
		productViewHolder.labProductValueDiscount.setVisibility(View.GONE);
		productViewHolder.layoutCrossText.setVisibility(View.GONE);
		
		return convertView;
	}

	/**
	 * Increments the count of the row whose position is tagged on the label carried by the tapped
	 * button.
	 */
	View.OnClickListener PlusOnclic = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			try {

				TextView labQuantity = (TextView) v.getTag(R.id.lab_quantity);
				
				Button butMinus = (Button) v.getTag(R.id.but_minus);
				int position = Integer.parseInt(labQuantity.getTag().toString());
				int quantity = mProductsArray.getJSONObject(position).getInt("QUANTITY");

				// For example, QUANTITY 2 becomes 3 and the label shows "3"; the minus button
				// becomes visible because the count is now above 0.
				mProductsArray.getJSONObject(position).put("QUANTITY", ++quantity);
				// Integer.MAX_VALUE in GROUP makes ShoppingBagListAdapter skip its menuListAdapter
				// update when this entry is removed from the bag.
				mProductsArray.getJSONObject(position).put("GROUP", Integer.MAX_VALUE );

				quantity = mProductsArray.getJSONObject(position).getInt("QUANTITY");

				labQuantity.setText("" + quantity);
				
				butMinus.setVisibility(View.VISIBLE);

				Intent pendingIntent = new Intent(MenuRestaurantActivity.ACTION_UPDATE_ITEMS);
				pendingIntent.putExtra("ACTION", 1);

				JSONObject object = mProductsArray.getJSONObject(position);

				// This writes into the stored product itself, so readable_extras stays blank on
				// the array entry after the broadcast.
				object.put("readable_extras", "");

				// DATA carries the whole product, including its new QUANTITY, CATEGORY and
				// SUBCATEGORY.
				pendingIntent.putExtra("DATA", object.toString());
				
				labQuantity.getContext().sendBroadcast(pendingIntent);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * Decrements the tapped row's count, stopping at 0, and always broadcasts ACTION 2 with the
	 * product JSON.
	 */
	View.OnClickListener MinusOnClic = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			TextView labQuantity = (TextView) v.getTag(R.id.lab_quantity);
			
			Button butMinus = (Button) v.getTag(R.id.but_minus);
			
			// The position is parsed outside the try, so only JSON lookups fall into the catch
			// below.
			int position = Integer.parseInt(labQuantity.getTag().toString());
			
			try {
				int quantity = mProductsArray.getJSONObject(position).getInt("QUANTITY");

				mProductsArray.getJSONObject(position).put("GROUP", Integer.MAX_VALUE );

				// For example, 3 becomes 2 and the label shows "2". A count of 1 or 0 goes to the
				// else branch and is set to 0.
				if (quantity - 1 > 0){
				
					quantity--;
					mProductsArray.getJSONObject(position).put("QUANTITY", quantity);
					
					quantity = mProductsArray.getJSONObject(position).getInt("QUANTITY");
					
					labQuantity.setText("" + quantity);
					
				}else{
					
					// At zero the label shows "-" and the minus button is hidden, matching what
					// getView shows for a zero count.
					mProductsArray.getJSONObject(position).put("QUANTITY", 0);
					labQuantity.setText("-");
					butMinus.setVisibility(View.INVISIBLE);
				}

				Intent pendingIntent = new Intent(MenuRestaurantActivity.ACTION_UPDATE_ITEMS);
				pendingIntent.putExtra("ACTION", 2);

				JSONObject object = mProductsArray.getJSONObject(position);

				object.put("readable_extras", "");

				pendingIntent.putExtra("DATA", object.toString());
				
				labQuantity.getContext().sendBroadcast(pendingIntent);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Holds the row's child views, found once at inflation and reused through the row's tag when
	 * the row is recycled.
	 */
	class ProductViewHolder{

        RelativeLayout rlMain;
        LinearLayout imageSeccion;
        ImageView imgProduct;
        TextView labProductName;
        TextView labProductDescripcion;
        TextView labProductValue;
        TextView labProductQuantity;
		LinearLayout quantitySeccion;
        Button butMinus;
        Button butPlus;
        ImageView iconRigthRow;
        ImageView bottomLine;
        
        TextView labProductValueDiscount;
        LinearLayout layoutCrossText;
    }
}
