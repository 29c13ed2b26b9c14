/*
 * Declares the cart operations that callers use and the callback interfaces that carry results
 * back, with CartController as the implementation shown. Most results come through listeners
 * rather than return values; getCart and getSelectedProduct return theirs directly. OnCartChanged
 * receives a CartUpdate whose product count and total are recomputed after each change.
 */
package com.mivirel.android.domiciliosbogota.domain.cart;

import com.mivirel.android.domiciliosbogota.domain.exception.DeliveryException;
import com.mivirel.android.domiciliosbogota.model.cart.Cart;
import com.mivirel.android.domiciliosbogota.model.cart.CartStatus;
import com.mivirel.android.domiciliosbogota.model.cart.CartUpdate;
import com.mivirel.android.domiciliosbogota.model.establishment.menu.categories.product.Product;

import java.util.List;

/**
 * Interactor for cart
 */
public interface CartInteractor {

  Cart getCart();

  /**
   * The listener gets true only when an establishment is selected and the cart subtotal reaches
   * its minimum order cost.
   */
  void checkCanGoToCheckout(CartInteractor.OnCanGoToCheckoutCallback listener);

  void reOrder(CartInteractor.OnCartChanged callback);

  void getAddedProducts(CartInteractor.OnGetAddedProducts callback);

  void getCartAsync(CartInteractor.OnGetCartFinished listener);

  /**
   * The callback runs later, after the delivery cost lookup, with the status or its error.
   */
  void getCartStatus(final CartInteractor.OnGetCartStatusCallback callback);

  void addProduct(final Product product);

  /**
   * The listener may be null, in which case the product is still counted and saved.
   */
  void addProductWithCallback(Product product, CartInteractor.OnCartChanged listener);

  void addDiscount(Double discount);

  void clearCart();

  void addProductEntry(Product product);

  void decrementProduct(Product product, CartInteractor.OnCartChanged listener);

  void setSelectedProduct(Product product);

  Product getSelectedProduct();

  /**
   * The product's quantity is set to 0 before removal, and the listener is notified even if the
   * product was absent.
   */
  void removeProduct(Product product, OnCartChanged listener);

  interface OnGetCartStatusCallback {
    void onCartStatus(final CartStatus cartStatus);

    void onError(DeliveryException exception);
  }

  interface OnCanGoToCheckoutCallback {
    void onResult(boolean flag);
  }

  /**
   * Exactly one of the two methods is called per getAddedProducts request.
   */
  interface OnGetAddedProducts {
    void onEmpty();
    void onProducts(List<Product> list);
  }

  interface OnGetCartFinished {
    void onSuccess(Cart cart);

    void onError(DeliveryException exception);
  }

  interface OnCartChanged {
    void onCartChanged(CartUpdate update);
  }
}
