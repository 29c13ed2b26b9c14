/*
 * Feeds an expandable restaurant menu in which each group is a category object in mJsonMenu and
 * its children are the list at the same index in mProductsArray, built by populateProductList. A
 * child row shows either a subcategory link or a product with its price, an optional discounted
 * price, an image and a quantity counter. The plus and minus buttons change the QUANTITY field on
 * the product JSON and broadcast that product under MenuRestaurantActivity.ACTION_UPDATE_ITEMS. A
 * tap on the row body instead hands the product to the parent activity, which opens a subcategory
 * or the product's extras. Group and child positions travel in view tags, so click handlers find
 * the right product even after rows are recycled.
 */
package com.mivirel.android.limadelivery.adapters;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.ui.MenuRestaurantActivity;
import com.mivirel.android.limadelivery.ui.fragment.dialog.MaxProductReachDialog;
import com.mivirel.android.limadelivery.util.LogDelivery;
import com.mivirel.android.limadelivery.util.RoundedTransformation;
import com.mivirel.android.limadelivery.util.Util;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is itself the click listener for each row body (rlMain), while the plus and minus
 * buttons use the separate plusOnclick and minusOnlclick fields.
 */
public class MenuListAdapter extends BaseExpandableListAdapter implements OnClickListener {

    /**
     * Category objects, one per group; getGroupCount and getGroupView read them, and getChildView
     * reads aplica_descuento from them by group index.
     */
    public JSONArray mJsonMenu;
    /**
     * Child lists parallel to mJsonMenu, so index i holds the entries of category i; the QUANTITY
     * counters live on these objects.
     */
    public JSONArray mProductsArray;
    /**
     * Currency object taken from the cached city configuration and passed to every money
     * formatting call; it is an empty object when that configuration cannot be parsed.
     */
    public JSONObject objectCurrency;

    public MenuRestaurantActivity parentActivity;

    private LayoutInflater mLayoutInflater;

    /**
     * Percentage removed from prices in categories flagged aplica_descuento; a value of 0 hides
     * the discounted price label on every row.
     */
    private double discountPercentage;

