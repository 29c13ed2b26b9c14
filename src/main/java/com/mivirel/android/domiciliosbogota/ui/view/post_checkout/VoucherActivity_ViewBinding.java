/*
 * Fills VoucherActivity's toolbar and WebView fields after the parent binding. It throws at bind
 * time if either id is missing from the layout or is not of the requested type.
 */
package com.mivirel.android.domiciliosbogota.ui.view.post_checkout;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import com.mivirel.android.domiciliosbogota.ui.view.common.DeliveryActivity_ViewBinding;
import com.mivirel.android.limadelivery.R;

public class VoucherActivity_ViewBinding extends DeliveryActivity_ViewBinding {
    private VoucherActivity target;

    @UiThread
    public VoucherActivity_ViewBinding(VoucherActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_voucher, "field 'mToolbar'", Toolbar.class);
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
    }
}
