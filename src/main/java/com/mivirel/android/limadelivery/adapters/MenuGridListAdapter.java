/*
 * Shows a restaurant menu as an expandable list where each child row holds up to three products
 * side by side, or one subcategory entry. The constructor and setCategories reshape each
 * category's flat product list in mProductsArray into rows of three, and getChildView reads those
 * rows to fill a recycled three-cell layout whose cells are each a third of the menu list's width.
 * Each filled cell is tagged with its product object, stamped with GROUP, CHILD and SUBCHILD
 * positions. The add, plus and minus listeners walk up the view tree to find that product and the
 * row holder, change QUANTITY in mProductsArray, update the cell and broadcast an
 * ACTION_UPDATE_ITEMS intent. Tapping a subcategory entry hands it to the parent activity to
 * switch lists.
 */
package com.mivirel.android.limadelivery.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.ui.MenuRestaurantActivity;
import com.mivirel.android.limadelivery.ui.fragment.dialog.MaxProductReachDialog;
import com.mivirel.android.limadelivery.util.LogDelivery;
import com.mivirel.android.limadelivery.util.RoundedTransformation;
import com.mivirel.android.limadelivery.util.Util;
import com.squareup.picasso.Picasso;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses mProductsArray, mJsonMenu, objectCurrency and parentActivity from MenuListAdapter; this
 * subclass changes how those products are grouped and drawn.
 */
public class MenuGridListAdapter extends MenuListAdapter {

    /**
     * Application context used for the inflater, string resources, Picasso loads and
     * sendBroadcast.
     */
    private Context mContext;
    /**
     * Fixed pixel width given to each of the three cells in every inflated row.
     */
    private int widthListItem;

