/*
 * Keeps the shopping cart in memory and writes it to storage through CartManager after changes.
 * Products with no options are held once each and counted through their quantity, while products
 * with options are cloned into separate entries. Change methods report back through an
 * OnCartChanged listener, with a CartUpdate whose count and total are recomputed over the whole
 * cart. Delivery cost and checkout checks depend on the establishment that
 * establishmentsInteractor has selected at the time of the call.
 */
package com.mivirel.android.domiciliosbogota.domain.cart;

import com.mivirel.android.domiciliosbogota.clients.storage.database.cart.CartManager;
import com.mivirel.android.domiciliosbogota.domain.common.CommonSetUpInteractor;
import com.mivirel.android.domiciliosbogota.domain.establishments.EstablishmentsInteractor;
import com.mivirel.android.domiciliosbogota.domain.exception.DeliveryException;
import com.mivirel.android.domiciliosbogota.domain.re_order.ReOrderInteractor;
import com.mivirel.android.domiciliosbogota.model.cart.Cart;
import com.mivirel.android.domiciliosbogota.model.cart.CartStatus;
import com.mivirel.android.domiciliosbogota.model.cart.CartUpdate;
import com.mivirel.android.domiciliosbogota.model.establishment.Establishment;
import com.mivirel.android.domiciliosbogota.model.establishment.menu.categories.Category;
import com.mivirel.android.domiciliosbogota.model.establishment.menu.categories.product.Product;
import com.mivirel.android.domiciliosbogota.model.establishment.menu.extras.Extras;
import com.mivirel.android.domiciliosbogota.model.establishment.menu.extras.ExtrasGroup;
import com.mivirel.android.domiciliosbogota.model.re_order.ProductItems;
import com.mivirel.android.domiciliosbogota.model.re_order.ProductItemsDetails;

import java.util.ArrayList;
import java.util.List;

public class CartController implements CartInteractor {

  private final EstablishmentsInteractor establishmentsInteractor;

  private final CartManager cartManager;

  private final CommonSetUpInteractor commonSetUpInteractor;

  private final ReOrderInteractor reOrderInteractor;

  /**
   * Mutating methods write this back through saveCart, while clearCart deletes the stored copy
   * instead.
   */
  private Cart cart;

  /**
   * Held for callers through the setter and getter; no other method here reads it.
   */
  private Product selectedProduct;

  /**
   * Holds the last status built in getCartStatus's success path; it is null until the first
   * successful delivery-cost lookup.
   */
  private CartStatus cartStatus;

  public CartController(
      EstablishmentsInteractor establishmentsInteractor,
      CommonSetUpInteractor commonSetUpInteractor,
      ReOrderInteractor reOrderInteractor,
      CartManager cartManager) {

    this.establishmentsInteractor = establishmentsInteractor;
    this.commonSetUpInteractor = commonSetUpInteractor;
    this.reOrderInteractor = reOrderInteractor;
    this.cartManager = cartManager;

    // Falls back to an empty Cart when nothing is stored, so cart is non-null after construction.
    cart = cartManager.getCartEntity().getCart() == null ? new Cart() : cartManager.getCartEntity().getCart();
  }

  @Override
  public void addProduct(Product product) {
    // Works like addProductWithCallback with no listener: the quantity still rises by one and the
    // cart is saved, but no CartUpdate is sent.
    addProductWithCallback(product, null);
  }

  @Override
  public void addProductEntry(Product product) {
    // A zero-option product is added only when containsProduct reports it absent, and its quantity
    // is left as the caller set it.
    if (product.getNumberOptions() == 0) {
      if (!cart.containsProduct(product)) {
        cart.addProduct(product);
      }
    } else {
      // Products with options are added as separate entries
      Product productCopy = product.clone();
      productCopy.setCategory(product.getCategory());
      cart.addProduct(productCopy);
    }

    saveCart();
  }

