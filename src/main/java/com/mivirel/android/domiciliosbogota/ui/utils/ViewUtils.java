/*
 * Gives swipe-to-refresh spinners the app's green and light blue, which the spinner cycles through
 * in that order.
 */
package com.mivirel.android.domiciliosbogota.ui.utils;

import android.support.v4.widget.SwipeRefreshLayout;

import com.mivirel.android.limadelivery.R;

/**
 * The app's look for shared widgets.
 */
public class ViewUtils {

    public static void configureSwipeRefresh(SwipeRefreshLayout layout) {
        layout.setColorSchemeResources(R.color.green, R.color.light_blue_2);
    }
}
