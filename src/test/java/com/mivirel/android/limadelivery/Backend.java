package com.mivirel.android.limadelivery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mivirel.android.limadelivery.ui.SplashScreenActivity;
import com.mivirel.android.limadelivery.util.Util;

import localserver.ApiServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Test rule: the stand-in server on a loopback port, with the app pointed at it; and waiting for
 * the app's background work to come back to the main thread.
 */
public class Backend extends ExternalResource {

    public ApiServer server;

    @Override
    protected void before() throws Throwable {
        server = new ApiServer(Util.getKeyOAUTH(), Util.getSecretOAUTH());
        AppConstants.URL_BASE = server.baseUrl();
        AppConstants.URL_GEOCODER = server.geocoderUrl();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Starts the app from its launcher, as a fresh install does; returns what it opens next. */
    public Intent launch() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        return await(() -> shadowOf(splash).getNextStartedActivity());
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static <T> T await(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }
}
