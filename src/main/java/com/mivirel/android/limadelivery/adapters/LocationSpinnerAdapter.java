/*
 * Supplies location entries from a SparseArray of JSON objects to a spinner, showing each entry's
 * "nombre" and, for countries, its flag drawable. Positions are indexes into the SparseArray,
 * which keeps ascending key order, so getItem, getView and getItemPosByNameJson agree on what a
 * position means. Callers can read the array or swap it through getArrayData and setArrayData.
 */
package com.mivirel.android.limadelivery.adapters;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.ui.MultisActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationSpinnerAdapter extends BaseAdapter {


    private LayoutInflater layoutInflater;

    private boolean locationCountry;

    /**
     * Held by reference and not copied, so changes the caller makes to this array show up in the
     * spinner.
     */
    private SparseArray<JSONObject> array;

    private MultisActivity activityParent;

    public LocationSpinnerAdapter(MultisActivity activity, SparseArray<JSONObject> array, boolean locationCountry){
        this.locationCountry = locationCountry;
        this.array = array;
        layoutInflater = activity.getLayoutInflater();
        this.activityParent = activity;
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int position) {
        // valueAt takes an index, not a key. With keys 7 and 3, position 0 is the entry for key 3.
        return array.valueAt(position);
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    private void loadHolder(ViewHolder holder, View view){
        holder.namePlace = (TextView) view.findViewById(R.id.text_name_location);
        holder.flag = (ImageView) view.findViewById(R.id.img_flag);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_change_location_spinner, null);

            holder = new ViewHolder();

            loadHolder(holder, convertView);


            convertView.setTag(holder);
            // The mode is fixed per adapter, so hiding the flag once when the row is inflated
            // covers every reuse of that view.
            if(!locationCountry){
                holder.flag.setVisibility(View.GONE);
            }
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }
        try{
            holder.namePlace.setText(array.valueAt(position).getString("nombre"));
            if(locationCountry) {
                holder.flag.setImageResource(array.valueAt(position).getInt("resIdFlag"));
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Returns the index of the first entry whose "nombre" equals name ignoring case, or -1 when
     * none matches. An entry without "nombre" compares as an empty string. The found flag stops
     * the loop at the first match, so duplicate names give the lowest index.
     */
    public int getItemPosByNameJson(String name){
        boolean itemNameJsonIsFound = false;
        int posReturn = -1;
        for(int i = 0; i < array.size()  && itemNameJsonIsFound == false ;i++){
            itemNameJsonIsFound = array.valueAt(i).optString("nombre", "").equalsIgnoreCase(name);
            if(itemNameJsonIsFound){
                posReturn = i;
            }
        }
        return posReturn;
    }

    public SparseArray<JSONObject> getArrayData(){
        return array;
    }

    /**
     * This does not notify observers, so a spinner bound to this adapter is not told of the new
     * data here.
     */
    public void setArrayData(SparseArray<JSONObject> arrayNew){
        array = arrayNew;
    }

    private static class ViewHolder {
        TextView namePlace;
        ImageView flag;
    }

}