    public MenuGridListAdapter(LayoutInflater inflater, JSONArray categorias, String dominio, String discount, SharedPreferences preferences, MenuRestaurantActivity activity) {
        super(inflater, categorias, dominio, discount, preferences, activity);
        mContext = activity.getApplicationContext();
        // getWidth is 0 until the list has been laid out, so the adapter must be built after
        // layout for cells to get a nonzero width; integer division drops the remainder, e.g. 1000
        // px gives 333 px cells.
        widthListItem = activity.findViewById(R.id.list_menu).getWidth()/3;                             // width of one grid cell in px
        try {
            // Grouping runs once here on the lists already in mProductsArray; a JSON error leaves
            // the remaining categories ungrouped.
            groupProductsByRow();                                       // Group products every 3 to display in a grid
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Supporting method that groups the products by rows. A row is just a JSONArray of 3 items
     * @throws JSONException
     */
    private void groupProductsByRow() throws JSONException {
        //Loop per category
        int lenghtCateg = mProductsArray.length();

        // Each category entry of mProductsArray is replaced in place by its grouped form.
        for (int i = 0; i < lenghtCateg; i++) {
            JSONArray arrayGroupBy3 = new JSONArray();
            JSONArray array = mProductsArray.getJSONArray(i);
            int lengthProducts = array.length();

            // Only the first entry is checked: an empty category, or one whose first entry has
            // isSubcategory true, is kept as a list of JSONObjects, which getChildView later draws
            // as subcategory rows.
            if( lengthProducts > 0 && array.optJSONObject(0).optBoolean("isSubcategory", false) == false) {
                int j = 0;
                // Set once a row runs past the end of the products, which ends the loop.
                boolean alreadyFinished = false;

                //Response is organized by product
                while (j < lengthProducts && alreadyFinished == false) {
                    // The row is filled item by item, so when a get past the end throws, the items
                    // put before it stay in the row.
                    JSONArray rowArray = new JSONArray();
                    try {
                        // Example with 7 products: rows [0,1,2] and [3,4,5] fill fully; at j = 6,
                        // get(7) throws, so the row [6] is still added and the loop stops.
                        rowArray.put(array.get(j));
                        rowArray.put(array.get(j+1));
                        rowArray.put(array.get(j+2));
                    } catch (JSONException e) {
                        // JSONArray.get throws JSONException for an index out of range; here that
                        // signals the short last row, not a failure.
                        LogDelivery.d("LOG DELIVERY", "max lenght reached, exception catched.");
                        alreadyFinished = true;
                    }
                    LogDelivery.d("LOG DELIVERY", rowArray.toString());
                    // Added even when shorter than three; getChildView blanks the missing cells.
                    arrayGroupBy3.put(rowArray);
                    // With an exact multiple, e.g. 6 products, j reaches 6 and the loop ends
                    // without an exception, so no empty row is added.
                    j+=3;
                }
                // After this the category holds JSONArrays of rows instead of products, so this
                // method expects flat lists; setCategories rebuilds mProductsArray before grouping
                // again.
                mProductsArray.put(i, arrayGroupBy3);
                LogDelivery.i("iarl", i + " iarl product grid agrupando response "+mProductsArray.get(i).toString());
            } else {
                // Subcategory and empty categories are stored back unchanged.
                mProductsArray.put(i, array);
                LogDelivery.i("iarl", i + " iarl product grid agrupando response "+mProductsArray.get(i).toString());
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {                                //Child is the sub raw (3 items per row)
        // Counts rows, not products: 7 products give 3 children, and a subcategory category gives
        // one child per subcategory; a JSON error yields 0 children.
        int length = 0 ;
        try {
            length = mProductsArray.getJSONArray(groupPosition).length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return length;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Group and child ids are just positions, so they change whenever the data is regrouped, which
     * is why hasStableIds reports false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Views of one product cell, filled by loadStructureViewHolder and bound by
     * loadSingleItemOfRow.
     */
    static class ViewHolder {
        TextView title;
        TextView price;
        TextView description;
        ImageView image;
        Button buttonMinus;
        Button buttonPlus;
        Button buttonAdd;
        LinearLayout layoutContainer;
        TextView textCounterProduct;
    }

    /**
     * Helper class designed to keep all the views referenced inside of a row
     */
    static class ViewHolderRow {
        /**
         * Shown only for subcategory entries; its tag holds the subcategory object read by its
         * click listener.
         */
        LinearLayout subCategoryRow;
        ImageView iconRigthRow;
        /**
         * Container of the three product cells, hidden for subcategory entries.
         */
        LinearLayout productRow;
        TextView labProductName;
        //Every row has 3 items
        ViewHolder []viewHoldersBy3;

        /**
         * All three cell holders are created up front so loadStructureViewHolder can assign their
         * views by index.
         */
        ViewHolderRow () {
            viewHoldersBy3 = new ViewHolder[3];
            viewHoldersBy3[0] = new ViewHolder();
            viewHoldersBy3[1] = new ViewHolder();
            viewHoldersBy3[2] = new ViewHolder();
        }
    }

    /**
     * Supporting method that completes a single item of a row with the data of the given JSONObjectsProduct and its position
     * @param holder
     * @param jsonObjectProduct
     * @param position
     * @throws JSONException
     * @throws ParseException
     */
    private void loadSingleItemOfRow(ViewHolderRow holder, JSONObject jsonObjectProduct, int position) throws JSONException, ParseException {
        // getString throws when a key is missing; the exception reaches getChildView, which only
        // logs it, so the cell keeps whatever the recycled view showed before.
        holder.viewHoldersBy3[position].title.setText(jsonObjectProduct.getString("nombre"));
        // Price text is formatted with the inherited objectCurrency; this call is the source of
        // the declared ParseException.
        holder.viewHoldersBy3[position].price.setText(Util.doubleToMoneyString(jsonObjectProduct.getString("precio"), objectCurrency));

        // A blank or whitespace-only description shows the no-description text instead.
        if (jsonObjectProduct.getString("descripcion").trim().isEmpty()) {
            holder.viewHoldersBy3[position].description.setText(mContext.getResources().getText(R.string.text_no_description));
        }
        else {
            holder.viewHoldersBy3[position].description.setText(jsonObjectProduct.optString("descripcion", mContext.getResources().getText(R.string.text_no_description).toString()));
        }

        // Views are recycled, so the image is made visible again on every bind.
        holder.viewHoldersBy3[position].image.setVisibility(View.VISIBLE);
        holder.viewHoldersBy3[position].buttonAdd.setOnClickListener(addOnclickGrid);
        holder.viewHoldersBy3[position].buttonPlus.setOnClickListener(plusOnclickGrid);
        holder.viewHoldersBy3[position].buttonMinus.setOnClickListener(minusOnclickGrid);

        // QUANTITY picks the controls: above zero the counter and the plus/minus container show
        // and Add is hidden; otherwise the reverse. Both branches set every view because a
        // recycled cell may still show another product's state.
        if(jsonObjectProduct.getInt("QUANTITY")>0){
            holder.viewHoldersBy3[position].textCounterProduct.setText(""+  jsonObjectProduct.getInt("QUANTITY"));
            holder.viewHoldersBy3[position].buttonAdd.setVisibility(View.GONE);
            holder.viewHoldersBy3[position].textCounterProduct.setVisibility(View.VISIBLE);
            ((LinearLayout)holder.viewHoldersBy3[position].buttonPlus.getParent()).setVisibility(View.VISIBLE);
        }
        else{
            // With no items, the counter keeps its space as INVISIBLE and shows "-".
            holder.viewHoldersBy3[position].textCounterProduct.setText("-");
            holder.viewHoldersBy3[position].textCounterProduct.setVisibility(View.INVISIBLE);
            holder.viewHoldersBy3[position].buttonAdd.setVisibility(View.VISIBLE);
            ((LinearLayout)holder.viewHoldersBy3[position].buttonPlus.getParent()).setVisibility(View.GONE);
        }

        // An empty URL or the literal text "null" (matches needs the whole string to be "null")
        // loads the placeholder drawable; a real URL also falls back to it while loading or on
        // error.
        String urlproduct = jsonObjectProduct.getString("img_url");
        holder.viewHoldersBy3[position].image.setVisibility(View.VISIBLE);
        if (!(urlproduct.matches("null") || urlproduct.isEmpty())) {
            Picasso.with(mContext)
                    .load(urlproduct)
                    .transform(new RoundedTransformation(8, 0))
                    .fit()
                    .placeholder(R.drawable.placeholder2)
                    .error(R.drawable.placeholder2)
                    .into(holder.viewHoldersBy3[position].image);
        }
        else {
            Picasso.with(mContext)
                    .load(R.drawable.placeholder2)
                    .transform(new RoundedTransformation(8, 0))
                    .fit()
                    .placeholder(R.drawable.placeholder2)
                    .error(R.drawable.placeholder2)
                    .into(holder.viewHoldersBy3[position].image);
        }
    }

    /**
     * Supporting method that assigns the view elements to the view holder. This method is used for the grouping the products
     * into rows (3 items per row)
     * @param holderRow
     * @param convertView
     */
    private void loadStructureViewHolder(ViewHolderRow holderRow, View convertView)
    {
        // Looked up once per inflated view; the listener reads the tag at click time, so a
        // recycled row acts on whatever subcategory getChildView bound last.
        holderRow.subCategoryRow = (LinearLayout) convertView.findViewById(R.id.sub_category_row);
        holderRow.iconRigthRow = (ImageView) convertView.findViewById(R.id.rigth_row);
        holderRow.labProductName = (TextView) convertView.findViewById(R.id.lab_product_name);
        holderRow.subCategoryRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag was set in getChildView with the subcategory object and its positions.
                JSONObject product = (JSONObject)view.getTag();
                LogDelivery.d("LOG DELIVERY",  "onclick plus childPosition grid: "+ product.toString());
                try {
                    //Set the subcategory title
                    parentActivity.getLabSubcategoryName().setText(product.getString("nombre"));
                    //Switch to the sub category, sending the product as params
                    parentActivity.switchToProductsBySubcategory(product.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Views without a suffix belong to cell 0, suffix 2 to cell 1 and suffix 3 to cell 2.
        holderRow.productRow = (LinearLayout) convertView.findViewById(R.id.product_row);
        holderRow.viewHoldersBy3[0].title = (TextView) convertView.findViewById(R.id.text_name_product);
        holderRow.viewHoldersBy3[0].price = (TextView) convertView.findViewById(R.id.text_price_product);
        holderRow.viewHoldersBy3[0].description = (TextView) convertView.findViewById(R.id.text_name_desc);
        holderRow.viewHoldersBy3[0].image = (ImageView) convertView.findViewById(R.id.img_menu);
        holderRow.viewHoldersBy3[0].buttonAdd = (Button) convertView.findViewById(R.id.layout_button_add);
        holderRow.viewHoldersBy3[0].buttonPlus = (Button) convertView.findViewById(R.id.button_plus);
        holderRow.viewHoldersBy3[0].buttonMinus = (Button) convertView.findViewById(R.id.button_minus);
        // layoutContainer is the cell whose tag carries the product the buttons act on.
        holderRow.viewHoldersBy3[0].layoutContainer = (LinearLayout) convertView.findViewById(R.id.layout_product1);
        holderRow.viewHoldersBy3[0].textCounterProduct = (TextView)convertView.findViewById(R.id.text_counter);

        holderRow.viewHoldersBy3[1].title = (TextView) convertView.findViewById(R.id.text_name_product2);
        holderRow.viewHoldersBy3[1].price = (TextView) convertView.findViewById(R.id.text_price_product2);
        holderRow.viewHoldersBy3[1].description = (TextView) convertView.findViewById(R.id.text_name_desc2);
        holderRow.viewHoldersBy3[1].image = (ImageView) convertView.findViewById(R.id.img_menu2);
        holderRow.viewHoldersBy3[1].buttonAdd = (Button) convertView.findViewById(R.id.layout_button_add2);
        holderRow.viewHoldersBy3[1].buttonPlus = (Button) convertView.findViewById(R.id.button_plus2);
        holderRow.viewHoldersBy3[1].buttonMinus = (Button) convertView.findViewById(R.id.button_minus2);
        holderRow.viewHoldersBy3[1].layoutContainer = (LinearLayout) convertView.findViewById(R.id.layout_product2);
        holderRow.viewHoldersBy3[1].textCounterProduct = (TextView)convertView.findViewById(R.id.text_counter2);

        holderRow.viewHoldersBy3[2].title = (TextView) convertView.findViewById(R.id.text_name_product3);
        holderRow.viewHoldersBy3[2].price = (TextView) convertView.findViewById(R.id.text_price_product3);
        holderRow.viewHoldersBy3[2].description = (TextView) convertView.findViewById(R.id.text_name_desc3);
        holderRow.viewHoldersBy3[2].image = (ImageView) convertView.findViewById(R.id.img_menu3);
        holderRow.viewHoldersBy3[2].buttonAdd = (Button) convertView.findViewById(R.id.layout_button_add3);
        holderRow.viewHoldersBy3[2].buttonPlus = (Button) convertView.findViewById(R.id.button_plus3);
        holderRow.viewHoldersBy3[2].buttonMinus = (Button) convertView.findViewById(R.id.button_minus3);
        holderRow.viewHoldersBy3[2].layoutContainer = (LinearLayout) convertView.findViewById(R.id.layout_product3);
        holderRow.viewHoldersBy3[2].textCounterProduct = (TextView)convertView.findViewById(R.id.text_counter3);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolderRow holderRow;
        //View holder pattern implemented.
        if (convertView == null) {
            // Inflation happens only for new views; recycled views reuse the holder stored in
            // their tag.
            final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_grid_3items, parent, false);
            //In addition, we create the holder object and load the items using the method loadStructureViewHolder
            holderRow = new ViewHolderRow();
            // Cell widths are set before the view is first laid out, using the width computed in
            // the constructor.
            convertView.findViewById(R.id.layout_product1).getLayoutParams().width = widthListItem;
            convertView.findViewById(R.id.layout_product2).getLayoutParams().width = widthListItem;
            convertView.findViewById(R.id.layout_product3).getLayoutParams().width = widthListItem;

            loadStructureViewHolder(holderRow, convertView);
            // The root's tag holds the row holder, which the button handlers reach by walking up
            // from the tapped button.
            convertView.setTag(holderRow);
        } else {
            holderRow = (ViewHolderRow) convertView.getTag();
        }

        try {
            //if is Subcategory
            if( mProductsArray.getJSONArray(groupPosition).get(childPosition) instanceof JSONObject) {
                holderRow.productRow.setVisibility(View.GONE);
                holderRow.subCategoryRow.setVisibility(View.VISIBLE);
                holderRow.iconRigthRow.setImageResource(R.drawable.arrow_right);
                JSONObject jsonObjectProduct = mProductsArray.getJSONArray(groupPosition).getJSONObject(childPosition);
                // Positions are stamped so the click listener can act on the object without
                // knowing where it came from; SUBCHILD is 0 since a subcategory fills the whole
                // row.
                jsonObjectProduct.put("GROUP", groupPosition);
                jsonObjectProduct.put("CHILD", childPosition);
                jsonObjectProduct.put("SUBCHILD", 0);
                holderRow.subCategoryRow.setTag(jsonObjectProduct);
                LogDelivery.i("iarl", "iarl product grid category "+ jsonObjectProduct.toString());
                holderRow.labProductName.setText(jsonObjectProduct.getString("nombre"));
            }
            //if is Product
            else {
                holderRow.subCategoryRow.setVisibility(View.GONE);
                holderRow.productRow.setVisibility(View.VISIBLE);
                LogDelivery.i("iarl", "iarl product grid group"+mProductsArray.getJSONArray(groupPosition).toString());
                LogDelivery.i("iarl", "iarl product grid "+mProductsArray.getJSONArray(groupPosition).getJSONArray(childPosition));
                // Row length is 1 to 3; only the last row of a category can be shorter.
                int lengtRow = mProductsArray.getJSONArray(groupPosition).getJSONArray(childPosition).length();

                //Per product
                for(int i=0 ; i<3; i++) {
                    // Example: a row of length 1 fills cell 0 and blanks cells 1 and 2.
                    if (i<lengtRow) {
                        ((ViewGroup)holderRow.viewHoldersBy3[i].title.getParent()).setVisibility(View.VISIBLE);
                        JSONObject jsonObjectProduct = mProductsArray.getJSONArray(groupPosition).getJSONArray(childPosition).getJSONObject(i);
                        //Put rows positions in the jsonObject
                        jsonObjectProduct.put("GROUP", groupPosition);
                        jsonObjectProduct.put("CHILD", childPosition);
                        jsonObjectProduct.put("SUBCHILD", i);
                        holderRow.viewHoldersBy3[i].layoutContainer.setTag(jsonObjectProduct);
                        loadSingleItemOfRow(holderRow, jsonObjectProduct, i);
                    } else {
                        // Texts and the image are cleared so a recycled cell does not keep another
                        // product's data.
                        holderRow.viewHoldersBy3[i].title.setText("");
                        holderRow.viewHoldersBy3[i].price.setText("");
                        holderRow.viewHoldersBy3[i].description.setText("");
                        Picasso.with(mContext)
                                .load(R.drawable.placeholder2)
                                .transform(new RoundedTransformation(8, 0))
                                .fit()
                                .into(holderRow.viewHoldersBy3[i].image);
                        ((ViewGroup)holderRow.viewHoldersBy3[i].title.getParent()).setVisibility(View.INVISIBLE);
                    }
                }
            }

        } catch (JSONException e) {
            // JSON or price parse errors are only logged; the view is returned partly bound.
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public void setCategories(JSONArray categorias) {
        // Replaces the menu, rebuilds the flat product lists through populateProductList, then
        // groups them again.
        mJsonMenu = categorias;
        mProductsArray = populateProductList(mJsonMenu, false);
        try {
            groupProductsByRow();
            // The list refreshes only when grouping succeeds; on a JSON error mProductsArray is
            // already replaced but no refresh is requested.
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onClickCategory( View v) {
    }

    /**
     * One listener instance is shared by every cell's Add button; the tapped view alone identifies
     * the product.
     */
    View.OnClickListener addOnclickGrid = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickAddButton(v);
        }
    };

    /**
     * Add onClick for buttons
     */
    private void onClickAddButton( View v) {
        //v is layout button or grid item layout product //v.getparent()
        ViewGroup buttonParent = (ViewGroup) v.getParent().getParent();                     //Get the grid product layout
        ViewHolderRow viewHolderRow = (ViewHolderRow) ((ViewGroup)v.getParent().getParent().getParent().getParent()).getTag();
        JSONObject product = (JSONObject) buttonParent.getTag();
        LogDelivery.d("LOG DELIVERY",  "onclick plus childPosition grid: "+ product.toString());
        try {
            // JSON errors while adding are only logged.
            addProduct(product, buttonParent, viewHolderRow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every cell's plus button.
     */
    View.OnClickListener plusOnclickGrid = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickPlusButton(v);
        }
    };

    private void onClickPlusButton( View v) {
        //v is layout button or grid item layout product //v.getparent()
        ViewGroup buttonParent = (ViewGroup) v.getParent().getParent().getParent();
        ViewHolderRow viewHolderRow = (ViewHolderRow) ((ViewGroup)v.getParent().getParent().getParent().getParent().getParent()).getTag();                     //Get the row holder
        JSONObject product = (JSONObject) buttonParent.getTag();                                //Get the related product
        LogDelivery.d("LOG DELIVERY",  "onclick plus childPosition grid: "+ product.toString());
        LogDelivery.d("LOG DELIVERY",  "onclick plus childPosition grid holderRow : "+ viewHolderRow);
        try {
            addProduct(product, buttonParent, viewHolderRow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds one unit of the tapped product if the activity allows it, otherwise shows the limit
     * dialog.
     */
    private void addProduct(JSONObject product, ViewGroup buttonParent, ViewHolderRow viewHolderRow) throws JSONException {
        // These are the positions stamped in getChildView; they address the product inside the
        // grouped mProductsArray.
        int groupPosition = product.getInt("GROUP");
        int childPosition = product.getInt("CHILD");
        int subChildPosition = product.getInt("SUBCHILD");

        // Called with true when adding; false means the limit is reached and nothing changes.
        if (parentActivity.checkMaxProductInOrder(product, true)) {
            int currentQuantity = 0;
            // The count is read, incremented and read back from mProductsArray, the structure
            // getChildView rebinds from, so the new quantity survives recycling.
            currentQuantity = mProductsArray.getJSONArray(groupPosition).getJSONArray(childPosition).getJSONObject(subChildPosition).getInt("QUANTITY");
            mProductsArray.getJSONArray(groupPosition).getJSONArray(childPosition).getJSONObject(subChildPosition).put("QUANTITY", currentQuantity + 1);
            currentQuantity = mProductsArray.getJSONArray(groupPosition).getJSONArray(childPosition).getJSONObject(subChildPosition).getInt("QUANTITY");

            LogDelivery.d("LOG DELIVERY",  "onclick plus childPosition grid: "+ viewHolderRow.viewHoldersBy3[subChildPosition]);
            // Example: QUANTITY 0 becomes 1, the counter shows "1", Add is hidden and the
            // plus/minus container appears.
            viewHolderRow.viewHoldersBy3[subChildPosition].textCounterProduct.setText(""+currentQuantity);
            if(currentQuantity>0){
                viewHolderRow.viewHoldersBy3[subChildPosition].buttonAdd.setVisibility(View.GONE);
                ((LinearLayout)viewHolderRow.viewHoldersBy3[subChildPosition].buttonPlus.getParent()).setVisibility(View.VISIBLE);
                viewHolderRow.viewHoldersBy3[subChildPosition].textCounterProduct.setVisibility(View.VISIBLE);
            }
            // Cleared on the tagged product before it is serialized into the broadcast.
            product.put("readable_extras", "");

            //add it to the cart
            Intent pendingIntent = new Intent(MenuRestaurantActivity.ACTION_UPDATE_ITEMS);
            // ACTION 1 marks an addition; DATA carries the product as JSON text.
            pendingIntent.putExtra("ACTION", 1);
            pendingIntent.putExtra("DATA", product.toString());
            mContext.sendBroadcast(pendingIntent);
        } else {
            MaxProductReachDialog maxReach = new MaxProductReachDialog();
            Bundle arguments = new Bundle();
            // getString throws if the product has no restringir value, so the dialog is then not
            // shown.
            arguments.putString("restringir", product.getString("restringir"));
            maxReach.setArguments(arguments);
            maxReach.show(parentActivity.getSupportFragmentManager(), "maxReach");
        }
    }

    /**
     * Shared by every cell's minus button.
     */
    View.OnClickListener minusOnclickGrid = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickMinusButton(v);
        }
    };

    private void onClickMinusButton( View v) {
        //v is layout button or grid item layout product
        ViewGroup buttonParent = (ViewGroup) v.getParent().getParent().getParent();
        ViewHolderRow viewHolderRow = (ViewHolderRow) ((ViewGroup)v.getParent().getParent().getParent().getParent().getParent()).getTag();                     //Get the row holder
        JSONObject product = (JSONObject) buttonParent.getTag();                                //Get the related product
        LogDelivery.d("LOG DELIVERY",  "onclick plus childPosition grid: "+ product.toString());
        try {
            removeProduct(product, buttonParent, viewHolderRow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one unit of the tapped product and switches the cell back to the Add button when
     * none remain.
     */
    private void removeProduct(JSONObject product, ViewGroup buttonParent, ViewHolderRow viewHolderRow) throws JSONException {
        int groupPosition = product.getInt("GROUP");
        int childPosition = product.getInt("CHILD");
        int subChildPosition = product.getInt("SUBCHILD");

        // Called with false when removing; its result does not gate the removal below.
        parentActivity.checkMaxProductInOrder(product, false);
        int currentQuantity = mProductsArray.getJSONArray(groupPosition).getJSONArray(childPosition).getJSONObject(subChildPosition).getInt("QUANTITY");

        // Example: 2 becomes 1 and the counter shows "1"; from 1, or from 0, the else branch sets
        // QUANTITY to 0.
        if ((currentQuantity - 1) > 0) {
            mProductsArray.getJSONArray(groupPosition).getJSONArray(childPosition).getJSONObject(subChildPosition).put("QUANTITY", currentQuantity - 1);
            currentQuantity = mProductsArray.getJSONArray(groupPosition).getJSONArray(childPosition).getJSONObject(subChildPosition).getInt("QUANTITY");
            viewHolderRow.viewHoldersBy3[subChildPosition].textCounterProduct.setText(""+currentQuantity);
            viewHolderRow.viewHoldersBy3[subChildPosition].textCounterProduct.setVisibility(View.VISIBLE);
        }
        else {
            // At zero the cell shows Add again and hides the counter and the plus/minus container.
            mProductsArray.getJSONArray(groupPosition).getJSONArray(childPosition).getJSONObject(subChildPosition).put("QUANTITY", 0);
            viewHolderRow.viewHoldersBy3[subChildPosition].textCounterProduct.setText("-");
            viewHolderRow.viewHoldersBy3[subChildPosition].buttonAdd.setVisibility(View.VISIBLE);
            ((LinearLayout)viewHolderRow.viewHoldersBy3[subChildPosition].buttonPlus.getParent()).setVisibility(View.GONE);
            viewHolderRow.viewHoldersBy3[subChildPosition].textCounterProduct.setVisibility(View.GONE);

        }

        //remove it from the cart
        Intent pendingIntent = new Intent(MenuRestaurantActivity.ACTION_UPDATE_ITEMS);
        // ACTION 2 marks a removal and is sent on every tap, including the one that brings
        // QUANTITY to zero.
        pendingIntent.putExtra("ACTION", 2);
        pendingIntent.putExtra("DATA", product.toString());
        mContext.sendBroadcast(pendingIntent);
    }

}
