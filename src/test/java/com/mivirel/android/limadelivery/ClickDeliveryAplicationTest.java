/*
 * Checks two things of the application class under Robolectric. The first is what its start-up
 * leaves behind: the default and serif typefaces match ones built from the bundled Lato assets,
 * the tag container holder has loaded successfully with the expected id, the screen breadcrumb is
 * empty, the country list is empty and developer mode is off. The second is that
 * CustomExceptionHandler passes an uncaught exception on to the handler that was the process
 * default when it was built.
 */
package com.mivirel.android.limadelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import com.mivirel.android.limadelivery.util.ContainerHolderSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClickDeliveryAplicationTest {

    @Test
    public void startUpReplacesFontsLoadsContainerAndResetsState() {
        ClickDeliveryAplication app = (ClickDeliveryAplication) RuntimeEnvironment.getApplication();
        assertEquals(Typeface.createFromAsset(app.getAssets(), "fonts/Lato-Reg.ttf"), Typeface.DEFAULT);
        assertEquals(Typeface.createFromAsset(app.getAssets(), "fonts/Lato-Bol.ttf"), Typeface.SERIF);
        assertTrue(ContainerHolderSingleton.getContainerHolder().getStatus().isSuccess());
        assertEquals("GTM-LIMA", ContainerHolderSingleton.getContainerHolder().getContainer().getContainerId());
        assertEquals("", ClickDeliveryAplication.screenBreadCrumb);
        assertEquals(0, app.getListCountries().size());
        assertFalse(ClickDeliveryAplication.isDevTest);
    }

    @Test
    public void crashHandlerHandsTheExceptionOnToThePreviousHandler() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A one-element array lets the lambda record the exception, since a local captured by a
        // lambda must be effectively final.
        Throwable[] handedOn = {null};
        // The recording handler is installed before the CustomExceptionHandler is constructed, so
        // it is the default in place when that handler is built.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            RuntimeException crash = new RuntimeException("boom");
            new CustomExceptionHandler((ClickDeliveryAplication) RuntimeEnvironment.getApplication()).uncaughtException(Thread.currentThread(), crash);
            assertEquals(crash, handedOn[0]);
        } finally {
            // Restored in finally so that a failed assertion does not leave the recording lambda
            // as the process-wide default for later tests.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