  @Override
  public void decrementProduct(Product product, OnCartChanged listener) {

    Product cartProduct = null;

    // A zero-option product is looked up in the cart by id; a product with options is taken as
    // given, since each one is its own cart entry.
    if (product.getNumberOptions() == 0) {
      for (Product p : cart.getProducts()) {
        if (product.getId() == p.getId()) {
          cartProduct = p;
          break;
        }
      }
    } else {
      cartProduct = product;
    }

    // When no cart entry matches, or its quantity is already 0, nothing is saved and the listener
    // is not called. For example, a quantity of 1 drops to 0, so the entry is removed before
    // saving and the update carries it with quantity 0.
    if (cartProduct != null && cartProduct.getQuantity() != 0) {
      cartProduct.setQuantity(cartProduct.getQuantity() - 1);
      if (cartProduct.getQuantity() == 0) {
        cart.removeProduct(cartProduct);
      }

      saveCart();
      listener.onCartChanged(buildCartUpdate(cartProduct));
    }
  }

  @Override
  public Cart getCart() {
    return cart == null ? cartManager.loadCart() : cart;
  }

  @Override
  public void clearCart() {
    // Resets memory and storage together; unlike the other mutators, this deletes the stored cart
    // rather than saving an empty one.
    cart = new Cart();
    cartManager.deleteCart();
  }

  @Override
  public void removeProduct(Product product, OnCartChanged listener) {
    Product internalProduct = null;

    // For a zero-option product, the menu instance from establishmentsInteractor is used when
    // found, so that instance gets quantity 0. A product with options, or one whose id is not
    // found, is removed as passed in.
    if (product.getNumberOptions() == 0) {
      internalProduct = establishmentsInteractor.getProductById(product.getId());
    }

    if (internalProduct != null) {
      product = internalProduct;
    }

    product.setQuantity(0);

    cart.removeProduct(product);
    saveCart();

    // The listener fires every time, even when the product was not in the cart.
    listener.onCartChanged(buildCartUpdate(product));
  }

  /**
   * Recomputes the figures from scratch over every cart entry instead of tracking changes. For
   * example, entries with quantities 2 and 1 and full prices 10.0 and 4.0 give 3 products and a
   * total of 14.0; product is only passed through.
   */
  private CartUpdate buildCartUpdate(Product product) {
    int numberOfProducts = 0;
    double total = 0;

    for (Product cartProduct : cart.getProducts()) {
      numberOfProducts += cartProduct.getQuantity();
      total += cartProduct.getFullPrice();
    }

    CartUpdate cartUpdate = new CartUpdate();
    cartUpdate.setNumberOfProducts(numberOfProducts);
    cartUpdate.setTotal(total);
    cartUpdate.setProduct(product);

    return cartUpdate;
  }

  @Override
  public void getCartStatus(final OnGetCartStatusCallback callback) {

    // On error the callback's onError is invoked.
    final Establishment establishment = establishmentsInteractor.getSelectedEstablishment();

    // costDistance is received but not used; only costNumberOfProducts becomes the cart's delivery
    // cost.
    establishmentsInteractor.getDeliveryFunction(
        cart.getTotalFromProducts(),
        new EstablishmentsInteractor.GetDeliveryFunctionCallback() {

          @Override
          public void onSuccess(double costNumberOfProducts, double costDistance) {
            // The cost is set and saved before cart.getTotal is read below, so that read sees the
            // new cost.
            cart.setDeliveryCost(costNumberOfProducts);
            saveCart();

            cartStatus = new CartStatus(costNumberOfProducts,
                    cart.getTotal(),
                    establishment.getMinimumOrderCost()
            );
            cartStatus.setNumberOfProducts(cart.getTotalNumberOfProducts());
            cartStatus.setDiscount(cart.getDiscount());
            cartStatus.setCurrency(commonSetUpInteractor.getCommonSetUp().getCurrency());
            cartStatus.setOriginalTotal(cart.getTotalFromProducts());

            callback.onCartStatus(cartStatus);
          }

          @Override
          public void onError(DeliveryException e) {
            callback.onError(e);
          }
        }
    );
  }

  @Override
  public void checkCanGoToCheckout(OnCanGoToCheckoutCallback callback) {
    Establishment establishment = establishmentsInteractor.getSelectedEstablishment();

    // With no selected establishment, checkout is refused; otherwise the subtotal must reach the
    // minimum. For example, a subtotal of 20000 passes against a minimum of 20000, and 19999 does
    // not.
    if (establishment != null) {
      callback.onResult(cart.getSubtotal() >= establishment.getMinimumOrderCost());
    } else {
      callback.onResult(false);
    }

  }

