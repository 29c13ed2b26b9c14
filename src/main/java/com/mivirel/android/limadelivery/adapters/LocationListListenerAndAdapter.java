/*
 * Feeds a list of countries or cities, given as JSON objects, to a list view and handles taps on
 * its rows. The constructor copies the entries into a list sorted by their "nombre" values. Both
 * getView and the click handler index that sorted list, so a tapped position matches the row
 * shown. The locationCountry flag, fixed at construction, sets the row look (flag shown or hidden)
 * and the tap action, which casts the parent to ChangeLocationActivity.
 */
package com.mivirel.android.limadelivery.adapters;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.ui.ChangeLocationActivity;
import com.mivirel.android.limadelivery.ui.MultisActivity;
import com.mivirel.android.limadelivery.util.LogDelivery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationListListenerAndAdapter  extends BaseAdapter implements AdapterView.OnItemClickListener {

    private LayoutInflater layoutInflater;

    private boolean locationCountry;

    /**
     * Entries in ascending name order; the position of an entry here is the position handed to the
     * parent activity on a click.
     */
    private ArrayList<JSONObject> array;

    /**
     * Scratch data used only by the constructor. Equal names share one map slot, so the later
     * entry replaces the earlier one while the name stays in the list twice, giving two rows that
     * both show the later entry.
     */
    List<String> sortCountries = new ArrayList<String>();
    HashMap<String,JSONObject> hastSortCountries = new HashMap<String,JSONObject>();

    private MultisActivity activityParent;

    public LocationListListenerAndAdapter(MultisActivity activity, SparseArray<JSONObject> array, boolean locationCountry){
        this.locationCountry = locationCountry;
        this.array = new ArrayList<JSONObject>();

        for(int i=0;i<array.size();i++){
            int key = array.keyAt(i);
            // An entry without a "nombre" string throws before either add, so it is left out of
            // the list entirely.
            try {
                sortCountries.add(array.get(key).getString("nombre"));
                hastSortCountries.put(array.get(key).getString("nombre"),array.get(key));
                // String natural order is case-sensitive, so "Zona" sorts before "arequipa".
                // Sorting on every pass still leaves the list fully sorted once the loop ends.
                Collections.sort(sortCountries);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for(int i=0;i<sortCountries.size();i++){
            this.array.add(hastSortCountries.get(sortCountries.get(i)));
        }

        layoutInflater = activity.getLayoutInflater();
        this.activityParent = activity;
        // The constructor parameter shadows the field, so this logs the unsorted input
        // SparseArray.
        LogDelivery.d("LOG DELIVERY","test list: " + array.toString());
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int position) {
        return array.get(position);
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    private void loadHolder(ViewHolder holder, View view){
        holder.namePlace = (TextView) view.findViewById(R.id.text_name_location);
        holder.flag = (ImageView) view.findViewById(R.id.img_flag);
        holder.checkIcon = (ImageView) view.findViewById(R.id.img_check);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_change_location, null);

            holder = new ViewHolder();

            loadHolder(holder, convertView);


            convertView.setTag(holder);
            // The mode never changes after construction, so hiding the flag once at inflation
            // holds for every later reuse of this row view.
            if(!locationCountry){
                holder.flag.setVisibility(View.GONE);
            }
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }
        try{
            holder.namePlace.setText(array.get(position).getString("nombre"));
            if(locationCountry) {
                // resIdFlag holds a drawable resource id set on the entry before it reaches this
                // adapter.
                holder.flag.setImageResource(array.get(position).getInt("resIdFlag"));
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        return convertView;
    }

    private void itemClickCountry(View view, int position, long id){
        ((ChangeLocationActivity)activityParent).goToCityListFromPrevList(position);

    }

    /**
     * The parent confirms the sorted position first. Then the tapped row view is highlighted by
     * coloring its name and showing its check icon.
     */
    private void itemClickCity(View view, int position, long id){
        ((ChangeLocationActivity)activityParent).confirmSelectionLocation(position);
        ((TextView)view.findViewById(R.id.text_name_location)).setTextColor(view.getContext().getResources().getColor(R.color.light_blue_2));
        view.findViewById(R.id.img_check).setVisibility(View.VISIBLE);

    }

    private void clearPreviousSelection(){

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Country mode moves on to the city list, and city mode confirms the chosen city.
        if(locationCountry) {
            itemClickCountry(view, position, id);
        }
        else{
            itemClickCity(view,position,id);
        }
    }


    private static class ViewHolder {
        TextView namePlace;
        ImageView flag;
        ImageView checkIcon;
    }
}
