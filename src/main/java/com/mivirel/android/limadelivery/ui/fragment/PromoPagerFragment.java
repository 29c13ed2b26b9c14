/*
 * Builds one banner page from a promotion JSON object and opens that promotion's menu on tap.
 * newInstance stores the promotion as a JSON string and the page width in the fragment arguments;
 * onCreateView parses them back and fills the view. onClick reads the promo field that
 * onCreateView sets, so it relies on the view having been created.
 */
package com.mivirel.android.limadelivery.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.ui.MenuRestaurantActivity;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the promotions banner: the promotion's image and name; a tap opens its restaurant's
 * menu with the promotion.
 */
public class PromoPagerFragment extends Fragment implements View.OnClickListener {

	private JSONObject promo;

	public static PromoPagerFragment newInstance(JSONObject promo, int widthPager) {
		PromoPagerFragment fragment = new PromoPagerFragment();
		Bundle args = new Bundle();
		// Stored as a string because a Bundle holds no JSONObject; fragment arguments are kept
		// when the page is recreated.
		args.putString("promo", promo.toString());
		args.putInt("width", widthPager);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_promo_pager, container, false);
		try {
			promo = new JSONObject(getArguments().getString("promo"));
		} catch (JSONException e) {
			promo = new JSONObject();
		}
		((TextView) root.findViewById(R.id.text_promo_pager)).setText(promo.optString("nombre"));
		ImageView image = (ImageView) root.findViewById(R.id.img_promo_pager);
		// The image is forced to the given width in pixels.
		image.getLayoutParams().width = getArguments().getInt("width");
		if (!promo.optString("imagen_path").isEmpty()) {
			Picasso.with(getActivity()).load(promo.optString("imagen_path")).placeholder(R.drawable.promo_placeholder).into(image);
		}
		root.setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), MenuRestaurantActivity.class);
		intent.putExtra("restaurant_id", promo.optString("establecimiento_id"));
		intent.putExtra("FROM_PROMO", true);
		intent.putExtra("id_promo", promo.optString("id"));
		intent.putExtra("outstanding_promo", promo.optString("destacado"));
		intent.putExtra("gps", getActivity().getIntent().getStringExtra("gps"));
		// Started from the host activity rather than the fragment, so request code 13 reaches the
		// activity's onActivityResult, where RestaurantsListActivity handles menu answers; the
		// point comes from the host's own "gps" extra.
		getActivity().startActivityForResult(intent, 13);
	}
}
