// Stand-in for the Google Maps Android API (play-services-maps): the map fragment. Its view is laid out as the real one
// (map view > [tiles, overlay, controls > [my-location button]]); dragging it pans the camera.
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = inflater.getContext();
        MapView view = new MapView(c);
        FrameLayout inner = new FrameLayout(c);
        RelativeLayout controls = new RelativeLayout(c);
        int size = Math.round(48 * c.getResources().getDisplayMetrics().density);
        ImageView myLocation = new ImageView(c);
        myLocation.setVisibility(View.GONE);
        controls.addView(myLocation, new RelativeLayout.LayoutParams(size, size));
        inner.addView(new View(c));
        inner.addView(new View(c));
        inner.addView(controls);
        view.addView(inner);
        map = new GoogleMap(myLocation);
        return view;
    }

    /** The map is ready on the main thread's next turn. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** 256 px show the whole world at zoom 0; each zoom level doubles that. */
    private class MapView extends FrameLayout {
        private float lastX, lastY;

        MapView(Context c) {
            super(c);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_MOVE) {
                CameraPosition cam = map.getCameraPosition();
                double perPx = 360 / (256 * Math.pow(2, cam.zoom));
                LatLng t = new LatLng(cam.target.latitude + (e.getY() - lastY) * perPx,
                        cam.target.longitude - (e.getX() - lastX) * perPx);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(t, cam.zoom));
            }
            lastX = e.getX();
            lastY = e.getY();
            return true;
        }
    }
}
