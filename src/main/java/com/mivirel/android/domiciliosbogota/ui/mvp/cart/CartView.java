/*
 * Declares the cart screen that CartPresenter drives, including the cart, its updates, totals and
 * status, the minimum-cost warning, messages from text or string resources, upselling products and
 * navigation to checkout.
 */
package com.mivirel.android.domiciliosbogota.ui.mvp.cart;

import com.mivirel.android.domiciliosbogota.model.cart.Cart;
import com.mivirel.android.domiciliosbogota.model.cart.CartStatus;
import com.mivirel.android.domiciliosbogota.model.cart.CartUpdate;
import com.mivirel.android.domiciliosbogota.model.establishment.Establishment;
import com.mivirel.android.domiciliosbogota.model.establishment.menu.categories.product.Product;
import com.mivirel.android.domiciliosbogota.ui.mvp.timer.TimerView;

import java.util.List;

public interface CartView extends TimerView {

    void showEmptyCart();

    void showTotals(double subTotal, double total);

    void showCart(Cart result);

    void showCartStatus(CartStatus cartStatus);

    void showCartUpdate(CartUpdate result);

    void showEstablishment(Establishment establishment);

    /**
     * CartPresenter calls this when the cart has products but its original total is below the
     * minimum cost.
     */
    void showMinimumCostWarning(CartStatus cartStatus);

    void showMessage(String message);

    void navigateToCheckout();

    void hideLoading();

    /**
     * Receives a string resource id, as CartPresenter does when checkout is refused.
     */
    void showMessageResource(Integer message);

    void showUpsellingProducts(List<Product> upsellingProducts, String message);
}
