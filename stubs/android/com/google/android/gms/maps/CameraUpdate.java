/* Stand-in for Google Maps of Play services (needs the Play services app; getMap() is in no served version): a map that keeps its camera and tells the camera-change listener when the camera moves. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
