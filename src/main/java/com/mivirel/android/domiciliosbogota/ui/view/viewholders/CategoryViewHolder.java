/*
 * Binds one expandable menu-category row. A full bind, with an empty payload list, sets the
 * trimmed name and the featured icon. A bind with payloads only rotates the arrow according to the
 * view model's expanded state. Both paths first fade the shadow and divider to match the selected
 * flag, and each arrow animation fades them again when it ends, so the final look follows the
 * expanded state. isLastLevel, fixed at construction, decides what b() and c() return.
 */
package com.mivirel.android.domiciliosbogota.ui.view.viewholders;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivirel.android.domiciliosbogota.ui.view.common.DeliveryAnimationListener;
import com.mivirel.android.domiciliosbogota.ui.view.common.DeliveryAnimatorListener;
import com.mivirel.android.domiciliosbogota.ui.view.viewmodels.menu.CategoryViewModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

public class CategoryViewHolder extends ExpandableViewHolder {

    @BindView(com.mivirel.android.limadelivery.R.id.item_category_container)
    View mContainer;
    @BindView(com.helpshift.R.id.divider)
    View mDivider;
    @BindView(com.mivirel.android.limadelivery.R.id.shadow)
    View mShadow;
    @BindView(com.mivirel.android.limadelivery.R.id.menu_featured_category_iv)
    ImageView mFeaturedIcon;
    @BindView(com.mivirel.android.limadelivery.R.id.menu_dropdown_category_iv)
    ImageView mArrowIcon;
    @BindView(com.mivirel.android.limadelivery.R.id.menu_category_name_tv)
    TextView mCategoryName;

    /**
     * Set once in the constructor; when it is true, b() and c() return false.
     */
    private final boolean isLastLevel;

    public CategoryViewHolder(View view, FlexibleAdapter adapter, boolean isLastLevel) {
        super(view, adapter, true);
        ButterKnife.bind(this, view);
        this.isLastLevel = isLastLevel;
        b(true);
    }

    public void bind(CategoryViewModel categoryViewModel, List list, boolean selected) {
        updateSections(selected);
        // A non-empty list carries partial-update payloads, so the name and featured icon are left
        // as they are and only the arrow animates.
        if (list.size() > 0) {
            animateArrow(categoryViewModel, list);
        } else {
            mCategoryName.setText(categoryViewModel.getName().trim());
            // INVISIBLE rather than GONE keeps the icon's space in the layout when the category is
            // not featured.
            mFeaturedIcon.setVisibility(categoryViewModel.isFeatured() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void animateArrow(CategoryViewModel categoryViewModel, List list) {
        if (categoryViewModel.isExpanded()) {
            animateExpand();
        } else {
            animateCollapse();
        }
    }

    private void animateExpand() {
        // Rotates from 360 to 180 degrees about the arrow's centre over 300 ms, and setFillAfter
        // holds the final pose instead of snapping back. When it ends, the row is shown as
        // selected.
        RotateAnimation rotate = new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        rotate.setAnimationListener(new DeliveryAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                updateSections(true);
            }
        });
        mArrowIcon.setAnimation(rotate);
    }

    private void animateCollapse() {
        // The reverse turn, from 180 back to 360 over 300 ms and held at the end. When it
        // finishes, the shadow hides and the divider shows.
        RotateAnimation rotate = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        rotate.setAnimationListener(new DeliveryAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                updateSections(false);
            }
        });
        mArrowIcon.setAnimation(rotate);
    }

    public void collapseContainer() {
        // The height must be written back through setLayoutParams; changing the params object
        // alone does not request a new layout.
        ViewGroup.LayoutParams params = mContainer.getLayoutParams();
        params.height = 0;
        mContainer.setLayoutParams(params);
    }

    @Override
    protected boolean b() {
        return !isLastLevel;
    }

    @Override
    protected boolean c() {
        return !isLastLevel;
    }

    @Override
    protected boolean d() {
        return true;
    }

    public void hideArrow() {
        mArrowIcon.setVisibility(View.GONE);
    }

    /**
     * Selected shows the shadow and hides the divider, and unselected does the opposite. Each view
     * fades over 250 ms and takes its new visibility only when the fade ends.
     */
    public void updateSections(boolean selected) {
        if (selected) {
            fadeView(mShadow, 1.0f, View.VISIBLE);
            fadeView(mDivider, 0.0f, View.INVISIBLE);
        } else {
            fadeView(mShadow, 0.0f, View.INVISIBLE);
            fadeView(mDivider, 1.0f, View.VISIBLE);
        }
    }

    private void fadeView(View view, float alpha, int visibility) {
        view.animate()
                .alpha(alpha)
                .setDuration(250)
                .setListener(new DeliveryAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(visibility);
                    }
                })
                .start();
    }
}
