/*
 * Shows one card per HelpList constant in a RecyclerView, in the enum's declaration order.
 * onCreateViewHolder inflates the dashboard-style row and ItemHolder binds its views.
 * onBindViewHolder looks up the constant at the position and tells the holder whether its row is
 * first or last. A click on a card is mapped by the constant's id to one of the three
 * OnHelpAdapterCallback methods, so the host gets clicks without touching the views.
 */
package com.mivirel.android.domiciliosbogota.ui.view.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivirel.android.domiciliosbogota.ui.view.help.HelpList;
import com.mivirel.android.limadelivery.R;

public class HelpAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public HelpAdapter(Context context, OnHelpAdapterCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * The host implements this, and at most one method runs per click, chosen by HelpList id 1, 2
     * or 3.
     */
    public interface OnHelpAdapterCallback {
        void onFirstHelpClick();
        void onSecondHelpClick();
        void onThirdHelpClick();
    }

    private final Context context;
    private final OnHelpAdapterCallback callback;

    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_profile_dashboard, parent, false);
        return new ItemHolder(v);
    }

    public void bindItem(ItemHolder holder, int position) {
        // Position 0 counts as first and position length-1 as last; with three constants, rows 0,
        // 1 and 2 get top corners, plain white and bottom corners.
        holder.bind(HelpList.values()[position], position == 0, position == HelpList.values().length - 1);
    }

    @Override
    public int getItemCount() {
        return HelpList.values().length;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.container) CardView container;
        @BindView(R.id.profile_dashboard_text) TextView text;
        @BindView(R.id.profile_dashboard_img) ImageView img;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final HelpList helpItem, boolean isFirst, boolean isLast) {
            // Every branch sets a background because a recycled holder keeps the previous row's
            // background. With a single constant, isFirst wins and only the top corners are
            // rounded.
            if (isFirst) container.setBackground(context.getResources().getDrawable(R.drawable.rounded_corners_top));
            else if (isLast) container.setBackground(context.getResources().getDrawable(R.drawable.rounded_corners_bottom));
            else container.setBackgroundColor(context.getResources().getColor(R.color.white));
            img.setImageResource(helpItem.getIco());
            text.setText(context.getString(helpItem.getText()));
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ids other than 1, 2 or 3 match no case, so the click does nothing.
                    switch (helpItem.getId()) {
                        case 1:
                            callback.onFirstHelpClick();
                            break;
                        case 2:
                            callback.onSecondHelpClick();
                            break;
                        case 3:
                            callback.onThirdHelpClick();
                            break;
                    }
                }
            });
        }
    }

}
