/*
 * Binds PollDialog's two radio groups and its send button to the inflated layout and routes send
 * clicks to sendPoll. unbind clears these references and detaches the listener, and it throws if
 * called a second time.
 */
package com.mivirel.android.domiciliosbogota.ui.view.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivirel.android.limadelivery.R;

public class PollDialog_ViewBinding implements Unbinder {
    private PollDialog target;

    private View sendButtonView;

    @UiThread
    public PollDialog_ViewBinding(final PollDialog target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is not a RadioGroup.
        target.mFirstRd = Utils.findRequiredViewAsType(source, R.id.radio_group_first_column, "field 'mFirstRd'", RadioGroup.class);
        target.mSecondRd = Utils.findRequiredViewAsType(source, R.id.radio_group_second_column, "field 'mSecondRd'", RadioGroup.class);

        // One lookup serves both the mSendBtn field and the click handler; castView then checks
        // that the view is a Button.
        sendButtonView = Utils.findRequiredView(source, R.id.btn_send_poll, "field 'mSendBtn' and method 'sendPoll'");
        target.mSendBtn = Utils.castView(sendButtonView, R.id.btn_send_poll, "field 'mSendBtn'", Button.class);
        // The debouncing listener filters rapid repeat taps, so a quick double tap sends once.
        sendButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.sendPoll();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PollDialog target = this.target;
        // A second unbind throws rather than clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFirstRd = null;
        target.mSecondRd = null;
        target.mSendBtn = null;

        // Detaching the listener drops its reference to the dialog.
        sendButtonView.setOnClickListener(null);
        sendButtonView = null;
    }
}
