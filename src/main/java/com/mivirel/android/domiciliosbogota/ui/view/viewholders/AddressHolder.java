/*
 * Holds one row of a RecyclerView of saved user addresses: the constructor looks up the name,
 * description and icon views once, and bind fills them from a UserAddress and chooses the icon
 * from the address name.
 */
package com.mivirel.android.domiciliosbogota.ui.view.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivirel.android.domiciliosbogota.model.address.UserAddress;
import com.mivirel.android.limadelivery.R;

public class AddressHolder extends RecyclerView.ViewHolder {

    private final TextView nameText;
    private final TextView descriptionText;
    /**
     * Public, as is rootView, so code outside the holder can reach them; rootView is the same view
     * that was passed to the constructor.
     */
    public final ImageView popupMenuIcon;
    public final View rootView;
    private final ImageView addressIcon;

    public AddressHolder(View itemView) {
        super(itemView);

        nameText = (TextView) itemView.findViewById(R.id.address_name_txt);
        descriptionText = (TextView) itemView.findViewById(R.id.address_desc_txt);
        popupMenuIcon = (ImageView) itemView.findViewById(R.id.popup_menu_img);
        addressIcon = (ImageView) itemView.findViewById(R.id.icon_address_img);

        rootView = itemView;
    }

    public void bind(UserAddress address) {
        nameText.setText(address.getName());
        descriptionText.setText(address.getAddress());

        // Matching ignores case, so "mi casa" and "MI CASA" get the apartment icon, just as "Mi
        // Apartamento" does. Any name other than the three listed gets the generic other icon.
        if (address.getName().equalsIgnoreCase("Mi Apartamento")) {
            addressIcon.setImageResource(R.drawable.ic_apartamento_24_px);
        } else if (address.getName().equalsIgnoreCase("Mi Casa")) {
            addressIcon.setImageResource(R.drawable.ic_apartamento_24_px);
        } else if (address.getName().equalsIgnoreCase("Mi Oficina")) {
            addressIcon.setImageResource(R.drawable.ic_oficina_24_px);
        } else {
            addressIcon.setImageResource(R.drawable.ic_otro_24_px);
        }
    }
}
