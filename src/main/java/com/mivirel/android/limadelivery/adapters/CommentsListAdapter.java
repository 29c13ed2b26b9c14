/*
 * Binds a JSONArray of comment objects to list rows. Each row shows the user name, comment text,
 * date, order count, a rounded profile image and a happy or sad face. Views are inflated only when
 * none is recycled, with widgets cached in a ViewHolder kept in the view tag. The two order-count
 * suffixes are read from resources once, in the constructor.
 */
package com.mivirel.android.limadelivery.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.ui.MultisActivity;
import com.mivirel.android.limadelivery.util.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class CommentsListAdapter extends BaseAdapter {
    private MultisActivity parentActivity;
    private JSONArray arrayComments;
    private LayoutInflater layoutInflater;
    /**
     * Text appended after the order count: the single form for exactly "1", the plural form
     * otherwise.
     */
    private String deliverySingleConcat, deliveryPluralConcat;
    private HashMap<String, String> imgs = new HashMap<>();


    public CommentsListAdapter(JSONArray jsonArrayComments, MultisActivity parentActivity) {
        this.parentActivity = parentActivity;
        arrayComments = jsonArrayComments;
        layoutInflater = parentActivity.getLayoutInflater();
        deliveryPluralConcat = parentActivity.getResources().getString(R.string.text_delivery_plural);
        deliverySingleConcat = parentActivity.getResources().getString(R.string.text_delivery_single);

    }

    @Override
    public int getCount() {
        return arrayComments.length();
    }

    @Override
    public Object getItem(int i) {
        // Returns the raw array element, or null when the index is out of range; the exception is
        // logged.
        Object object = null;
        try {
            object = arrayComments.get(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    private static class ViewHolder {
        public ImageView imageProfile;
        public TextView nameUser;
        public TextView textComment;
        public TextView dateString;
        public TextView textDeliveryQty;
        public ImageView opinionImage;
    }

    private void loadHolder(ViewHolder holder, View view) {

        holder.imageProfile = (ImageView) view.findViewById(R.id.img_user);
        holder.nameUser = (TextView) view.findViewById(R.id.text_name_user);
        holder.textComment = (TextView) view.findViewById(R.id.text_comment);
        holder.opinionImage = (ImageView) view.findViewById(R.id.img_commnent_face);
        holder.dateString = (TextView) view.findViewById(R.id.text_date_comments);
        holder.textDeliveryQty = (TextView) view.findViewById(R.id.text_num_delivery);

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_comment_restaurant, null);
            holder = new ViewHolder();
            loadHolder(holder,view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        try {
            // "Usuario".toLowerCase() gives the key "usuario". A missing key shows an empty
            // string.
            holder.nameUser.setText(arrayComments.getJSONObject(i).optString("Usuario".toLowerCase(), ""));
            holder.textComment.setText(arrayComments.getJSONObject(i).optString("comentario".toLowerCase(), ""));
            // Keeps only the text before the first space of "fecha". An empty value splits into
            // one empty string, so index 0 always exists.
            holder.dateString.setText(arrayComments.getJSONObject(i).optString("fecha", "").split(" ")[0]);

            // Only the exact string "1" takes the singular. "2", "" or a missing count take the
            // plural, so a missing count shows a space followed by the plural word.
            if (arrayComments.getJSONObject(i).optString("pedidos_usuario", "").equalsIgnoreCase("1")) {
                holder.textDeliveryQty.setText(arrayComments.getJSONObject(i).optString("pedidos_usuario", "") + " " + deliverySingleConcat);
            } else {
                holder.textDeliveryQty.setText(arrayComments.getJSONObject(i).optString("pedidos_usuario", "") + " " + deliveryPluralConcat);
            }

            // The request is tagged with the comment object, and fit() sizes the image to the
            // ImageView. The placeholder also stands in when the load fails.
            Picasso.with(parentActivity).load(Uri.parse(arrayComments.getJSONObject(i).optString("imagen"))).tag(arrayComments.getJSONObject(i)).transform(new RoundedTransformation(120, 0)).fit().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(holder.imageProfile);

            // positivo defaults to true, so a comment without it shows the happy face.
            if (arrayComments.getJSONObject(i).optBoolean("positivo", true)) {
                holder.opinionImage.setImageResource(R.drawable.happyface);
            } else {
                holder.opinionImage.setImageResource(R.drawable.sadface);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }
}
