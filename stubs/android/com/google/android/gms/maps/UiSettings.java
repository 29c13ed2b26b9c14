/* Stand-in for Google Maps of Play services (needs the Play services app; getMap() is in no served version): a map that keeps its camera and tells the camera-change listener when the camera moves. */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
