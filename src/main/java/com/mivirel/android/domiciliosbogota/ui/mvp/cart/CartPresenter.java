/*
 * Drives the cart screen by chaining asynchronous interactor calls and forwarding their results to
 * the attached CartView. loadEstablishment fetches the current establishment, whose callback loads
 * the cart. The loaded cart, and every later cart change, then trigger both a cart-status request
 * and a delivery-function request for the current total. Every callback checks the view field
 * first, because results can arrive after detachView has cleared it or before a CartView is
 * attached.
 */
package com.mivirel.android.domiciliosbogota.ui.mvp.cart;

import com.mivirel.android.domiciliosbogota.domain.cart.CartInteractor;
import com.mivirel.android.domiciliosbogota.domain.checkout.coupon.CampaignInteractor;
import com.mivirel.android.domiciliosbogota.domain.common.CommonSetUpInteractor;
import com.mivirel.android.domiciliosbogota.domain.establishments.EstablishmentsInteractor;
import com.mivirel.android.domiciliosbogota.domain.exception.DeliveryException;
import com.mivirel.android.domiciliosbogota.domain.timer.TimerInteractor;
import com.mivirel.android.domiciliosbogota.external_content.ExternalContentService;
import com.mivirel.android.domiciliosbogota.model.cart.Cart;
import com.mivirel.android.domiciliosbogota.model.cart.CartStatus;
import com.mivirel.android.domiciliosbogota.model.cart.CartUpdate;
import com.mivirel.android.domiciliosbogota.model.common.Currency;
import com.mivirel.android.domiciliosbogota.model.establishment.Establishment;
import com.mivirel.android.domiciliosbogota.model.establishment.menu.campaigns.Upselling;
import com.mivirel.android.domiciliosbogota.model.establishment.menu.categories.product.Product;
import com.mivirel.android.domiciliosbogota.ui.mvp.timer.TimerPresenter;
import com.mivirel.android.domiciliosbogota.ui.view.common.DeliveryComponent;

import java.util.List;

