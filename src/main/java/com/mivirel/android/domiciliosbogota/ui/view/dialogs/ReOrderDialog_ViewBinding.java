/*
 * Binds ReOrderDialog's title, message and image views to the inflated layout and forwards clicks
 * on the close and continue views to onCloseDialog and onContinue. unbind clears the fields and
 * both listeners, and it throws if the binding was already released.
 */
package com.mivirel.android.domiciliosbogota.ui.view.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivirel.android.limadelivery.R;

public class ReOrderDialog_ViewBinding implements Unbinder {
    private ReOrderDialog target;

    private View closeDialogView;
    private View continueButtonView;

    @UiThread
    public ReOrderDialog_ViewBinding(final ReOrderDialog target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong type.
        target.mDialogTitle = Utils.findRequiredViewAsType(source, R.id.dialog_title, "field 'mDialogTitle'", TextView.class);
        target.mDialogMessage = Utils.findRequiredViewAsType(source, R.id.dialog_message, "field 'mDialogMessage'", TextView.class);
        target.mDialogImg = Utils.findRequiredViewAsType(source, R.id.dialog_img, "field 'mDialogImg'", ImageView.class);

        // Each clickable view is kept in its own field so unbind can detach its listener; the
        // debouncing listener filters rapid repeat taps.
        closeDialogView = Utils.findRequiredView(source, R.id.close_dialog, "method 'onCloseDialog'");
        closeDialogView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCloseDialog();
            }
        });

        // Debouncing here keeps a double tap from running the continue callback twice.
        continueButtonView = Utils.findRequiredView(source, R.id.continue_btn, "method 'onContinue'");
        continueButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onContinue();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ReOrderDialog target = this.target;
        // A second unbind throws rather than clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDialogTitle = null;
        target.mDialogMessage = null;
        target.mDialogImg = null;

        // Clearing both listeners drops the anonymous classes' references to the dialog.
        closeDialogView.setOnClickListener(null);
        closeDialogView = null;
        continueButtonView.setOnClickListener(null);
        continueButtonView = null;
    }
}
