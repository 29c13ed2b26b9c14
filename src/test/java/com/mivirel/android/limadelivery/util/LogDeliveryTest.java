/*
 * Checks that LogDelivery writes to the Android log only while ClickDeliveryAplication.isDevTest
 * is true, and that it skips tags listed in AppConstants.EXCLUDE_CLASSES.
 */
package com.mivirel.android.limadelivery.util;

import static org.junit.Assert.assertEquals;

import com.mivirel.android.limadelivery.AppConstants;
import com.mivirel.android.limadelivery.ClickDeliveryAplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogDeliveryTest {

    @After
    public void tearDown() {
        // Both are static and shared across tests, so they are reset here to leave logging off and
        // the exclusion list empty.
        ClickDeliveryAplication.isDevTest = false;
        AppConstants.EXCLUDE_CLASSES.clear();
    }

    @Test
    public void logsOnlyInDevModeAndNotForExcludedTags() {
        LogDelivery.d("ORDER", "off");
        assertEquals(0, ShadowLog.getLogsForTag("ORDER").size());

        ClickDeliveryAplication.isDevTest = true;
        AppConstants.EXCLUDE_CLASSES.add("GcmInfo");
        LogDelivery.d("ORDER", "on");
        LogDelivery.i("GcmInfo", "silenced");
        assertEquals("on", ShadowLog.getLogsForTag("ORDER").get(0).msg);
        assertEquals(0, ShadowLog.getLogsForTag("GcmInfo").size());
    }
}