    public MenuListAdapter(LayoutInflater layoutInflater, JSONArray jsonMenu, String dominio, String applyDiscount,
        SharedPreferences preferences, MenuRestaurantActivity parentActivity) {
        this.parentActivity = parentActivity;
        mJsonMenu = jsonMenu;
        // startList true writes QUANTITY 0 onto every product and subcategory, so each counter
        // starts at zero.
        mProductsArray = populateProductList(mJsonMenu, true);
        mLayoutInflater = layoutInflater;
        try {
            // Any failure here, such as null or non-numeric text, leaves the discount at 0 so no
            // discounted price is shown. For example, "15" becomes 15.0.
            discountPercentage = Double.parseDouble(applyDiscount);
        } catch (Exception e) {
            discountPercentage = 0;
        }

        try {
            // The catch handles a missing or unparsable stored configuration, and also one without
            // a Currency key, because getJSONObject throws in that case too.
            objectCurrency =
                new JSONObject(preferences.getString("JSON_INIT_CONFIG_CITY", ""))
                    .getJSONObject("Currency");
        } catch (JSONException e) {
            objectCurrency = new JSONObject();
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the child lists with startList false, so QUANTITY values already on the objects are
     * kept, then redraws the list.
     */
    public void setCategories(JSONArray jsonMenu) {
        mJsonMenu = jsonMenu;
        mProductsArray = populateProductList(mJsonMenu, false);
        notifyDataSetChanged();
    }

    @Override
    public JSONObject getChild(int groupPosition, int childPosition) {
        JSONObject prod;
        try {
            // Positions outside the lists, or entries that are not objects, give an empty
            // JSONObject instead of an exception; onClick then fails on getBoolean and does
            // nothing.
            prod = mProductsArray.getJSONArray(groupPosition).getJSONObject(childPosition);
        } catch (JSONException e) {
            e.printStackTrace();
            prod = new JSONObject();
        }
        return prod;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs the group and child positions into one long id.
        return getCombinedChildId(groupPosition, childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
        ViewGroup parent) {
        ProductViewHolder holder;
        if (convertView == null) {
            holder = new ProductViewHolder();
            // The row is inflated without a parent, and the holder is stored as its tag so later
            // bindings skip the findViewById lookups.
            convertView = mLayoutInflater.inflate(R.layout.product_row, null);
            holder.rlMain = (RelativeLayout) convertView.findViewById(R.id.rl_main);
            holder.imageSeccion = (LinearLayout) convertView.findViewById(R.id.img_menu_content);
            holder.imgProduct = (ImageView) convertView.findViewById(R.id.img_menu);
            holder.labProductName = (TextView) convertView.findViewById(R.id.lab_product_name);
            holder.labProductDescripcion = (TextView) convertView.findViewById(R.id.lab_product_descripcion);
            holder.labProductValue = (TextView) convertView.findViewById(R.id.lab_product_value);
            holder.labProductValueDiscount = (TextView) convertView.findViewById(R.id.text_discount_apply);
            holder.layoutCrossText = (LinearLayout) convertView.findViewById(R.id.layout_cross_line_val);
            holder.labProductQuantity = (TextView) convertView.findViewById(R.id.lab_product_quantity);
            holder.butMinus = (Button) convertView.findViewById(R.id.but_minus);
            holder.butPlus = (Button) convertView.findViewById(R.id.but_plus);
            holder.quantitySeccion = (LinearLayout) convertView.findViewById(R.id.quantity_seccion);
            holder.iconRigthRow = (ImageView) convertView.findViewById(R.id.rigth_row);
            holder.bottom_line = (ImageView) convertView.findViewById(R.id.bottom_line);
            holder.star = (ImageView) convertView.findViewById(R.id.img_star_product);
            convertView.setTag(holder);
            // The row body listener is attached only once, because it is always this adapter. The
            // button listeners and all position tags are set again on every bind, because a
            // recycled row may now show a different product.
            holder.rlMain.setOnClickListener(this);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }
        try {
            LogDelivery.i("iarl", "iarl product grid " + mProductsArray.getJSONArray(groupPosition)
                .getJSONObject(childPosition));

            JSONObject jsonProduct = mProductsArray.getJSONArray(groupPosition).getJSONObject(childPosition);
            holder.labProductName.setText(jsonProduct.getString("nombre"));
            holder.imageSeccion.setVisibility(View.GONE);
            holder.butMinus.setOnClickListener(minusOnlclick);
            holder.butPlus.setOnClickListener(plusOnclick);

            // The positions are stored on the quantity label alone. The buttons and the row body
            // keep a reference to that label, so each click handler reads its positions from the
            // same place. R.dimen ids serve only as tag keys.
            holder.labProductQuantity.setTag(R.dimen.gruop_id, groupPosition);
            holder.labProductQuantity.setTag(R.dimen.child_id, childPosition);

            // Both buttons keep the minus button under the but_minus key, so a plus click can show
            // it once the count rises above zero.
            holder.butMinus.setTag(R.id.lab_quantity, holder.labProductQuantity);
            holder.butMinus.setTag(R.id.but_minus, holder.butMinus);
            holder.butPlus.setTag(R.id.lab_quantity, holder.labProductQuantity);
            holder.butPlus.setTag(R.id.but_minus, holder.butMinus);

            holder.rlMain.setTag(R.id.lab_quantity, holder.labProductQuantity);
            holder.rlMain.setTag(R.id.but_minus, holder.butMinus);

            boolean favoriteCategory = jsonProduct.optBoolean("fav", false);
            if (favoriteCategory) {
                holder.star.setVisibility(View.VISIBLE);
            } else {
                holder.star.setVisibility(View.INVISIBLE);
            }
            // getInt throws if QUANTITY is missing, and the catch at the end then stops the whole
            // binding. A count of 0 is shown as "-".
            if (jsonProduct.getInt("QUANTITY") > 0) {
                holder.labProductQuantity.setText("" + jsonProduct.getInt("QUANTITY"));
            } else {
                holder.labProductQuantity.setText("-");
            }
            // A subcategory row hides the price, quantity and buttons and shows only its name with
            // a right arrow, because a tap opens its product list.
            if (jsonProduct.getBoolean("isSubcategory")) {
                holder.labProductDescripcion.setVisibility(View.GONE);
                holder.labProductValue.setVisibility(View.GONE);
                holder.labProductValueDiscount.setVisibility(View.GONE);
                holder.labProductQuantity.setVisibility(View.GONE);
                holder.quantitySeccion.setVisibility(View.GONE);
                holder.butMinus.setVisibility(View.GONE);
                holder.butPlus.setVisibility(View.GONE);
                holder.iconRigthRow.setVisibility(View.VISIBLE);
                holder.iconRigthRow.setImageResource(R.drawable.arrow_right);
                convertView.setBackgroundResource(R.color.light_gray);
                holder.bottom_line.setVisibility(View.VISIBLE);
            } else {
                holder.bottom_line.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.color.light_gray);
                holder.labProductDescripcion.setVisibility(View.VISIBLE);
                holder.labProductValue.setVisibility(View.VISIBLE);
                holder.labProductQuantity.setVisibility(View.VISIBLE);
                holder.quantitySeccion.setVisibility(View.VISIBLE);
                holder.labProductDescripcion.setText(jsonProduct.getString("descripcion"));
                try {
                    // If the price cannot be formatted, the label falls back to the raw precio
                    // text.
                    holder.labProductValue.setText(Util.doubleToMoneyString(jsonProduct.getString("precio"),
                        objectCurrency));
                } catch (ParseException e) {
                    e.printStackTrace();
                    holder.labProductValue.setText(jsonProduct.getString("precio"));
                }

                // When img_url holds JSON null, getString returns the text "null", and the check
                // below treats it like an empty URL.
                String urlproduct = jsonProduct.getString("img_url");

                holder.imageSeccion.setVisibility(View.VISIBLE);

                if (!urlproduct.matches("null") && !urlproduct.isEmpty()) {
                    Picasso.with(parentActivity).load(urlproduct).transform(new RoundedTransformation(8, 0)).fit()
                        .placeholder(R.drawable.placeholder2).error(R.drawable.placeholder2).into(holder.imgProduct);

                } else {
                    // With no URL, the placeholder is loaded through the same rounded
                    // transformation so every product image has the same shape.
                    Picasso.with(parentActivity).load(R.drawable.placeholder2)
                        .transform(new RoundedTransformation(8, 0)).fit().placeholder(R.drawable.placeholder2)
                        .error(R.drawable.placeholder2).into(holder.imgProduct);
                }
                // The discounted price is shown only when a percentage was parsed and the category
                // at this group index has aplica_descuento set to true.
                if (discountPercentage != 0) {
                    holder.labProductValueDiscount.setVisibility(View.VISIBLE);
                    holder.layoutCrossText.setVisibility(View.VISIBLE);
                    LogDelivery.d("LOG DELIVERY", "apply discount inside menu: " + mJsonMenu
                        .getJSONObject(groupPosition).optBoolean("aplica_descuento"));
                    if (mJsonMenu.getJSONObject(groupPosition).optBoolean("aplica_descuento")) {
                        double priceValue = 0;
                        try {
                            String price = jsonProduct.getString("precio");
                            // NumberFormat.getInstance uses the device's default locale, so the
                            // grouping and decimal separators it accepts follow that locale.
                            NumberFormat nf = NumberFormat.getInstance();

                            Number number = nf.parse(price);
                            priceValue = number.doubleValue();
                        } catch (ParseException e) {
                            // If the price cannot be parsed, the discount is computed from 0, so
                            // the discounted label shows a zero amount.
                            priceValue = 0;
                            e.printStackTrace();
                        }

                        // Example: precio "20" with a discount of 15 gives 20 * (1 - 15 / 100) =
                        // 17.0, which is then formatted with objectCurrency.
                        holder.labProductValueDiscount.setText(Util.doubleToMoneyString(priceValue * (1 - (
                                discountPercentage
                                    / 100)),
                            objectCurrency));
                        // The flag is written onto the shared product object, so it is included in
                        // the JSON that the buttons broadcast and that onClick passes on. Only
                        // products whose rows have been drawn carry it.
                        jsonProduct.put("aplica_descuento", true);
                    } else {
                        holder.labProductValueDiscount.setVisibility(View.GONE);
                        holder.layoutCrossText.setVisibility(View.GONE);
                    }
                } else {
                    holder.labProductValueDiscount.setVisibility(View.GONE);
                    holder.layoutCrossText.setVisibility(View.GONE);
                }

                // When opciones is 1, the product is configured on the extras screen, so the
                // counter buttons become INVISIBLE and keep their space in the layout. The price
                // is hidden when precio reads as 0, for example "0".
                if (jsonProduct.getInt("opciones") == 1) {

                    holder.butMinus.setVisibility(View.INVISIBLE);
                    holder.butPlus.setVisibility(View.INVISIBLE);
                    holder.iconRigthRow.setVisibility(View.VISIBLE);
                    holder.iconRigthRow.setImageResource(R.drawable.arrow_right);
                    if (Double.parseDouble(jsonProduct.optString("precio", "0")) == 0) {
                        holder.labProductValue.setVisibility(View.INVISIBLE);
                    } else {
                        holder.labProductValue.setVisibility(View.VISIBLE);
                    }
                } else if (jsonProduct.getInt("opciones") == 0) {
                    // When opciones is 0, the plus button is always shown, and the minus button
                    // only while the count is above zero. This mirrors what the click handlers do
                    // after a change.
                    holder.butPlus.setVisibility(View.VISIBLE);
                    holder.iconRigthRow.setVisibility(View.INVISIBLE);
                    if (jsonProduct.getInt("QUANTITY") > 0) {
                        holder.labProductQuantity.setText("" + jsonProduct.getInt("QUANTITY"));
                        holder.butMinus.setVisibility(View.VISIBLE);
                    } else {
                        holder.labProductQuantity.setText("-");
                        holder.butMinus.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (JSONException e) {
            // A missing key ends the binding at that point, and views not yet updated keep the
            // state they had from the recycled row.
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count;
        try {
            // Returns 0 when the group index has no list, so the group opens empty.
            count = mProductsArray.getJSONArray(groupPosition).length();
        } catch (JSONException e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }

    @Override
    public JSONArray getGroup(int groupPosition) {
        JSONArray group;
        try {
            // Returns null on failure, unlike getChild, which returns an empty object.
            group = mProductsArray.getJSONArray(groupPosition);
        } catch (JSONException e) {
            e.printStackTrace();
            group = null;
        }
        return group;
    }

    @Override
    public int getGroupCount() {
        // populateProductList adds exactly one list per category, so every index below this count
        // is valid in mProductsArray too.
        return mJsonMenu.length();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions are used as ids, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // As with child rows, the holder is stored as the tag only when the view is first
            // inflated.
            convertView = mLayoutInflater.inflate(R.layout.category_row, null);
            CategoryViewHolder holder = new CategoryViewHolder();
            holder.labCategoryName = (TextView) convertView.findViewById(R.id.lab_category_name);
            holder.arrowDownCateg = (ImageView) convertView.findViewById(R.id.arrow_down);
            holder.openIndicatorCateg = (ImageView) convertView.findViewById(R.id.image_open_categ);
            // layoutCategory is the RelativeLayout that contains the open indicator, found through
            // that view's parent.
            holder.layoutCategory =
                (RelativeLayout) ((convertView.findViewById(R.id.image_open_categ)).getParent());
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.star = (ImageView) convertView.findViewById(R.id.img_star_categ);
            convertView.setTag(holder);
        }
        CategoryViewHolder holder = (CategoryViewHolder) convertView.getTag();

        try {
            holder.labCategoryName.setText(mJsonMenu.getJSONObject(groupPosition).getString("nombre"));
            boolean favoriteCategory = mJsonMenu.getJSONObject(groupPosition).optBoolean("fav", false);
            if (favoriteCategory) {
                holder.star.setVisibility(View.VISIBLE);
            } else {
                holder.star.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // An expanded header gets a dark background on the label's parent, white text and the open
        // indicator, and it shows the category image when there is one.
        if (isExpanded) {
            ((View) holder.labCategoryName.getParent())
                .setBackgroundColor(convertView.getResources().getColor(R.color.new_black_text_restaurant));
            holder.labCategoryName.setTextColor(convertView.getResources().getColor(R.color.white));
            holder.arrowDownCateg.setVisibility(View.INVISIBLE);
            holder.openIndicatorCateg.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.VISIBLE);
            try {
                holder.image.setVisibility(View.GONE);
                // isNull is true both for a missing imagen key and for JSON null, so the last
                // visibility set in this branch decides whether the image shows.
                if (!mJsonMenu.getJSONObject(groupPosition).isNull("imagen")) {
                    holder.image.setVisibility(View.VISIBLE);
                    Picasso.with(parentActivity).load(mJsonMenu.getJSONObject(groupPosition).getString("imagen"))
                        .into(holder.image);
                } else {
                    holder.image.setVisibility(View.GONE);
                    // The view stays GONE, but the placeholder still replaces any category image
                    // left in a recycled header.
                    Picasso.with(parentActivity).load(R.drawable.placeholder2).into(holder.image);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Integer division clears the lowest bit, so the test holds only for even positions: 4
            // / 2 * 2 = 4, but 5 / 2 * 2 = 4, not 5. Collapsed headers therefore alternate light
            // gray and white.
            if (groupPosition == groupPosition / 2 * 2) {
                convertView.setBackgroundColor(convertView.getContext().getResources()
                    .getColor(R.color.light_gray));
            } else {
                convertView.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.white));
            }
            // A collapsed header shows the down arrow and hides the open indicator and the
            // category image.
            holder.labCategoryName.setTextColor(convertView.getResources().getColor(R.color.new_dark_gray_text_restaurant));
            holder.arrowDownCateg.setVisibility(View.VISIBLE);
            holder.openIndicatorCateg.setVisibility(View.INVISIBLE);
            holder.image.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and setCategories can replace the data, so the ids are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, which lets the row body receive clicks.
        return true;
    }

    /**
     * Builds the child lists read by getChild and getChildView: one JSONArray per category, its
     * subcategorias when supercategoria is 1, its Productos when 0, else empty. Groups come from
     * mJsonMenu and children from this array by the same index. The product objects are changed
     * in place, so flags written here stay on the caller's JSON.
     */
    public JSONArray populateProductList(JSONArray jsonArray, boolean startList) {
        // Each category adds exactly one list, or the empty list added at the end of the loop, so
        // prodArray always ends up as long as jsonArray.
        JSONArray prodArray = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject categorieJSON = jsonArray.getJSONObject(i);

                // Subcategory entries get the same keys that products carry (descripcion, precio,
                // opciones and so on), so code that reads product fields also finds them on
                // subcategory entries.
                if (categorieJSON.getInt("supercategoria") == 1) {
                    for (int j = 0; j < categorieJSON.getJSONArray("subcategorias").length(); j++) {
                        categorieJSON.getJSONArray("subcategorias").getJSONObject(j).put("isSubcategory", true);
                        categorieJSON.getJSONArray("subcategorias").getJSONObject(j).put("descripcion", "");
                        categorieJSON.getJSONArray("subcategorias").getJSONObject(j).put("precio", "0");
                        categorieJSON.getJSONArray("subcategorias").getJSONObject(j).put("desactivado", "0");
                        categorieJSON.getJSONArray("subcategorias").getJSONObject(j).put("opciones", "0");
                        // With startList false the existing QUANTITY stays, so a refresh through
                        // setCategories keeps the counts the user has already chosen.
                        if (startList) {
                            categorieJSON.getJSONArray("subcategorias").getJSONObject(j).put("QUANTITY", 0);
                        }
                        categorieJSON.getJSONArray("subcategorias").getJSONObject(j).put("CATEGORY", categorieJSON
                            .getString("nombre"));
                    }
                    // The category's own subcategorias array is added, not a copy, so changes made
                    // through mProductsArray also show in the category JSON.
                    prodArray.put(categorieJSON.getJSONArray("subcategorias"));
                } else if (categorieJSON.getInt("supercategoria") == 0) {
                    for (int j = 0; j < categorieJSON.getJSONArray("Productos").length(); j++) {
                        categorieJSON.getJSONArray("Productos").getJSONObject(j).put("isSubcategory", false);
                        categorieJSON.getJSONArray("Productos").getJSONObject(j).put("pertenece", "0");
                        categorieJSON.getJSONArray("Productos").getJSONObject(j).put("orden", "0");
                        if (startList) {
                            categorieJSON.getJSONArray("Productos").getJSONObject(j).put("QUANTITY", 0);
                        }
                        categorieJSON.getJSONArray("Productos").getJSONObject(j).put("CATEGORY", categorieJSON
                            .getString("nombre"));
                    }
                    // 2x1 promotion products are appended to the regular product list
                    int productosPromos2x1 = categorieJSON.getJSONArray("Productos2x1").length();
                    for (int j = 0; j < productosPromos2x1; j++) {
                        categorieJSON.getJSONArray("Productos2x1").getJSONObject(j).put("isSubcategory", false);
                        categorieJSON.getJSONArray("Productos2x1").getJSONObject(j).put("pertenece", "0");
                        categorieJSON.getJSONArray("Productos2x1").getJSONObject(j).put("orden", "0");
                        if (startList) {
                            categorieJSON.getJSONArray("Productos2x1").getJSONObject(j).put("QUANTITY", 0);
                        }
                        categorieJSON.getJSONArray("Productos2x1").getJSONObject(j).put("CATEGORY", categorieJSON
                            .getString("nombre"));

                        // Each promo object is added to Productos itself, so it gets a child
                        // position after the regular products.
                        categorieJSON.getJSONArray("Productos").put(
                            categorieJSON.getJSONArray("Productos2x1").getJSONObject(j));
                    }
                    // Clearing Productos2x1 after the move means a later call on the same objects
                    // cannot add the promos twice. For example, 3 products and 1 promo become 4
                    // products, and a second pass still gives 4.
                    categorieJSON.put("Productos2x1", new JSONArray());
                    prodArray.put(categorieJSON.getJSONArray("Productos"));
                }
            } catch (JSONException e) {
                // Entries in a category that fails partway may already carry the flags written
                // before the error.
                e.printStackTrace();
            }
            // A category that gave no list gets an empty one, so later groups keep their children.
            if (prodArray.length() == i) prodArray.put(new JSONArray());
        }
        LogDelivery.i("iarl", "iarl product grid response " + prodArray);

        return prodArray;
    }

    private void onClickPlusButton(View v) {
        // The label and the minus button come from the tags set in getChildView, and the positions
        // come from the label's own tags.
        TextView labQuantity = ((TextView) v.getTag(R.id.lab_quantity));
        Button but_minus = ((Button) v.getTag(R.id.but_minus));
        int groupPosition = Integer.parseInt((labQuantity.getTag(R.dimen.gruop_id).toString()));
        int childPosition = Integer.parseInt(labQuantity.getTag(R.dimen.child_id).toString());
        try {
            JSONObject product = mProductsArray.getJSONArray(groupPosition).getJSONObject(childPosition);
            LogDelivery.d("LOG DELIVERY",
                "onclick plus groupPosition: " + mProductsArray.getJSONArray(groupPosition));
            LogDelivery.d("LOG DELIVERY", "onclick plus childPosition: " + mProductsArray
                .getJSONArray(groupPosition).getJSONObject(childPosition));
            // The parent activity decides whether one more unit of this product is allowed. If
            // not, a dialog is shown with the product's restringir text, and a missing restringir
            // key ends the click in the catch.
            if (parentActivity.checkMaxProductInOrder(product, true)) {
                // The count is read, increased and stored, for example 2 becomes 3, then read back
                // from the list for the label.
                int totalProcuctQuantity =
                    mProductsArray.getJSONArray(groupPosition).getJSONObject(childPosition).getInt("QUANTITY");
                mProductsArray.getJSONArray(groupPosition).getJSONObject(childPosition)
                    .put("QUANTITY", ++totalProcuctQuantity);
                totalProcuctQuantity =
                    mProductsArray.getJSONArray(groupPosition).getJSONObject(childPosition).getInt("QUANTITY");
                labQuantity.setText("" + totalProcuctQuantity);
                if (totalProcuctQuantity > 0) {
                    but_minus.setVisibility(View.VISIBLE);
                }
                // product is the same object held in mProductsArray, so GROUP, CHILD and
                // readable_extras stay on the list entry after the broadcast.
                product.put("GROUP", groupPosition);
                product.put("CHILD", childPosition);
                product.put("readable_extras", "");
                // ACTION 1 marks an added unit. The product travels as JSON text, with GROUP and
                // CHILD so the receiver can find it in these lists. The broadcast is sent through
                // the inflater's context.
                Intent updateIntent = new Intent(MenuRestaurantActivity.ACTION_UPDATE_ITEMS);
                updateIntent.putExtra("ACTION", 1);
                updateIntent.putExtra("DATA", product.toString());
                mLayoutInflater.getContext().sendBroadcast(updateIntent);
            } else {
                MaxProductReachDialog maxProductInOrder = new MaxProductReachDialog();
                Bundle arg = new Bundle();
                arg.putString("restringir", product.getString("restringir"));
                maxProductInOrder.setArguments(arg);
                maxProductInOrder.show(parentActivity.getSupportFragmentManager(), "maxReach");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    OnClickListener plusOnclick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            onClickPlusButton(v);
        }
    };

    private void onClickMinusButton(View v) {
        // Reads its positions the same way the plus handler does.
        TextView labQuantity = ((TextView) v.getTag(R.id.lab_quantity));
        Button but_minus = ((Button) v.getTag(R.id.but_minus));
        int groupPosition = Integer.parseInt((labQuantity.getTag(R.dimen.gruop_id).toString()));
        int childPosition = Integer.parseInt(labQuantity.getTag(R.dimen.child_id).toString());

        try {
            JSONObject product = mProductsArray.getJSONArray(groupPosition).getJSONObject(childPosition);
            LogDelivery.d("LOG DELIVERY", "onclick minus: " + mProductsArray.getJSONArray(groupPosition)
                .getJSONObject(childPosition));
            // This call comes before the count changes, and the decrement below runs whatever it
            // returns.
            parentActivity.checkMaxProductInOrder(product, false);
            int totalProcuctQuantity =
                mProductsArray.getJSONArray(groupPosition).getJSONObject(childPosition).getInt("QUANTITY");
            // The count never drops below zero: 3 becomes 2 and is shown, while 1 or 0 becomes 0
            // with "-" shown and the minus button hidden.
            if (totalProcuctQuantity - 1 > 0) {
                mProductsArray.getJSONArray(groupPosition).getJSONObject(childPosition)
                    .put("QUANTITY", --totalProcuctQuantity);
                labQuantity.setText("" + totalProcuctQuantity);
            } else {
                but_minus.setVisibility(View.INVISIBLE);
                mProductsArray.getJSONArray(groupPosition).getJSONObject(childPosition).put("QUANTITY", 0);
                labQuantity.setText("-");
            }
            // ACTION 2 marks a removed unit. It is broadcast even when the count was already 0,
            // and unlike the plus handler it does not set readable_extras.
            Intent updateIntent = new Intent(MenuRestaurantActivity.ACTION_UPDATE_ITEMS);
            updateIntent.putExtra("ACTION", 2);
            product.put("GROUP", groupPosition);
            product.put("CHILD", childPosition);
            updateIntent.putExtra("DATA", product.toString());
            mLayoutInflater.getContext().sendBroadcast(updateIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    OnClickListener minusOnlclick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            onClickMinusButton(v);
        }
    };

    /**
     * Caches the views of one product or subcategory row so a recycled row can be bound again
     * without new lookups.
     */
    class ProductViewHolder {
        RelativeLayout rlMain;
        LinearLayout imageSeccion;
        ImageView imgProduct;
        TextView labProductName;
        TextView labProductDescripcion;
        TextView labProductValue;
        LinearLayout layoutCrossText;
        TextView labProductValueDiscount;
        TextView labProductQuantity;
        Button butMinus;
        Button butPlus;
        LinearLayout quantitySeccion;
        ImageView iconRigthRow;
        ImageView bottom_line;
        ImageView star;
    }

    /**
     * Caches the views of one category header.
     */
    class CategoryViewHolder {
        RelativeLayout layoutCategory;
        TextView labCategoryName;
        ImageView arrowDownCateg;
        ImageView openIndicatorCateg;
        ImageView image;
        ImageView star;
    }

    /**
     * Decreases the count with no lower bound, unlike the minus button: 0 becomes -1.
     */
    public void removeQuantity(int groupPosition, int childPosition) throws JSONException {
        int totalProcuctQuantity =
            mProductsArray.getJSONArray(groupPosition).getJSONObject(childPosition).getInt("QUANTITY");
        mProductsArray.getJSONArray(groupPosition).getJSONObject(childPosition).put("QUANTITY", --totalProcuctQuantity);
    }

    /**
     * This variant reads the child entry as an array of objects and changes the object at
     * subChildPosition within it.
     */
    public void removeQuantity(int groupPosition, int childPosition, int subChildPosition) throws JSONException {
        int totalProcuctQuantity =
            mProductsArray.getJSONArray(groupPosition).getJSONArray(childPosition).getJSONObject(subChildPosition)
                .getInt("QUANTITY");
        mProductsArray.getJSONArray(groupPosition).getJSONArray(childPosition).getJSONObject(subChildPosition)
            .put("QUANTITY", --totalProcuctQuantity);
    }

    /**
     * Increases the count by one with no maximum check, unlike the plus button.
     */
    public void addQuantity(int groupPosition, int childPosition) throws JSONException {
        int totalProcuctQuantity =
            mProductsArray.getJSONArray(groupPosition).getJSONObject(childPosition).getInt("QUANTITY");
        mProductsArray.getJSONArray(groupPosition).getJSONObject(childPosition).put("QUANTITY", ++totalProcuctQuantity);
    }

    /**
     * Same as the two-position form, but for the object at subChildPosition inside a nested child
     * array.
     */
    public void addQuantity(int groupPosition, int childPosition, int subChildPosition) throws JSONException {
        int totalProcuctQuantity =
            mProductsArray.getJSONArray(groupPosition).getJSONArray(childPosition).getJSONObject(subChildPosition)
                .getInt("QUANTITY");
        mProductsArray.getJSONArray(groupPosition).getJSONArray(childPosition).getJSONObject(subChildPosition)
            .put("QUANTITY", ++totalProcuctQuantity);
    }

    @Override
    public void onClick(View v) {

        // The row body holds the quantity label under the lab_quantity tag, and the label holds
        // the positions, so the group and child positions are read as they are for the buttons.
        TextView labQuantity = ((TextView) v.getTag(R.id.lab_quantity));
        int groupPosition = Integer.parseInt((labQuantity.getTag(R.dimen.gruop_id).toString()));
        int childPosition = Integer.parseInt(labQuantity.getTag(R.dimen.child_id).toString());
        JSONObject prod = getChild(groupPosition, childPosition);
        try {
            // A subcategory tap hides the parent of the subcategory name label, sets that label to
            // the subcategory's name and switches to the subcategory's products.
            if (prod.getBoolean("isSubcategory")) {
                ((ViewGroup) parentActivity.getLabSubcategoryName().getParent()).setVisibility(View.INVISIBLE);
                parentActivity.getLabSubcategoryName().setText(prod.getString("nombre"));
                parentActivity.switchToProductsBySubcategory(prod.toString());
            } else if (prod.getInt("opciones") == 1) {
                parentActivity.ORIGIN = 0;
                parentActivity.setCurrentProduct(prod);
                parentActivity.getCurrentProduct().put("GROUP", groupPosition);
                parentActivity.getCurrentProduct().put("CHILD", childPosition);
                parentActivity.switchToExtras(parentActivity.getCurrentProduct().toString(), false);
            } else {
                parentActivity.ORIGIN = 0;
                parentActivity.setCurrentProduct(prod);
                parentActivity.getCurrentProduct().put("GROUP", groupPosition);
                parentActivity.getCurrentProduct().put("CHILD", childPosition);
                parentActivity.switchToExtras(parentActivity.getCurrentProduct().toString(), true);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}
