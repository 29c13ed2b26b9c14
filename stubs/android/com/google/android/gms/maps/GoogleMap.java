/* Stand-in for Google Maps of Play services (needs the Play services app; getMap() is in no served version): a map that keeps its camera and tells the camera-change listener when the camera moves. */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private CameraPosition position = new CameraPosition(new LatLng(0, 0), 2);
    private final UiSettings uiSettings = new UiSettings();
    private OnCameraChangeListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CameraPosition getCameraPosition() {
        return position;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.listener = listener;
    }

    /** The camera moves at once; like the real map, the listener hears of it afterwards, on the UI thread. */
    public void moveCamera(CameraUpdate update) {
        position = new CameraPosition(update.target != null ? update.target : position.target,
                update.zoom != null ? update.zoom : position.zoom);
        final CameraPosition moved = position;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCameraChange(moved);
                }
            }
        });
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }
}
