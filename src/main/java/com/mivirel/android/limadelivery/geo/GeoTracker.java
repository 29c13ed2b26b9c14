/*
 * Tracks the device position from the GPS and network providers separately, keeping for each the
 * best fix seen so far. startListeningLocationUpdates registers one listener per enabled provider
 * that has none yet, and stopListeningLocationUpdates removes them. The pair can therefore be
 * called repeatedly without registering twice. Each listener runs incoming fixes through
 * isBetterLocation against its own stored fix, keeps the winner and fires that provider's optional
 * OnLocationChanged callback. Readers then fetch the result with getGPSLocation or
 * getNetworkLocation.
 */
package com.mivirel.android.limadelivery.geo;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.mivirel.android.limadelivery.util.AppStatus;

public class GeoTracker {

    /**
     * Zero minimum time and distance ask each provider for updates as often as it produces them.
     */
    private static final long mMinTime = 0;
    private static final int mMinDistance = 0;
    /**
     * 120000 ms, compared with differences of Location.getTime() values, which are in
     * milliseconds.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    private LocationManager mLocationManager;

    private GPSLocationListener mGPSLocationListener;
    private NetworkLocationListener mNetworkLocationListener;

    /**
     * Best fix per provider; null until the first fix arrives, and kept after stopping until a
     * newer winner replaces it.
     */
    private Location mGPSLocation;
    private Location mNetworkLocation;

    private Context mContext;

    /**
     * Only one callback per provider; adding another replaces the previous one.
     */
    private OnLocationChanged mOnGPSLocationChangedListener;
    private OnLocationChanged mOnNetworkLocationChangedListener;

    public GeoTracker(Context mContext) {
        this.mContext = mContext;
        this.mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startListeningLocationUpdates() {
        // A disabled provider is skipped, and a later call registers it once it is enabled; the
        // null check stops a second listener on a provider already registered.
        if (AppStatus.isLocationProviderEnable(LocationManager.GPS_PROVIDER, mContext)
                && (mGPSLocationListener == null)) {
            mGPSLocationListener = new GPSLocationListener();
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    mMinTime, mMinDistance, mGPSLocationListener);
        }

        if (AppStatus.isLocationProviderEnable(LocationManager.NETWORK_PROVIDER, mContext)
                && (mNetworkLocationListener == null)) {
            mNetworkLocationListener = new NetworkLocationListener();
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    mMinTime, mMinDistance, mNetworkLocationListener);
        }
    }

    public void stopListeningLocationUpdates() {
        if (mGPSLocationListener != null) {
            mLocationManager.removeUpdates(mGPSLocationListener);
            // Clearing the field lets a later start register a fresh listener and makes
            // isListeningLocationOnGPS report false.
            mGPSLocationListener = null;
        }

        if (mNetworkLocationListener != null) {
            mLocationManager.removeUpdates(mNetworkLocationListener);
            mNetworkLocationListener = null;
        }
    }

    public Location getGPSLocation() {
        return mGPSLocation;
    }

    public Location getNetworkLocation() {
        return mNetworkLocation;
    }

    public void addOnNetworkLocationChanged(OnLocationChanged callback) {
        mOnNetworkLocationChangedListener = callback;
    }

    public void removeOnNetworkLocationChanged() {
        mOnNetworkLocationChangedListener = null;
    }

    public void addOnGPSLocationChanged(OnLocationChanged callback) {
        mOnGPSLocationChangedListener = callback;
    }

    public void removeOnGPSLocationChanged() {
        mOnGPSLocationChangedListener = null;
    }

    /**
     * Decides whether currentLocation should replace tempBestLocation: age decides first when the
     * two are more than two minutes apart, and accuracy and provider decide otherwise.
     */
    protected boolean isBetterLocation(Location currentLocation, Location tempBestLocation) {
        // A new location is always better than no location
        if (tempBestLocation == null) {
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = currentLocation.getTime() - tempBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location,
        // use the new location because the user has likely moved
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (currentLocation.getAccuracy() - tempBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // For example, a fix 30 s newer from the same provider with accuracy 250 against 100 has a
        // delta of 150, which is under 200, so it still wins through the third branch below.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(currentLocation.getProvider(),
                tempBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        // Reached for older fixes that are not more accurate, and for newer fixes that are less
        // accurate and either come from another provider or are over 200 meters worse.
        return false;
    }

    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    private class GPSLocationListener implements LocationListener {

        public GPSLocationListener() {
        }

        @Override
        public void onLocationChanged(Location location) {
            // Each listener compares only with its own provider's fix, so GPS and network fixes
            // never compete with each other.
            if (isBetterLocation(location, mGPSLocation)) {
                mGPSLocation = location;

                if (mOnGPSLocationChangedListener != null) {
                    mOnGPSLocationChangedListener.onLocationChanged();
                }
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

    private class NetworkLocationListener implements LocationListener {

        public NetworkLocationListener() {
        }

        @Override
        public void onLocationChanged(Location location) {
            if (isBetterLocation(location, mNetworkLocation)) {
                mNetworkLocation = location;

                if (mOnNetworkLocationChangedListener != null) {
                    mOnNetworkLocationChangedListener.onLocationChanged();
                }
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

    public interface OnLocationChanged {
        void onLocationChanged();
    }

    /**
     * True only between a start that found GPS enabled and the next stop.
     */
    public boolean isListeningLocationOnGPS() {
        return mGPSLocationListener != null;
    }

    public boolean isListeningLocationOnNetwork() {
        return mNetworkLocationListener != null;
    }

}
