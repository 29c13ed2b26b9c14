/*
 * Binds the checkout screen's views to fields of a CheckoutActivity and routes four of them to its
 * click handlers. The constructor first lets the parent binding attach its views, then looks up
 * each id in the given source view and assigns it to the matching target field, throwing when a
 * required view is absent. The pay-online and pay-at-home tabs, the saved-address button and the
 * confirm-delivery button get debouncing listeners that call the target's methods, and these four
 * views are also held in this binding's own fields.
 */
package com.mivirel.android.domiciliosbogota.ui.view.checkout;

import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivirel.android.domiciliosbogota.ui.view.common.DeliveryActivity_ViewBinding;
import com.mivirel.android.limadelivery.R;

public class CheckoutActivity_ViewBinding extends DeliveryActivity_ViewBinding {
  private CheckoutActivity target;

  private View viewPayOnlineTab;

  private View viewSavedAddressBtn;

  private View viewConfirmDeliveryBtn;

  private View viewPayHomeTab;

  @UiThread
  public CheckoutActivity_ViewBinding(final CheckoutActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException, naming the quoted field, when the id is
    // missing or the view is not of the given class.
    target.mSubtotalTv = Utils.findRequiredViewAsType(source, R.id.subtotal_tv, "field 'mSubtotalTv'", TextView.class);
    // Plain findRequiredView checks only that the view exists, so these fields receive it as a
    // bare View.
    target.whoReceiveContainer = Utils.findRequiredView(source, R.id.who_receive_container, "field 'whoReceiveContainer'");
    // One View local is reused for each clickable lookup so the same object can be given to the
    // target, kept here and given a listener.
    view = Utils.findRequiredView(source, R.id.pay_online_tab, "field 'onlineTab' and method 'onClickOnlineTab'");
    target.onlineTab = view;
    viewPayOnlineTab = view;
    // DebouncingOnClickListener ignores clicks on any debounced view until its posted reset runs
    // on the main thread, so a double tap calls onClickOnlineTab once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickOnlineTab();
      }
    });
    target.termsAndConditionsTv = Utils.findRequiredViewAsType(source, R.id.text_terms_accept, "field 'termsAndConditionsTv'", TextView.class);
    target.payOnlineLogoContainer = Utils.findRequiredView(source, R.id.payment_online_provider_logo_container, "field 'payOnlineLogoContainer'");
    view = Utils.findRequiredView(source, R.id.checkout_saved_address_btn, "field 'mMyAddressButton' and method 'onClickMySavedAddressBtn'");
    // Found as a View and cast separately, so the listener sits on the same object the target
    // holds as a Button.
    target.mMyAddressButton = Utils.castView(view, R.id.checkout_saved_address_btn, "field 'mMyAddressButton'", Button.class);
    viewSavedAddressBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickMySavedAddressBtn();
      }
    });
    target.tabInidicatorPayHome = Utils.findRequiredView(source, R.id.layout_title_payment_home_container, "field 'tabInidicatorPayHome'");
    target.creditCardContainer = Utils.findRequiredView(source, R.id.credit_card_container, "field 'creditCardContainer'");
    // With debouncing, rapid taps on the confirm button call onClickConfirmDelivery only once.
    view = Utils.findRequiredView(source, R.id.confirm_delivery_btn, "field 'mConfirmDeliveryBtn' and method 'onClickConfirmDelivery'");
    target.mConfirmDeliveryBtn = Utils.castView(view, R.id.confirm_delivery_btn, "field 'mConfirmDeliveryBtn'", Button.class);
    viewConfirmDeliveryBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickConfirmDelivery();
      }
    });
    target.mCommentsLayout = Utils.findRequiredViewAsType(source, R.id.comments_checkout_txt_lyt, "field 'mCommentsLayout'", TextInputLayout.class);
    target.mAddressSaveNameSpinner = Utils.findRequiredViewAsType(source, R.id.address_name_save_sp, "field 'mAddressSaveNameSpinner'", Spinner.class);
    target.newAddressContainer = Utils.findRequiredView(source, R.id.new_address_container, "field 'newAddressContainer'");
    target.commentsEt = Utils.findRequiredViewAsType(source, R.id.comments_checkout_et, "field 'commentsEt'", EditText.class);
    target.homeContainer = Utils.findRequiredView(source, R.id.home_payment_container, "field 'homeContainer'");
    target.mActivityScroll = Utils.findRequiredViewAsType(source, R.id.checkout_scroll, "field 'mActivityScroll'", NestedScrollView.class);
    target.newUserContainer = Utils.findRequiredView(source, R.id.new_user_container, "field 'newUserContainer'");
    target.loggedUserContainer = Utils.findRequiredView(source, R.id.logged_user_container, "field 'loggedUserContainer'");
    target.mDiscountTv = Utils.findRequiredViewAsType(source, R.id.discount_tv, "field 'mDiscountTv'", TextView.class);
    target.tabsPaymentMethodContainer = Utils.findRequiredView(source, R.id.include_layout_tabs_payment, "field 'tabsPaymentMethodContainer'");
    target.mDeliveryCostTv = Utils.findRequiredViewAsType(source, R.id.delivery_cost_tv, "field 'mDeliveryCostTv'", TextView.class);
    // Like the online tab, the home tab stays a bare View on the target.
    view = Utils.findRequiredView(source, R.id.pay_home_tab, "field 'homeTab' and method 'onClickHomeTab'");
    target.homeTab = view;
    viewPayHomeTab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickHomeTab();
      }
    });
    // Typed as ViewGroup, so the layout must have a container at this id or construction fails.
    target.couponContainer = Utils.findRequiredViewAsType(source, R.id.coupon_container, "field 'couponContainer'", ViewGroup.class);
    target.mAddressCustomName = Utils.findRequiredViewAsType(source, R.id.custom_address_name_txt_lyt, "field 'mAddressCustomName'", TextInputLayout.class);
    target.mTotalTv = Utils.findRequiredViewAsType(source, R.id.delivery_total_tv, "field 'mTotalTv'", TextView.class);
    target.tabInidicatorPayOnline = Utils.findRequiredView(source, R.id.layout_title_payment_online_container, "field 'tabInidicatorPayOnline'");
    target.mBillEnterpiseContainer = Utils.findRequiredView(source, R.id.fields_enterprise_container, "field 'mBillEnterpiseContainer'");
    target.savedAddressContainer = Utils.findRequiredView(source, R.id.saved_address_container, "field 'savedAddressContainer'");
    // Fields are assigned as each lookup succeeds, so a failure anywhere above leaves the target
    // partly bound.
    target.mTermsAndConditionsCheck = Utils.findRequiredViewAsType(source, R.id.check_box_terms, "field 'mTermsAndConditionsCheck'", CheckBox.class);
  }
}
