/*
 * Shows one group of products as a grid. mMobileValues is an array of arrays, and groupPosition
 * picks the inner array read by getCount, getItem and getView. Each cell shows the name, the price
 * formatted by Util.doubleToMoneyString with the currency object, the description, and a rounded
 * image loaded with Picasso. Cells are reused with their ViewHolder kept in the tag.
 */
package com.mivirel.android.limadelivery.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.util.RoundedTransformation;
import com.mivirel.android.limadelivery.util.Util;
import com.squareup.picasso.Picasso;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridAdapter extends BaseAdapter {
    private Context mContext;
    private final JSONArray mMobileValues;
    private int groupPosition;
    private JSONObject objectCurrency;

    // Constructor
    public GridAdapter(Context c, JSONArray mobileValues, int groupPosition, JSONObject currency) {
        mContext = c;
        mMobileValues = mobileValues;
        this.groupPosition = groupPosition;
        this.objectCurrency = currency;
    }

    /**
     * Returns 0 when groupPosition has no inner array, so the grid shows nothing instead of
     * failing.
     */
    public int getCount() {
        int count = 0;
        try {
            count = mMobileValues.getJSONArray(groupPosition).length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    public JSONObject getItem(int position) {
        JSONObject object = null;
        try {
            // Null when the group or the position is missing; the exception is logged.
            object = mMobileValues.getJSONArray(groupPosition).getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder {
        TextView title;
        TextView price;
        TextView description;
        ImageView image;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View gridView;

        if (view == null) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false keeps the layout root's parameters and
            // leaves adding the cell to the grid.
            gridView = inflater.inflate(R.layout.row_grid_3items, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) gridView.findViewById(R.id.text_name_product);
            viewHolder.price = (TextView) gridView.findViewById(R.id.text_price_product);
            viewHolder.description = (TextView) gridView.findViewById(R.id.text_name_desc);
            viewHolder.image = (ImageView) gridView.findViewById(R.id.img_menu);

            gridView.setTag(viewHolder);

        } else {
            gridView = view;
        }

        ViewHolder holder = (ViewHolder) gridView.getTag();

        // A missing nombre, precio, descripcion or img_url throws, as does a ParseException from
        // price formatting, and either stops the bind. Fields set before the throw keep their new
        // values, and the rest keep what the recycled cell showed.
        try {
            JSONObject jsonObjectProduct = mMobileValues.getJSONArray(groupPosition).getJSONObject(position);
            holder.title.setText(jsonObjectProduct.getString("nombre"));

            holder.price.setText(Util.doubleToMoneyString(jsonObjectProduct.getString("precio"), objectCurrency));

            // getString throws if the key is absent. A description of only spaces counts as empty
            // and shows "(sin descripción)".
            if (jsonObjectProduct.getString("descripcion").trim().isEmpty()) {
                holder.description.setText("(sin descripción)");

            } else {
                holder.description.setText(jsonObjectProduct.optString("descripcion", "(sin descripción)"));
            }

            holder.image.setVisibility(View.VISIBLE);

            String urlproduct = jsonObjectProduct.getString("img_url");

            holder.image.setVisibility(View.VISIBLE);

            // getString turns a JSON null into the text "null", which this check treats as no
            // image, just like an empty URL.
            if (!urlproduct.matches("null") && !urlproduct.isEmpty()) {
                Picasso.with(mContext).load(urlproduct).transform(new RoundedTransformation(8, 0)).fit().placeholder(R.drawable.placeholder2).error(R.drawable.placeholder2).into(holder.image);

            } else {
                // Loading the placeholder through Picasso also replaces any image request still
                // pending for this recycled view.
                Picasso.with(mContext).load(R.drawable.placeholder2).transform(new RoundedTransformation(8, 0)).fit().placeholder(R.drawable.placeholder2).error(R.drawable.placeholder2).into(holder.image);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return gridView;
    }


}
