package com.mivirel.android.domiciliosbogota.ui.utils;

import android.view.View;

/**
 * Views sliding in or out (up from, or down to, the given distance) while fading.
 */
public class AnimationUtils {

    public static void animateIn(View view, boolean fade, int duration, int distance) {
        view.setVisibility(View.VISIBLE);
        view.setTranslationY(distance);
        view.setAlpha(fade ? 0f : 1f);
        view.animate().translationY(0).alpha(1f).setDuration(duration).start();
    }

    public static void animateOut(View view, boolean fade, int duration, int distance) {
        view.animate().translationY(distance).alpha(fade ? 0f : 1f).setDuration(duration).start();
    }
}
