/*
 * Binds one product row of a menu and sends add, remove and row clicks to the ExpandableAdapter.
 * bind first colours the background by the flagged state, then takes one path. If selected, it
 * does a full rebind. If the payload list is non-empty, it refreshes the buttons and quantity
 * views, and the full rebind follows unless the first payload is not an Integer. If the list is
 * empty, it does a full rebind. Button visibility depends on whether the merchant is open, on the
 * product's option count and on its quantity.
 */
package com.mivirel.android.domiciliosbogota.ui.view.viewholders;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivirel.android.domiciliosbogota.common.utils.ImageUtils;
import com.mivirel.android.domiciliosbogota.common.utils.StringUtils;
import com.mivirel.android.domiciliosbogota.model.common.Currency;
import com.mivirel.android.domiciliosbogota.model.establishment.menu.categories.product.Product;
import com.mivirel.android.domiciliosbogota.ui.view.adapters.ExpandableAdapter;
import com.mivirel.android.domiciliosbogota.ui.view.viewmodels.menu.ProductViewModel;
import com.mivirel.android.limadelivery.R;

import java.util.List;

public class ProductViewHolder extends MenuItemViewHolder {

    @BindView(R.id.product_iv)
    public ImageView mImage;
    @BindView(R.id.product_name_tv)
    public TextView mName;
    @BindView(R.id.product_price_tv)
    public TextView mPrice;
    @BindView(R.id.product_description_tv)
    public TextView mDescription;
    @BindView(R.id.product_plus_quantity_big_btn_view)
    public View mAddBigBtn;
    @BindView(R.id.product_plus_quantity_view)
    public View mAddBtn;
    @BindView(R.id.current_product_quantity_tv)
    public TextView mCurrentQuantity;
    @BindView(R.id.product_minus_quantity_view)
    public View mRemoveBtn;
    @BindView(R.id.product_continue_extras_iv)
    public ImageView mContinueExtras;
    @BindView(R.id.product_quantity_container)
    public View mAddRemoveSection;
    @BindView(R.id.product_divider_line)
    public View mDividerLine;
    @BindView(R.id.product_main_container)
    public View mMainContainer;

    /**
     * Receives the addProduct, removeProduct and onProductClicked calls made by the row's
     * listeners.
     */
    private final ExpandableAdapter adapter;
    private final Context context;
    private Currency currency;

    public ProductViewHolder(View view, ExpandableAdapter adapter, Currency currency) {
        super(view, adapter);
        ButterKnife.bind(this, view);
        this.adapter = adapter;
        this.currency = currency;
        this.context = view.getContext();
    }

    public void bind(ProductViewModel productViewModel, List list, boolean isSelected, boolean isMerchantOpen, boolean isFlagged) {
        // Runs on every path, including payload refreshes: flagged rows get grayMenuEstablishment
        // and all others get white.
        mMainContainer.setBackgroundColor(ContextCompat.getColor(context, isFlagged ? R.color.grayMenuEstablishment : R.color.white));

        // Example: with payload [3], updateQuantity stores 3 and returns false, so bindProduct
        // still runs. With payload ["x"], the views are redrawn from the current quantity,
        // bindWithList returns true, and bindProduct is skipped.
        if (!bindIfFlagged(productViewModel, isSelected, isMerchantOpen)) {
            if (!bindWithList(productViewModel, list, isMerchantOpen)) {
                bindProduct(productViewModel, isMerchantOpen);
            }
        }
    }

    /**
     * When the merchant is closed, the big add button is hidden and the add/remove section is
     * shown. When it is open, the final state depends on quantity: a quantity of 0 shows the big
     * add button, and any other quantity shows the section. Only in the open case does the big
     * button get a click listener that adds the product.
     */
    private void configureButtons(ProductViewModel productViewModel, boolean isMerchantOpen) {
        Product product = productViewModel.getProduct();
        if (!isMerchantOpen) {
            mAddBigBtn.setVisibility(View.GONE);
            mAddRemoveSection.setVisibility(View.VISIBLE);
        } else {
            mAddBigBtn.setVisibility(product.getNumberOptions() == 0 ? View.VISIBLE : View.GONE);
            mAddRemoveSection.setVisibility(product.getNumberOptions() == 0 ? View.GONE : View.VISIBLE);

            if (product.getQuantity() == 0) {
                mAddBigBtn.setVisibility(View.VISIBLE);
                mAddRemoveSection.setVisibility(View.GONE);
            } else {
                mAddBigBtn.setVisibility(View.GONE);
                mAddRemoveSection.setVisibility(View.VISIBLE);
            }

            mAddBigBtn.setOnClickListener(v -> {
                if (adapter != null) {
                    adapter.addProduct(product);
                }
            });
        }
    }

