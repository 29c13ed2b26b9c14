package com.mivirel.android.limadelivery.adapters;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.ui.HistoricalOrderActivity;
import com.mivirel.android.limadelivery.util.RoundedTransformation;
import com.mivirel.android.limadelivery.util.Util;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists past orders held as a JSONArray of objects. Each row reads "establecimiento_nombre",
 * "hora", "total", "estado_id" and "logo" from the object at its position.
 */
public  class HistoricalOrderListAdapter extends BaseAdapter  {


    private LayoutInflater mLayoutInflater;
    private JSONArray orders;
    private JSONObject objectCurrency;


    private HistoricalOrderActivity parentActivity;

    public HistoricalOrderListAdapter(HistoricalOrderActivity activity, JSONArray array, LayoutInflater inflater, SharedPreferences preferences) {
        orders = array;
        mLayoutInflater = inflater;
        parentActivity = activity;
        try {
            // The city config is stored as a JSON string in preferences. If it cannot be parsed or
            // has no "Currency" object, an empty object is used instead, so the money formatting
            // still gets a non-null currency argument.
            objectCurrency  = new JSONObject(preferences.getString("JSON_INIT_CONFIG_CITY", "")).getJSONObject("Currency");
        } catch (JSONException e) {
            objectCurrency = new JSONObject();
            e.printStackTrace();
        }
    }

    public JSONArray getAddress() {

        return orders;
    }

    public int getCount() {
        return orders.length();
    }

    public JSONObject getItem(int item) {
        JSONObject ret = null;
        try {
            // For an index out of range or an entry that is not an object, this returns an empty
            // JSONObject, so callers never get null.
            ret = orders.getJSONObject(item);
        } catch (JSONException e) {
            e.printStackTrace();
            ret = new JSONObject();
        }
        return ret;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ViewHolder holder;
        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.order_row, null);

            // Creates a ViewHolder and store references to the children views
            // we want to bind data to.
            holder = new ViewHolder();
            holder.labName = (TextView) convertView.findViewById(R.id.lab_name);
            holder.labHour = (TextView) convertView.findViewById(R.id.text_var_hour);
            holder.labStatus = (TextView) convertView.findViewById(R.id.lab_status);
            holder.labValue = (TextView) convertView.findViewById(R.id.text_var_value);
            holder.logo = (ImageView) convertView.findViewById(R.id.logo);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }




        // A missing key aborts the rest of this block. Because rows are recycled, any field not
        // yet set keeps the text or image of the row this view last showed.
        try {
            holder.labName.setText(orders.getJSONObject(position).getString("establecimiento_nombre"));
            holder.labHour.setText(orders.getJSONObject(position).getString("hora"));
            holder.labValue.setText(Util.doubleToMoneyString(orders.getJSONObject(position).getDouble("total"), objectCurrency));
            // Only "1", "2" and "4" have a status label. Any other value shows none.
            holder.labStatus.setText("");
            if(orders.getJSONObject(position).getString("estado_id").equals("2"))
            {
                holder.labStatus.setText("CONFIRMADO");
                holder.labStatus.setTextColor(mLayoutInflater.getContext().getResources().getColor(R.color.green));
            }
            if(orders.getJSONObject(position).getString("estado_id").equals("4"))
            {
                holder.labStatus.setText("RECHAZADO");
                holder.labStatus.setTextColor(mLayoutInflater.getContext().getResources().getColor(R.color.red));

            }
            if(orders.getJSONObject(position).getString("estado_id").equals("1"))
            {
                holder.labStatus.setText("RECIBIDO");
                holder.labStatus.setTextColor(mLayoutInflater.getContext().getResources().getColor(R.color.light_blue_2));
            }

            // Picasso ties the request to the ImageView, so a recycled row's earlier load is
            // replaced. The placeholder shows while loading and when the load fails.
            // An empty logo loads nothing, so the placeholder shows.
            String logo = orders.getJSONObject(position).getString("logo");
            Picasso.with(parentActivity)
                    .load(logo.isEmpty() ? null : logo)
                    .transform(new RoundedTransformation(5, 0))
                    .fit().placeholder(R.drawable.placeholder2)
                    .error(R.drawable.placeholder2)
                    .into(holder.logo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    class ViewHolder {
        TextView labName;
        TextView labHour;
        TextView labStatus;
        TextView labValue;
        ImageView logo;
    }

}
