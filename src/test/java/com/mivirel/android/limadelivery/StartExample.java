package com.mivirel.android.limadelivery;

import android.graphics.Typeface;

import com.mivirel.android.limadelivery.util.ContainerHolderSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the host's part under Robolectric. Run with
 * mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        ClickDeliveryAplication app = (ClickDeliveryAplication) RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getSimpleName() + " (" + app.getString(R.string.app_name) + ")");
        System.out.println("Fonts replaced: " + Typeface.DEFAULT.equals(Typeface.createFromAsset(app.getAssets(), "fonts/Lato-Reg.ttf")));
        System.out.println("isDev: " + ClickDeliveryAplication.isDevTest);
        System.out.println("GTM container: " + ContainerHolderSingleton.getContainerHolder().getContainer().getContainerId()
                + " loaded=" + ContainerHolderSingleton.getContainerHolder().getStatus().isSuccess());
    }
}
