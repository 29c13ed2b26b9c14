/*
 * Binds a banner row of the main list: ButterKnife fills mBannerIv in the constructor, and bind
 * loads the view model's image URL into it through ImageUtils, with the premium_banner drawable as
 * placeholder.
 */
package com.mivirel.android.domiciliosbogota.ui.view.viewholders;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivirel.android.domiciliosbogota.common.utils.ImageUtils;
import com.mivirel.android.domiciliosbogota.ui.view.viewmodels.mainlist.BannerRowViewModel;
import com.mivirel.android.limadelivery.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class BannerViewHolder extends MainListItemViewHolder {

    @BindView(R.id.banner_iv)
    ImageView mBannerIv;

    public BannerViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        // Must run before bind, since mBannerIv is only set here.
        ButterKnife.bind(this, view);
    }

    public void bind(BannerRowViewModel bannerRowViewModel) {
        loadBannerImage(bannerRowViewModel);
    }

    private void loadBannerImage(BannerRowViewModel bannerRowViewModel) {
        ImageUtils.loadImageWithPlaceholder(mBannerIv, bannerRowViewModel.getImageUrl(), R.drawable.premium_banner, null);
    }

}
