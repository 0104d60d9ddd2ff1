/*
 * Stand-in for Google Maps v2's GoogleMap. No map is rendered: the map view is a plain coloured
 * FrameLayout. The camera is kept and moved at once (animations end immediately), markers show as
 * small clickable images of their icons at their projected places, one info window at a time is
 * shown over its marker, and clicks and long clicks on the map report the point under the last
 * touch. Polylines are kept but not drawn.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap implements Marker.Host {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final FrameLayout mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final Map<Marker, ImageView> markers = new LinkedHashMap<Marker, ImageView>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int nextMarkerId = 0;
    private boolean myLocationEnabled = false;
    private Marker infoMarker = null;
    private View infoWindow = null;
    private final Point lastTouch = new Point();

    private OnCameraChangeListener cameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;

    public GoogleMap(FrameLayout mapView) {
        this.mapView = mapView;
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastTouch.set((int) event.getX(), (int) event.getY());
                return false;
            }
        });
        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapClickListener != null) {
                    mapClickListener.onMapClick(getProjection().fromScreenLocation(lastTouch));
                }
            }
        });
        mapView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mapLongClickListener != null) {
                    mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(lastTouch));
                }
                return true;
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        // In the library, applying a newLatLngBounds update before the map view has been laid out
        // throws IllegalStateException. This stub instead falls back to the screen size and moves
        // the camera anyway.
        if (width == 0 || height == 0) {
            // not laid out yet: the map fills the screen
            width = mapView.getResources().getDisplayMetrics().widthPixels;
            height = mapView.getResources().getDisplayMetrics().heightPixels;
        }
        return new Projection(camera, width, height, mapView.getResources().getDisplayMetrics().density);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        Projection projection = getProjection();
        camera = update.apply(camera, projection.width, projection.height, projection.density);
        layoutOverlays();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // durationMs is ignored here. The library animates over that many milliseconds and calls
        // the callback only when the animation ends.
        animateCamera(update, callback);
    }

    public void setMyLocationEnabled(boolean enabled) {
        // The library throws SecurityException when location permission is missing. This stub only
        // stores the flag.
        myLocationEnabled = enabled;
    }

    /** The platform's last known location while my-location is on, else null. */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return null;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, "m" + (nextMarkerId++), options);
        ImageView icon = new ImageView(mapView.getContext());
        if (marker.getIconResource() != 0) {
            icon.setImageResource(marker.getIconResource());
        }
        icon.setContentDescription(marker.getTitle());
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener consumes the click, the library both moves the camera to the
                // marker and opens its info window. This stub only opens the window.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
            }
        });
        markers.put(marker, icon);
        mapView.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeMarker(getProjection(), marker, icon);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(polylines, options);
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        // getMarkers, getPolylines, getMarkerView and getInfoWindowView exist only in this stub
        // and have no counterpart on the library's GoogleMap.
        return new ArrayList<Marker>(markers.keySet());
    }

    /** The polylines on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    /** The view shown for the marker, or null when it is not on the map. */
    public View getMarkerView(Marker marker) {
        return markers.get(marker);
    }

    /** The open info window, or null. */
    public View getInfoWindowView() {
        return infoWindow;
    }

    @Override
    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        View icon = markers.remove(marker);
        if (icon != null) {
            mapView.removeView(icon);
        }
    }

    @Override
    public void showInfoWindow(final Marker marker) {
        if (!markers.containsKey(marker)) {
            return;
        }
        if (infoMarker != null) {
            hideInfoWindow(infoMarker);
        }
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            window = defaultInfoWindow(marker);
        }
        ViewGroup.LayoutParams given = window.getLayoutParams();
        FrameLayout.LayoutParams params = given == null
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new FrameLayout.LayoutParams(given.width, given.height);
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoMarker = marker;
        infoWindow = window;
        // The library draws the info window as a rendered image, so views inside it receive no
        // clicks. Here the window is a live child view.
        mapView.addView(window, params);
        layoutOverlays();
    }

    private View defaultInfoWindow(Marker marker) {
        LinearLayout window = new LinearLayout(mapView.getContext());
        window.setOrientation(LinearLayout.VERTICAL);
        window.setBackgroundColor(0xFFFFFFFF);
        window.setPadding(10, 10, 10, 10);
        TextView title = new TextView(mapView.getContext());
        title.setTextColor(0xFF212121);
        title.setText(marker.getTitle());
        window.addView(title);
        if (marker.getSnippet() != null && marker.getSnippet().length() > 0) {
            TextView snippet = new TextView(mapView.getContext());
            snippet.setTextColor(0xFF546E7A);
            snippet.setText(marker.getSnippet());
            window.addView(snippet);
        }
        return window;
    }

    @Override
    public void hideInfoWindow(Marker marker) {
        if (infoMarker != null && infoMarker.equals(marker)) {
            mapView.removeView(infoWindow);
            infoMarker = null;
            infoWindow = null;
        }
    }

    @Override
    public boolean isInfoWindowShown(Marker marker) {
        return infoMarker != null && infoMarker.equals(marker);
    }

    /** Puts each marker's bottom centre, and the info window's, at the marker's screen point. */
    private void layoutOverlays() {
        Projection projection = getProjection();
        for (Map.Entry<Marker, ImageView> entry : markers.entrySet()) {
            placeMarker(projection, entry.getKey(), entry.getValue());
        }
        if (infoWindow != null) {
            infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            ImageView icon = markers.get(infoMarker);
            int iconHeight = icon.getDrawable() == null ? 0 : icon.getDrawable().getIntrinsicHeight();
            Point point = projection.toScreenLocation(infoMarker.getPosition());
            point.offset(0, -iconHeight);
            place(infoWindow, point, infoWindow.getMeasuredWidth(), infoWindow.getMeasuredHeight());
        }
    }

    private static void placeMarker(Projection projection, Marker marker, ImageView icon) {
        int width = icon.getDrawable() == null ? 0 : icon.getDrawable().getIntrinsicWidth();
        int height = icon.getDrawable() == null ? 0 : icon.getDrawable().getIntrinsicHeight();
        place(icon, projection.toScreenLocation(marker.getPosition()), width, height);
    }

    private static void place(View view, Point bottomCentre, int width, int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = bottomCentre.x - width / 2;
        params.topMargin = bottomCentre.y - height;
        view.setLayoutParams(params);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }
}
