/*
 * Backs the shopping bag list with JSONObject entries, showing each entry's name, total and
 * HTML-formatted extras in a recycled row. Tapping a row's remove icon reads the row position from
 * the icon's tag. If the entry's GROUP is not Integer.MAX_VALUE, it lowers the matching quantity
 * in the activity's menuListAdapter by group, child and optionally subchild. It then broadcasts
 * ACTION_UPDATE_ITEMS with ACTION 2 and empty DATA, drops the entry from the list and refreshes
 * the view.
 */
package com.mivirel.android.limadelivery.adapters;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.ui.MenuRestaurantActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingBagListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	/**
	 * This is the same list object passed to the constructor, so addItem and removals here also
	 * change the caller's list.
	 */
	private ArrayList< JSONObject > mItems;

	private MenuRestaurantActivity menuRestaurantActivity;

	/**
	 * One listener instance serves every row and finds its row only through the position tag set
	 * on the remove icon.
	 */
	private final OnClickListenerremoveItem  onListenerremoveItem = new OnClickListenerremoveItem();

	public ShoppingBagListAdapter( ArrayList< JSONObject > oItems, LayoutInflater oLayoutInflater, MenuRestaurantActivity activity){
		mItems = oItems;
		mLayoutInflater = oLayoutInflater;
		menuRestaurantActivity = activity;
	}

	@Override
	public int getCount(){
		return mItems.size();
	}

	@Override
	public JSONObject getItem(int position){
		return mItems.get(position);
	}
	public void addItem(JSONObject objectItem){
		mItems.add(objectItem);
	}
	
	@Override
    public long getItemId(int position){
        return position;
    }

	@Override
    public View getView( int position, View convertView, ViewGroup parent ) {
		ShoppingBagListAdapter.ViewHolderItem oViewHolder = null;
        if( convertView == null ) {
        	convertView = mLayoutInflater.inflate( R.layout.shopping_bag_item_row, null );

            oViewHolder = new ViewHolderItem();
            oViewHolder.labProductName = ( TextView ) convertView.findViewById( R.id.lab_product_name );
            oViewHolder.labProductExtras = ( TextView ) convertView.findViewById( R.id.lab_product_extras );
            oViewHolder.labProductPrice = ( TextView ) convertView.findViewById( R.id.lab_product_price );
            oViewHolder.imgRemove = (ImageView) convertView.findViewById( R.id.img_remove );

            oViewHolder.imgRemove.setOnClickListener(onListenerremoveItem);

            convertView.setTag( oViewHolder );
        } else {
            oViewHolder = ( ShoppingBagListAdapter.ViewHolderItem ) convertView.getTag();
        }

        try{
        	// Set again on every bind because a recycled row can move to a different position, and
        	// the remove listener relies on this tag.
        	oViewHolder.imgRemove.setTag(position);
        	JSONObject objectItem = mItems.get(position);

        	oViewHolder.labProductName.setText(objectItem.getString("nombre"));
        	oViewHolder.labProductPrice.setText(objectItem.getString("total_money"));

        	// readable_extras holds HTML markup, which is rendered as styled text.
        	oViewHolder.labProductExtras.setText(Html.fromHtml(objectItem.getString("readable_extras")));
        }catch(JSONException e){
        	// When a key is missing, the labels set after that point keep the text a recycled row
        	// showed before.
        	e.printStackTrace();
        }

		return convertView;
    }

	class OnClickListenerremoveItem implements View.OnClickListener{

		@Override
		public void onClick(View v) {

			try{
				int position = Integer.parseInt(v.getTag().toString());

				// SubCategoryListAdapter's plus and minus handlers stamp GROUP with
				// Integer.MAX_VALUE; entries with that value skip the menuListAdapter update and
				// are simply removed.
				if(mItems.get(position).getInt("GROUP") != Integer.MAX_VALUE){

					// When SUBCHILD is present the quantity is lowered by group, child and
					// subchild; otherwise by group and child only.
					if (mItems.get(position).has("SUBCHILD")){
						menuRestaurantActivity.menuListAdapter.removeQuantity(mItems.get(position).getInt("GROUP"),
								mItems.get(position).getInt("CHILD"),
								mItems.get(position).getInt("SUBCHILD"));
					}else{
						menuRestaurantActivity.menuListAdapter.removeQuantity(mItems.get(position).getInt("GROUP"),
								mItems.get(position).getInt("CHILD"));
					}

					Intent pendingIntent =  new Intent(MenuRestaurantActivity.ACTION_UPDATE_ITEMS);
					pendingIntent.putExtra("ACTION", 2);
					pendingIntent.putExtra("DATA", "");

					mLayoutInflater.getContext().sendBroadcast(pendingIntent);

					// The entry is removed only after removeQuantity has read its indices from it.
					mItems.remove(position);

				}else{
					mItems.remove(position);

					Intent pendingIntent =  new Intent(MenuRestaurantActivity.ACTION_UPDATE_ITEMS);
					pendingIntent.putExtra("ACTION", 2);
					pendingIntent.putExtra("DATA", "");

					mLayoutInflater.getContext().sendBroadcast(pendingIntent);
				}
				notifyDataSetChanged();

			}catch(JSONException e){
				// A missing GROUP or CHILD throws before anything is removed or broadcast, so the
				// row stays.
				e.printStackTrace();
			}
		}
	}

    static class ViewHolderItem {

        ImageView imgRemove;

        TextView labProductName;
        TextView labProductExtras;
        TextView labProductPrice;
    }
}
