// Stand-in for the Google Maps Android API (play-services-maps): a map that draws no tiles; it keeps its camera,
// and each camera move (by the app, or by dragging the map view) is reported to the camera listener.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener cameraListener;
    private final View myLocationButton;
    private final Handler handler = new Handler(Looper.getMainLooper());

    GoogleMap(View myLocationButton) {
        this.myLocationButton = myLocationButton;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Like the real map, the move is reported once drawn: on the main thread's next turn. */
    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        handler.post(() -> {
            if (cameraListener != null) cameraListener.onCameraChange(camera);
        });
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void clear() {
    }
}
