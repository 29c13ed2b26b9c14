/*
 * Shows a JSONArray of address objects as list rows, each with a name, the address text, an arrow
 * icon and a delete control. Icons swap through chained animations, either for every row after
 * setAllRemoveIconVisible or for one row on a long press. Deleting works in steps. A tap on the
 * delete control opens a confirm dialog and records the row in viewToRemove. removeAddressById
 * then rebuilds the array and fades that row out, and only when the fade ends does
 * DeleteAddressTask run. Flags set on the adapter, with tags on the arrow and name label, carry
 * animation state across recycled rows.
 */
package com.mivirel.android.limadelivery.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.task.DeleteAddressTask;
import com.mivirel.android.limadelivery.ui.MultisActivity;
import com.mivirel.android.limadelivery.ui.fragment.dialog.ConfirmDeleteAddressDialog;
import com.mivirel.android.limadelivery.util.LogDelivery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressesListAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * Cached in each row's tag so recycled rows skip findViewById. container is the RelativeLayout
	 * that directly holds the address label, and it is the view that fades and takes the stripe
	 * colour.
	 */
	class ViewHolder {
		TextView labAddressName;
		TextView labAddress;
		RelativeLayout container;
		ImageView imgArrow;
		View imgDelete;
	}

	/**
	 * getCount, getView and the delete dialog index this array directly. removeAddressById and the
	 * fade-out listener replace it instead of editing it.
	 */
	private JSONArray addresses;
	private LayoutInflater mLayoutInflater;
	private MultisActivity parentActivity;
	private boolean hasHeader;
	/**
	 * Set by onClick to the parent of the tapped delete control. runAnimDeleteRow animates it, so
	 * it must be set before removeAddressById meets a matching id.
	 */
	private View viewToRemove;
	private boolean showDeleteIconAll;
	/**
	 * True from setAllRemoveIconVisible until the first icon animation step ends in
	 * postAnimationAllIcons. While it is true, getView animates icons instead of setting them
	 * directly.
	 */
	private boolean cameFromSwitch = false;
	/**
	 * Row fade flags read on every getView call; they stay set until changed through their
	 * setters.
	 */
	private boolean startAppearAnim = false;
	private boolean startDissapearAnim = false;
	/**
	 * Supplies the "User" and "CITY_ID" values passed to DeleteAddressTask.
	 */
	private SharedPreferences prefs;

	public AddressesListAdapter(JSONArray jsonArray, LayoutInflater layoutInflater, boolean header, boolean deleteIcon, MultisActivity activity) {
		this.addresses = jsonArray;
		this.mLayoutInflater = layoutInflater;
		this.hasHeader = header;
		this.showDeleteIconAll = deleteIcon;
		this.parentActivity = activity;
		this.prefs = parentActivity.getSharedPreferences("settings", Context.MODE_PRIVATE);

	}

	public JSONArray getArrayAddress () {
		return addresses;
	}

	public void setArrayAddress (JSONArray jsonArray) {
		addresses = jsonArray;
	}

	public void setStartAppearAnim (boolean doStart) {
		startAppearAnim = doStart;
	}

	public void setStartDissapearAnim (boolean doStart) {
		startDissapearAnim = doStart;
	}

	public void setViewToremove (View view) {
		viewToRemove = view;
	}

	public boolean isAllRemoveIconVisible() {
		return showDeleteIconAll;
	}

	/**
	 * notifyDataSetChanged only asks the list to rebind later, so setting cameFromSwitch after it
	 * still makes the coming getView calls animate the swap.
	 */
	public void setAllRemoveIconVisible(boolean showRemove) {
		showDeleteIconAll = showRemove;
		notifyDataSetChanged();
		cameFromSwitch = true;
	}

	public JSONArray getAddress() {
		return addresses;
	}

	public int getCount() {
		return addresses.length();
	}

	/**
	 * With a header, list position 1 maps to array index 0. Position 0, or any index out of range,
	 * throws and yields an empty JSONObject rather than null.
	 */
	public JSONObject getItem(int index) {
		JSONObject object;
		try {
			if (hasHeader) {
				object =  addresses.getJSONObject(index -1);
			} else {
				object =  addresses.getJSONObject(index);

			}
		} catch (JSONException e) {
			e.printStackTrace();
			object = new JSONObject();
		}
		return object;

	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.address_row, null);

			ViewHolder holder = new ViewHolder();

			holder.labAddressName = (TextView) convertView.findViewById(R.id.lab_address_name);
			holder.labAddress = (TextView) convertView.findViewById(R.id.lab_address);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.lab_address).getParent();
			holder.imgArrow = (ImageView) convertView.findViewById(R.id.img_arrow_address_list);
			holder.imgDelete = convertView.findViewById(R.id.layout_remove_address);

			convertView.setTag(holder);
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();

		// The name label's tag is true once a row has faded in and null before. A recycled row
		// that was already shown is made visible without fading again.
		if (startAppearAnim) {
			if(holder.labAddressName.getTag() == null) {
				startAnimAppearRow(holder);
			} else {
				holder.container.setVisibility(View.VISIBLE);
			}

		}

		// Mirror of the appear case: only rows tagged as shown fade out, and the rest are hidden
		// at once.
		if (startDissapearAnim) {
			if(holder.labAddressName.getTag() != null) {
				startDissapearRow(holder);
			} else {
				holder.container.setVisibility(View.GONE);

			}
		}

		try {
			holder.labAddressName.setText(addresses.getJSONObject(position).getString("nombre"));
			holder.labAddress.setText(addresses.getJSONObject(position).getString("direccion"));
			// Set on each bind because recycled views change position. showPopupConfirmDelete
			// reads it back to find the address.
			holder.imgDelete.setTag(position);
			if (showDeleteIconAll) {
				holder.imgDelete.setOnClickListener(this);

				// After a switch, only rows whose arrow is showing animate to the delete icon.
				// Otherwise the icons are set directly and the arrow tag is kept in step.
				// A row inflated since then has no arrow tag yet and takes the direct path.
				if (cameFromSwitch && Boolean.TRUE.equals(holder.imgArrow.getTag())) {
					startAnimDeleteIcon(holder);

				} else {

					holder.imgArrow.setVisibility(View.INVISIBLE);
					holder.imgDelete.setVisibility(View.VISIBLE);
					holder.imgArrow.setTag(false);
				}

			} else {
				// When delete mode is switched off, every row animates back to the arrow whatever
				// its tag says.
				if (cameFromSwitch) {
					startAnimArrowIcon(holder);

				} else {

					holder.imgArrow.setVisibility(View.VISIBLE);
					holder.imgDelete.setVisibility(View.INVISIBLE);
					holder.imgArrow.setTag(true);

				}
			}

			// Odd positions get light gray and even ones white. For 3, 3/2*2 is 2, which differs
			// from 3, so the row is gray; for 4, 4/2*2 is 4, so it is white.
			if ( position != (position / 2) * 2 ) {
				holder.container.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.light_gray));

			} else {
				holder.container.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.white));

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}


	public void startAnimAppearRow (ViewHolder holder) {
		CustomAnimationListenerRow animListener = new CustomAnimationListenerRow();
		animListener.setAppear(true);
		animListener.setView(holder.container);

		Animation animationAppearRow = AnimationUtils.loadAnimation(mLayoutInflater.getContext(), android.R.anim.fade_in);
		animationAppearRow.setAnimationListener(animListener);

		holder.container.startAnimation(animationAppearRow);
	}

	/**
	 * When the fade ends, the listener hides the container and clears the name tag. The first row
	 * to finish also empties addresses and refreshes the list.
	 */
	public void startDissapearRow (ViewHolder holder) {
		CustomAnimationListenerRow animListener = new CustomAnimationListenerRow();
		animListener.setAppear(false);
		animListener.setView(holder.container);

		Animation animationDissapearRow = AnimationUtils.loadAnimation(mLayoutInflater.getContext(), android.R.anim.fade_out);
		animationDissapearRow.setAnimationListener(animListener);

		holder.container.startAnimation(animationDissapearRow);
	}

	/**
	 * Two-step swap. The arrow fades out, then postAnimationAllIcons hides it, tags it false and
	 * fades the delete control in.
	 */
	public void startAnimDeleteIcon(ViewHolder holder){

		CustomAnimationListenerDelete animListener = new CustomAnimationListenerDelete();
		animListener.setImage(holder.imgArrow);
		animListener.setImagePostAnim(holder.imgDelete);
		Animation animationDissapearArrow = AnimationUtils.loadAnimation(mLayoutInflater.getContext(), R.anim.anim_dissapear_arrow);
		animationDissapearArrow.setAnimationListener(animListener);

		holder.imgArrow.startAnimation(animationDissapearArrow);
	}

	/**
	 * Reverse swap. The delete control fades out, then the arrow fades in, ending visible and
	 * tagged true.
	 */
	public void startAnimArrowIcon(ViewHolder holder){

		CustomAnimationListenerDelete animListener = new CustomAnimationListenerDelete();
		animListener.setImage(holder.imgDelete);
		animListener.setImagePostAnim(holder.imgArrow);
		Animation animationDissapearDelete = AnimationUtils.loadAnimation(mLayoutInflater.getContext(), R.anim.anim_dissapear_delete);
		animationDissapearDelete.setAnimationListener(animListener);

		holder.imgDelete.startAnimation(animationDissapearDelete);
	}

	/**
	 * Same chains for a bare row view, with widgets found by id. onItemLongClick uses it because
	 * it has no holder.
	 */
	public void startAnimDeleteIcon(View view){

		CustomAnimationListenerDelete animListener = new CustomAnimationListenerDelete();
		animListener.setImage(view.findViewById(R.id.img_arrow_address_list));
		animListener.setImagePostAnim(view.findViewById(R.id.layout_remove_address));
		Animation animationDissapearArrow = AnimationUtils.loadAnimation(mLayoutInflater.getContext(), R.anim.anim_dissapear_arrow);
		animationDissapearArrow.setAnimationListener(animListener);

		view.findViewById(R.id.img_arrow_address_list).startAnimation(animationDissapearArrow);
	}

	public void startAnimArrowIcon(View view){

		CustomAnimationListenerDelete animListener = new CustomAnimationListenerDelete();
		animListener.setImage(view.findViewById(R.id.layout_remove_address));
		animListener.setImagePostAnim(view.findViewById(R.id.img_arrow_address_list));
		Animation animationDissapearDelete = AnimationUtils.loadAnimation(mLayoutInflater.getContext(), R.anim.anim_dissapear_delete);
		animationDissapearDelete.setAnimationListener(animListener);

		view.findViewById(R.id.layout_remove_address).startAnimation(animationDissapearDelete);
	}

	@Override
	public void onClick(View v) {
		// The row is recorded at once while the dialog waits for the user, so a later
		// removeAddressById call has a view to animate.
		switch (v.getId()) {
			case R.id.layout_remove_address: {

				showPopupConfirmDelete(v);
				setViewToremove((View) v.getParent());

			}
			break;
		}
	}

	/**
	 * Copies the name, address and id at the control's tagged position into the dialog arguments.
	 * If any key is missing, the JSONException is logged and no dialog is shown.
	 */
	private void showPopupConfirmDelete(View v) {
		LogDelivery.d("LOG DELIVERY", "popup remove position: " + v.getTag());
		ConfirmDeleteAddressDialog deleteDialog = new ConfirmDeleteAddressDialog();

		Bundle args = new Bundle();

		try {
			args.putString("nombre", addresses.getJSONObject((Integer) v.getTag()).getString("nombre"));
			args.putString("direccion", addresses.getJSONObject((Integer) v.getTag()).getString("direccion"));
			args.putString("id", addresses.getJSONObject((Integer) v.getTag()).getString("id"));

			deleteDialog.setArguments(args);
			deleteDialog.show(parentActivity.getSupportFragmentManager(), "confirmDelete");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies every entry whose id does not match, case-insensitively, into a new array. optString
	 * gives "" for a missing id, so such entries never match a non-empty id. Each match starts the
	 * row fade on viewToRemove, and an element that is not a JSON object throws and is dropped.
	 * The list is notified later, by the row listener.
	 */
	public void removeAddressById(String id) {

		JSONArray newArray = new JSONArray();
		int size = addresses.length();

		for (int i = 0; i < size; i++) {
			try {
				if (!addresses.getJSONObject(i).optString("id").equalsIgnoreCase(id)) {
					newArray.put(addresses.getJSONObject(i));

				} else {
					runAnimDeleteRow(id);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		addresses = newArray;

	}

	/**
	 * The listener gets the id but no follow-up view, so when it ends it takes the delete-task
	 * path instead of the icon chain.
	 */
	private void runAnimDeleteRow(String id) {

		Animation animRowOut = AnimationUtils.loadAnimation(mLayoutInflater.getContext(), R.anim.anim_dissapear_row);
		CustomAnimationListenerDelete animRowListener = new CustomAnimationListenerDelete();
		animRowListener.setImage(viewToRemove);
		animRowListener.setIdRemove(id);
		animRowOut.setAnimationListener(animRowListener);

		viewToRemove.startAnimation(animRowOut);

	}



	/**
	 * Final step of an icon swap. With a follow-up view, it hides the view that faded out and
	 * fades the follow-up in, using a listener that has no follow-up. Without one, it makes the
	 * view visible. Only the arrow's tag is updated, and that is the tag getView checks.
	 */
	private void postAnimationAllIcons(View view, View viewPost) {

		if (view.getId() == R.id.img_arrow_address_list) {

			if (viewPost != null) {
				view.setVisibility(View.INVISIBLE);
				view.setTag(false);

				CustomAnimationListenerDelete animListener = new CustomAnimationListenerDelete();
				animListener.setImage(viewPost);
				Animation animationAppearDelete = AnimationUtils.loadAnimation(mLayoutInflater.getContext(), R.anim.anim_appear_delete);
				animationAppearDelete.setAnimationListener(animListener);

				viewPost.startAnimation(animationAppearDelete);
			} else {
				view.setVisibility(View.VISIBLE);
				view.setTag(true);
			}


		} else if (view.getId() == R.id.layout_remove_address) {

			if (viewPost != null) {
				view.setVisibility(View.INVISIBLE);
				CustomAnimationListenerDelete animListener = new CustomAnimationListenerDelete();
				animListener.setImage(viewPost);
				Animation animationAppearDelete = AnimationUtils.loadAnimation(mLayoutInflater.getContext(), R.anim.anim_appear_delete);
				animationAppearDelete.setAnimationListener(animListener);

				viewPost.startAnimation(animationAppearDelete);
			} else {
				view.setVisibility(View.VISIBLE);
			}

		}
		cameFromSwitch = false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// Only a row whose delete control is not on screen animates. Returning true consumes the
		// long press.
		if (! view.findViewById(R.id.layout_remove_address).isShown()) {
			view.findViewById(R.id.layout_remove_address).setOnClickListener(this);
			startAnimDeleteIcon(view);

		}

		return true;
	}

	/**
	 * Listens for row fades; appear decides whether the end shows the row or hides it.
	 */
	public class CustomAnimationListenerRow implements Animation.AnimationListener{

		boolean appear;
		View view;

		public void setView(View view) {
			this.view = view;
		}

		public void setAppear(boolean appear) {
			this.appear = appear;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			if (appear) {
				view.setVisibility(View.VISIBLE);
				view.findViewById(R.id.lab_address_name).setTag(true);
			} else {
				view.setVisibility(View.GONE);
				view.findViewById(R.id.lab_address_name).setTag(null);
				// Rows have faded out: clear the list
				if (!isEmpty()) {
					addresses = new JSONArray();
					notifyDataSetChanged();
				}
			}

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	/**
	 * Listens for icon swaps and row removal. Only runAnimDeleteRow sets idRemove.
	 */
	public class CustomAnimationListenerDelete implements Animation.AnimationListener {

		View view;
		View viewPost;
		String idRemove;

		boolean singleItem = false;

		public void setImage(View view) {
			this.view = view;
		}

		public void setImagePostAnim(View viewPost) {
			this.viewPost = viewPost;
		}

		public void setIdRemove(String id) {
			this.idRemove = id;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// Row removal path. It sends the id, the stored "User" (default "0") and "CITY_ID"
			// (default "") to DeleteAddressTask, then refreshes so the already dropped entry
			// disappears.
			if (view.getId() == R.id.layout_address_row) {

				DeleteAddressTask deleteAddress = new DeleteAddressTask(parentActivity, prefs);
				deleteAddress.execute(idRemove, prefs.getString("User", "0"), prefs.getString("CITY_ID", ""));

				notifyDataSetChanged();

				// When the last address is gone, it hides the edit control and title and shows the
				// empty-list layout.
				if (addresses.length() == 0) {
						parentActivity.findViewById(R.id.layout_edit_address).setVisibility(View.INVISIBLE);
						parentActivity.findViewById(R.id.text_title).setVisibility(View.GONE);
						parentActivity.findViewById(R.id.layout_no_address_list).setVisibility(View.VISIBLE);

				}

			} else {
				postAnimationAllIcons(view,viewPost);
			}

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

	}


}
