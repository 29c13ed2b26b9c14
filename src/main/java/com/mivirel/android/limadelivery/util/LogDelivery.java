/*
 * Wraps android.util.Log at five levels. Each method writes only when isEnable passes its tag,
 * that is, when ClickDeliveryAplication.isDevTest is set and no entry of
 * AppConstants.EXCLUDE_CLASSES reports a match for the tag.
 */
package com.mivirel.android.limadelivery.util;

import android.util.Log;

import com.mivirel.android.limadelivery.AppConstants;
import com.mivirel.android.limadelivery.ClickDeliveryAplication;

public class LogDelivery {
	
    public static void i(String tag, String string) {
    	
        if (isEnable(tag))
            Log.i(tag, string);
        
    }
	
    public static void e(String tag, String string) {
    	
        if (isEnable(tag))
            Log.e(tag, string);
        
    }
    
    public static void d(String tag, String string) {
    	
        if (isEnable(tag))
            Log.d(tag, string);
        
    }
    
    public static void v(String tag, String string) {
    	
        if (isEnable(tag))
            Log.v(tag, string);
        
    }
    
    public static void w(String tag, String string) {
    	
        if (isEnable(tag))
            Log.w(tag, string);
        
    }
    
    private static boolean isEnable(String tag) {
        // Both conditions must hold; with isDevTest off, nothing is logged at all.
        return ((ClickDeliveryAplication.isDevTest) && (!filter(tag)));
    }

    private static boolean filter(String tag) {
        boolean excluded = false;
        for(int i = 0; i < AppConstants.EXCLUDE_CLASSES.size(); i ++){
            // One hit is enough to exclude the tag; the loop still checks every entry.
            if(AppConstants.EXCLUDE_CLASSES.get(i).matches(tag)) excluded = true;
        }
        return excluded;
    }

}
