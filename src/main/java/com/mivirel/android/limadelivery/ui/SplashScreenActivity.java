package com.mivirel.android.limadelivery.ui;

import android.app.Activity;

/**
 * The launcher screen.
 */
public class SplashScreenActivity extends Activity {
}
