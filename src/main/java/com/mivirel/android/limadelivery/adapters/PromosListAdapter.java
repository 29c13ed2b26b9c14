/*
 * Shows promotions from a JSON array as list rows and opens the promoted restaurant's menu when a
 * row is tapped. The constructor first filters the array, so counts and positions refer to the
 * filtered copy. getView binds the name, a Picasso-loaded image and a highlighted or plain
 * background. onItemClick resolves the tapped item through getItem, which subtracts one for a
 * header, then starts MenuRestaurantActivity for a result.
 */
package com.mivirel.android.limadelivery.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.ui.MenuRestaurantActivity;
import com.mivirel.android.limadelivery.ui.MultisActivity;
import com.mivirel.android.limadelivery.util.AppStatus;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromosListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * After construction this holds the filtered array built by checkJsonArray, not the array
     * passed in.
     */
    private JSONArray promos;
    private LayoutInflater mLayoutInflater;
    private boolean hasHeader;
    private MultisActivity parentActivity;

    public PromosListAdapter(JSONArray promos, LayoutInflater inflater, boolean hasHeader, MultisActivity parentActivity) {
        this.promos = promos;
        this.mLayoutInflater = inflater;
        this.hasHeader = hasHeader;
        this.parentActivity = parentActivity;
        checkJsonArray();
    }

    /**
     * Builds a new array keeping only JSONObject entries whose event is not show_menudeldia_list,
     * ignoring case; for example [promoA, "x", menuEvent] keeps only promoA.
     */
    private void checkJsonArray() {
        JSONArray arrayChecked = new JSONArray();

        int length = promos.length();
        for (int i = 0; i < length; i++) {
            JSONObject promo = promos.optJSONObject(i);
            if (promo != null) {
                if (!promo.optString("event").equalsIgnoreCase("show_menudeldia_list"))
                    arrayChecked.put(promo);
            }
        }

        promos = arrayChecked;
    }

    /**
     * Returns the filtered promotions array.
     */
    public JSONArray getAddress() {
        return this.promos;
    }

    @Override
    public int getCount() {
        return promos.length();
    }

    @Override
    public JSONObject getItem(int index) {

        JSONObject restaurant;
        try {
            // Header shift: list position 1 maps to element 0; an out-of-range index is logged and
            // returns an empty object.
            if (this.hasHeader)
                restaurant = promos.getJSONObject(index - 1);
            else
                restaurant = promos.getJSONObject(index);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.promo_row, null);
            holder = new ViewHolder();

            holder.textPromo = (TextView) convertView.findViewById(R.id.text_promo);
            holder.imgPromo = (ImageView) convertView.findViewById(R.id.img_promo_row);
            holder.buttonPromo = (LinearLayout) convertView.findViewById(R.id.layout_button_promo);
            holder.lyPromo = (LinearLayout) convertView.findViewById(R.id.layout_promo_row);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // getString throws for a missing nombre or imagen_path, which skips the rest of the
            // binding, so the row keeps whatever it showed before.
            holder.textPromo.setText(promos.getJSONObject(position).getString("nombre"));

            // The placeholder covers both the loading period and a failed load, and replaces any
            // image a recycled row was showing.
            Picasso.with(parentActivity).load(promos.getJSONObject(position).getString("imagen_path"))
                    .placeholder(R.drawable.promo_placeholder)
                    .error(R.drawable.promo_placeholder)
                    .into(holder.imgPromo);
            // A destacado of true selects the outstanding background; an absent or false value
            // gives the normal one.
            if (promos.getJSONObject(position).optBoolean("destacado", false)) {
                holder.lyPromo.setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.promo_outstanding_patch));
            } else {
                holder.lyPromo.setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.promo_patch));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // If image handling runs out of memory, the row falls back to the placeholder image.
            holder.imgPromo.setImageResource(R.drawable.promo_placeholder);
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView textPromo;
        public ImageView imgPromo;
        public LinearLayout buttonPromo;
        public LinearLayout lyPromo;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a network connection only a short toast is shown and no activity starts.
        if (AppStatus.isNetworkAvailable(parentActivity)) {
            try {
                JSONObject promo = getItem(position);
                Intent i = new Intent(parentActivity, MenuRestaurantActivity.class);
                // establecimiento_id is required; if it is absent the JSONException is logged and
                // nothing starts. id and destacado fall back to an empty string and false.
                i.putExtra("restaurant_id", promo.getString("establecimiento_id"));
                i.putExtra("FROM_PROMO", true);
                i.putExtra("id_promo", promo.optString("id", ""));
                i.putExtra("outstanding_promo", promo.optBoolean("destacado", false));
                // Forwards the gps extra from the hosting activity's own intent, so that intent
                // must carry extras.
                i.putExtra("gps", parentActivity.getIntent().getExtras().getString("gps"));
                // Request code 13 identifies this launch in the hosting activity's result
                // callback.
                parentActivity.startActivityForResult(i, 13);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(parentActivity, R.string.msg_network_need, Toast.LENGTH_SHORT).show();
        }
    }
}
