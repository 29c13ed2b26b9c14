/*
 * RecyclerView adapter that shows each LastDeliveries as an order_row. A row holds the restaurant
 * name, the time text, the total formatted in the given currency, and a state label whose text and
 * colour follow the order's PostCheckoutType. The list is the caller's own object, not a copy, so
 * changes to it show once the caller notifies the adapter. Taps go back through
 * DeliveryStateView.onDeliveryClick with the item and its position.
 */
package com.mivirel.android.domiciliosbogota.ui.view.adapters;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivirel.android.domiciliosbogota.common.utils.StringUtils;
import com.mivirel.android.domiciliosbogota.model.common.Currency;
import com.mivirel.android.domiciliosbogota.model.post_delivery.LastDeliveries;
import com.mivirel.android.domiciliosbogota.ui.mvp.post_checkout.PostCheckoutType;
import com.mivirel.android.domiciliosbogota.ui.mvp.post_checkout.delivery_state.DeliveryStateView;
import com.mivirel.android.limadelivery.R;

import java.util.List;

/**
 * Rows of the user's recent orders: restaurant, time, total and state; a tap goes to the listener.
 */
public class DeliveryStateAdapter extends RecyclerView.Adapter<DeliveryStateAdapter.Holder> {
    /**
     * Shared with the caller; binding and getItemCount read it live.
     */
    private final List<LastDeliveries> deliveries;
    private final DeliveryStateView listener;
    private final Resources resources;
    private final Currency currency;

    /**
     * The currency is fixed at construction, so every row is formatted with the one passed here.
     */
    public DeliveryStateAdapter(List<LastDeliveries> deliveries, DeliveryStateView listener, Resources resources,
                                Currency currency, boolean unused) {
        this.deliveries = deliveries;
        this.listener = listener;
        this.resources = resources;
        this.currency = currency;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row's layout params resolve against it, and attachToRoot is
        // false because RecyclerView adds the row itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // Final so the click listener below captures this row's item.
        final LastDeliveries delivery = deliveries.get(position);
        holder.name.setText(delivery.getEstablishmentName());
        holder.time.setText(delivery.getDate());
        // A total missing from the order JSON is shown as 0 in the given currency.
        holder.total.setText(StringUtils.formatPrice(delivery.getTotal(), currency));
        PostCheckoutType status = delivery.getStatus();
        // CONFIRMED gives the confirmed text and REJECTED the rejected text; WAITING and CHAT both
        // fall through to the waiting text. For example, estado_id "2" shows the confirmed
        // message.
        holder.status.setText(status == PostCheckoutType.CONFIRMED ? R.string.msg_order_confirmed
                : status == PostCheckoutType.REJECTED ? R.string.msg_order_reject : R.string.msg_order_wait);
        // The colour follows the same three-way choice: green, red, or light blue otherwise. Keep
        // it in step with the text above.
        holder.status.setTextColor(resources.getColor(status == PostCheckoutType.CONFIRMED ? R.color.green
                : status == PostCheckoutType.REJECTED ? R.color.red : R.color.light_blue_2));
        // A new listener is set on every bind and replaces the one from the row's previous item,
        // so a recycled row reports its current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the item and its position as of this bind.
                listener.onDeliveryClick(delivery, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return deliveries.size();
    }

    /**
     * Finds the four TextViews once per inflated row, so binding does no view lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final TextView total;
        final TextView status;

        /**
         * order_row must contain all four ids, because binding sets text on each view without a
         * null check.
         */
        Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.lab_name);
            time = (TextView) view.findViewById(R.id.text_var_hour);
            total = (TextView) view.findViewById(R.id.text_var_value);
            status = (TextView) view.findViewById(R.id.lab_status);
        }
    }
}