  @Override
  public void addDiscount(Double discount) {
    cart.addDiscount(discount);
    saveCart();
  }

  @Override
  public void reOrder(OnCartChanged listener) {

    // Rebuilds a past order from the selected establishment's current menu, matching each item by
    // numeric id or exact name; items with no match are skipped without notice.
    if (reOrderInteractor.getReOrder().getItems() != null) {

      // The label lets the first match end the search for that item, so a matching product in a
      // later category is not added again.
      itemsLoop:
      for (ProductItems productItem : reOrderInteractor.getReOrder().getItems()) {
        for (Category category : establishmentsInteractor.getSelectedEstablishment().getMenu().getCategories()) {

          // A new list per category means a matched product gets only the one group built for this
          // item.
          List<ExtrasGroup> extrasGroups = new ArrayList<>();

          for (Product product : category.getProducts()) {
            // A non-numeric item id makes Integer.valueOf throw NumberFormatException here.
            if (Integer.valueOf(productItem.getId()) == product.getId()
                || productItem.getName().equals(product.getName())) {

              if (product.getNumberOptions() > 0) {
                ExtrasGroup extrasGroup = new ExtrasGroup();
                List<Extras> list = new ArrayList<>();

                // Only details with status true become selected extras, and they all go into one
                // group whose id comes from the last accepted detail's groupId. A non-numeric id,
                // groupId or price throws while parsing.
                for (ProductItemsDetails productItemsDetails : productItem.getDetails()) {
                  if (productItemsDetails.getStatus()) {
                    extrasGroup.setId(Long.parseLong(productItemsDetails.getGroupId()));
                    extrasGroup.setTitleName("");

                    Extras extras = new Extras();
                    extras.setId(Long.parseLong(productItemsDetails.getId()));
                    extras.setDeactivated(false);
                    extras.setSelected(true);
                    extras.setName(productItemsDetails.getName());
                    extras.setPrice(Double.parseDouble(productItemsDetails.getPrice()));
                    list.add(extras);
                  }
                }

                extrasGroup.setExtrasList(list);

                extrasGroups.add(extrasGroup);
                product.setExtrasGroupList(extrasGroups);
                product.setExtrasPrice(productItem.getExtrasPrice());
                // The menu product itself is set to quantity 1, and addProductEntry stores a clone
                // of it.
                product.setQuantity(1);
                addProductEntry(product);
              } else {
                // A zero-option item reuses the menu instance: if it is already in the cart, its
                // quantity is raised directly; otherwise addProduct raises it by one and adds it.
                if (!cart.getProducts().contains(product)) {
                  addProduct(product);
                } else {
                  product.setQuantity(product.getQuantity() + 1);
                }

                saveCart();
              }

              // One update is sent per matched item, so the listener can fire several times in one
              // reOrder call.
              listener.onCartChanged(buildCartUpdate(product));
              continue itemsLoop;
            }
          }

        }
      }

    }

  }

  @Override
  public void setSelectedProduct(Product product) {
    selectedProduct = product;
  }

  @Override
  public Product getSelectedProduct() {
    return selectedProduct;
  }

  @Override
  public void addProductWithCallback(Product product, OnCartChanged callback) {
    // The quantity rises even when the product is already in the cart, so repeated calls on one
    // instance count up: 0 becomes 1, then 2.
    product.setQuantity(product.getQuantity() + 1);
    if (!cart.containsProduct(product)) {
      cart.addProduct(product);
    }

    saveCart();

    // addProduct passes null here, and then no update is built.
    if (callback != null) {
      callback.onCartChanged(buildCartUpdate(product));
    }
  }

  @Override
  public void getAddedProducts(OnGetAddedProducts callback) {
    // Exactly one of onEmpty or onProducts is called per request.
    if (cart.getProducts().size() > 0) {
      callback.onProducts(cart.getProducts());
    } else {
      callback.onEmpty();
    }
  }

  @Override
  public void getCartAsync(OnGetCartFinished listener) {
    if (cart != null) {
      listener.onSuccess(cart);
    } else {
      listener.onError(new DeliveryException("Cart not found"));
    }
  }

  /**
   * Writes the whole in-memory cart through cartManager; called after each change rather than
   * batched.
   */
  private void saveCart() {
    cartManager.saveCart(cart);
  }
}
