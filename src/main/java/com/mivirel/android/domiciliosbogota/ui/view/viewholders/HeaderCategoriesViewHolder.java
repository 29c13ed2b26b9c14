/*
 * Binds the header row of a menu's category list: the constructor binds the optional header image
 * view, and bind loads the header view model's image URL into it with the darker_pattern drawable
 * as placeholder.
 */
package com.mivirel.android.domiciliosbogota.ui.view.viewholders;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivirel.android.domiciliosbogota.common.utils.ImageUtils;
import com.mivirel.android.domiciliosbogota.ui.view.viewmodels.menu.CategoryHeaderViewModel;
import com.mivirel.android.limadelivery.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class HeaderCategoriesViewHolder extends MenuItemViewHolder {

    @BindView(R.id.header_menu_category_iv)
    @Nullable
    ImageView mContent;

    public HeaderCategoriesViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        ButterKnife.bind(this, view);
        b(true);
    }

    public void bind(CategoryHeaderViewModel headerViewModel) {
        ImageUtils.loadImageWithPlaceholder(mContent, headerViewModel.getImageUrl(), R.drawable.darker_pattern, null);
    }
}
