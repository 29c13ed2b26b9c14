package com.mivirel.android.domiciliosbogota.tracking.gtm;

/**
 * Implemented by screens that report to analytics under both names.
 */
public interface TrackingView {

    /*
    *  Name of the Screen for Google Analytics as will appear in the Reports.
    */
    String getScreenName();

    /*
    * Name of the Screen to be send to GTM DataLayer.
    */
    String getTrackingName();
}