public class CartPresenter extends TimerPresenter<CartView>
        implements CartInteractor.OnCartChanged,
        CartInteractor.OnGetCartFinished,
        CartInteractor.OnGetCartStatusCallback,
        EstablishmentsInteractor.GetEstablishmentCallback,
        EstablishmentsInteractor.GetDeliveryFunctionCallback,
        CartInteractor.OnCanGoToCheckoutCallback {

    private final CartInteractor cartInteractor;
    private final EstablishmentsInteractor establishmentsInteractor;
    private final CommonSetUpInteractor commonSetUpInteractor;
    private final CampaignInteractor campaignInteractor;
    /**
     * Kept separately from the base presenter's view so the cart callbacks can check it for null.
     * It is cleared by detachView and replaced by attachView.
     */
    private CartView view;

    public CartPresenter(CartView view,
                         CartInteractor cartInteractor,
                         EstablishmentsInteractor establishmentsInteractor,
                         CommonSetUpInteractor commonSetUpInteractor,
                         CampaignInteractor campaignInteractor,
                         TimerInteractor timerInteractor,
                         ExternalContentService externalContentService) {
        super(timerInteractor, externalContentService);

        // The view is handed to the base timer presenter and also kept in this class's own field.
        setView(view);
        this.cartInteractor = cartInteractor;
        this.view = view;
        this.establishmentsInteractor = establishmentsInteractor;
        this.commonSetUpInteractor = commonSetUpInteractor;
        this.campaignInteractor = campaignInteractor;
    }

    public void addProduct(Product product) {
        // Passes this presenter as the callback, so the result arrives through the cart-changed
        // and error overrides.
        cartInteractor.addProductWithCallback(product, this);
    }

    public void decreaseProduct(Product product) {
        cartInteractor.decrementProduct(product, this);
    }

    public Currency getCurrency2() {
        return commonSetUpInteractor.getCommonSetUp()
                .getCurrency();
    }

    public void loadEstablishment() {
        // Starts the chain: the establishment callback below loads the cart, and the loaded cart
        // triggers the status and totals requests.
        establishmentsInteractor.getEstablishment(this);
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void attachView(DeliveryComponent deliveryComponent) {
        super.attachView(deliveryComponent);
        // Only a CartView component replaces the stored view; any other component leaves the
        // previous reference in place.
        if (deliveryComponent instanceof CartView) {
            this.view = (CartView) deliveryComponent;
        }
    }

    @Override
    public void onSuccess(Cart result) {
        // The delivery function is requested for the product total of the loaded cart, and the
        // status request runs alongside it, so the screen gets totals and status after the cart
        // itself.
        establishmentsInteractor.getDeliveryFunction(result.getTotalFromProducts(), this);
        cartInteractor.getCartStatus(this);

        if (view != null) {
            view.showCart(result);
        }
    }

    @Override
    public void onError(DeliveryException exception) {
        if (this.view != null) {
            this.view.showMessage(exception.getErrorMessage());
        }
    }

    @Override
    public void onEstablishmentLoaded(Establishment result) {
        // The cart is loaded only after the establishment is known.
        cartInteractor.getCartAsync(this);

        if (view != null) {
            view.showEstablishment(result);
        }
    }

    @Override
    public void onEstablishmentError(DeliveryException exception) {
        if (this.view != null) {
            this.view.showMessage(exception.getErrorMessage());
        }
    }

    @Override
    public void onCartChanged(CartUpdate cartUpdate) {
        cartInteractor.getCartStatus(this);
        // After add, decrease or remove, status and totals are requested again for the updated
        // total, so the screen never keeps numbers from before the change.
        establishmentsInteractor.getDeliveryFunction(cartUpdate.getTotal(), this);

        if (view != null) {
            view.showCartUpdate(cartUpdate);
        }
    }

    public void deleteProduct(Product product) {
        cartInteractor.removeProduct(product, this);
    }

    @Override
    public void showTotals(double subTotal, double total) {
        if (view != null) {
            view.showTotals(subTotal, total);
        }
    }

    @Override
    public void onCartLoadError(DeliveryException e) {
        // A failed cart load is shown as an empty cart, not as an error message.
        if (this.view != null) {
            this.view.showEmptyCart();
        }
    }

    @Override
    public void onCartStatus(CartStatus cartStatus) {
        if (view != null) {
            // Checks run in order: zero products shows the empty cart regardless of totals.
            // Otherwise an original total of 15000 against a minimum cost of 20000 shows the
            // warning, while 20000 or more shows the normal status.
            if (cartStatus.getNumberOfProducts() == 0) {
                view.showEmptyCart();
            } else if (cartStatus.getOriginalTotal() < cartStatus.getMinimumCost()) {
                view.showMinimumCostWarning(cartStatus);
            } else {
                view.showCartStatus(cartStatus);
            }
        }
    }

    public void checkCanGoToCheckout() {
        cartInteractor.checkCanGoToCheckout(this);
    }

    @Override
    public void onResult(boolean canGoToCheckout) {
        if (view != null) {
            if (canGoToCheckout) {
                view.navigateToCheckout();
            } else {
                view.hideLoading();
                // When checkout is refused, the loading indicator is hidden before the
                // minimum-cost message resource is shown.
                view.showMessageResource(com.mivirel.android.limadelivery.R.string.have_not_reach_minimum_cost);
            }
        }
    }

    public void showUpselling() {
        List<Product> upsellingProducts = campaignInteractor.getUpsellingProducts();
        // The upselling message is taken from the first entry of the current establishment's
        // upselling list, so that list must hold at least one entry whenever upselling products
        // exist.
        if (upsellingProducts != null && upsellingProducts.size() > 0) {
            view.showUpsellingProducts(upsellingProducts, ((Upselling) establishmentsInteractor.getCurrentEstablishment()
                    .getUpsellingList()
                    .get(0))
                    .getMessage());
        }
    }

    public void setUpsellingState(boolean disabled, boolean enabled) {
        campaignInteractor.updateUpsellingState(disabled, !disabled);
    }

    public void deleteProductSilently(Product product) {
        cartInteractor.setSelectedProduct(product);
    }

    public void showCampaignMessage() {
        if (view != null) {
            String campaignMessage = campaignInteractor.getCampaignMessage();
            // Null or empty campaign messages are not shown.
            if (campaignMessage != null && !campaignMessage.isEmpty()) {
                view.showMessage(campaignMessage);
            }
        }
    }
}