    private boolean bindWithList(ProductViewModel productViewModel, List list, boolean isMerchantOpen) {
        boolean loopBroken = false;
        // A null or empty list skips the refresh and returns false, which sends bind on to the
        // full bindProduct.
        if (list != null && list.size() > 0) {
            configureButtons(productViewModel, isMerchantOpen);
            loopBroken = updateQuantity(productViewModel, list.get(0));
        }
        return loopBroken;
    }

    private boolean bindIfFlagged(ProductViewModel productViewModel, boolean isSelected, boolean isMerchantOpen) {
        boolean ifFlagged = false;
        // Selected rows always get a full bind; returning true stops bind from also trying the
        // payload path.
        if (isSelected) {
            bindProduct(productViewModel, isMerchantOpen);
            ifFlagged = true;
        }
        return ifFlagged;
    }

    private void bindProduct(ProductViewModel productViewModel, boolean isMerchantOpen) {
        Product product = productViewModel.getProduct();
        bindImage(product);
        bindName(product);
        bindAddButton(product);
        configureButtons(productViewModel, isMerchantOpen);
        setExtrasVisibility(product);
        bindRemoveButton(product);
        bindClickListener(product);
        bindPrice(product);
        bindDescription(product);
        bindQuantityLabel(product);
        // A full bind always hides the divider; it becomes visible again only when showDivider is
        // called after bind.
        setDividerVisibility(View.GONE);
    }

    // Applies a quantity payload; returns true when the payload was not a quantity.
    private boolean updateQuantity(ProductViewModel productViewModel, Object object) {
        Product product = productViewModel.getProduct();
        boolean notQuantity = true;
        // Only an Integer payload changes the count. The Product is modified in place, so later
        // add and remove clicks pass it with the new quantity. The three views below are redrawn
        // in either case.
        if (object instanceof Integer) {
            Integer i = (Integer) object;
            product.setQuantity(i);
            notQuantity = false;
        }

        bindAddButton(product);
        bindRemoveButton(product);

        bindQuantityLabel(product);
        return notQuantity;
    }

    private void setDividerVisibility(int visibility) {
        mDividerLine.setVisibility(visibility);
    }

    private void setExtrasVisibility(Product product) {
        mContinueExtras.setVisibility(product.getNumberOptions() == 0 ? View.GONE : View.VISIBLE);
    }

    private void bindClickListener(Product product) {
        mMainContainer.setOnClickListener(v -> adapter.onProductClicked(product));
    }

    private void bindRemoveButton(Product product) {
        // Shown only for products with no options and a quantity above 0; INVISIBLE keeps the
        // button's slot in the layout.
        mRemoveBtn.setVisibility(product.getNumberOptions() == 0 && product.getQuantity() > 0 ? View.VISIBLE : View.INVISIBLE);
        mRemoveBtn.setOnClickListener(v -> {
            if (adapter != null) {
                adapter.removeProduct(product);
            }
        });
    }

    private void bindAddButton(Product product) {
        // Products that have options never show the small add button.
        mAddBtn.setVisibility(product.getNumberOptions() == 0 ? View.VISIBLE : View.INVISIBLE);
        mAddBtn.setOnClickListener(v -> {
            if (adapter != null) {
                adapter.addProduct(product);
            }
        });
    }

    private void bindQuantityLabel(Product product) {
        mCurrentQuantity.setText(context.getString(R.string.integer_format, product.getQuantity()));
        // Example: a quantity of 2 with no options shows the count formatted through
        // integer_format. A quantity of 0, or any options at all, hides the count.
        mCurrentQuantity.setVisibility(product.getQuantity() == 0 || product.getNumberOptions() > 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void bindDescription(Product product) {
        mDescription.setText(product.getDescription());
    }

    private void bindName(Product product) {
        mName.setText(product.getName());
    }

    private void bindImage(Product product) {
        // An empty small-image URL hides the image with GONE, so the image takes up no space.
        if (!product.getSmallImageUrl().isEmpty()) {
            mImage.setVisibility(View.VISIBLE);

            ImageUtils.loadImage(mImage, product.getSmallImageUrl(), null);


        } else {
            mImage.setVisibility(View.GONE);
        }
    }

    private void bindPrice(Product product) {
        // A price of 0 hides the label instead of showing a formatted zero.
        if (product.getPrice() == 0) {
            mPrice.setVisibility(View.GONE);
        } else {
            mPrice.setVisibility(View.VISIBLE);
            mPrice.setText(StringUtils.formatPrice(product.getPrice(), currency));
        }
    }

    public void showDivider() {
        setDividerVisibility(View.VISIBLE);
    }
}
