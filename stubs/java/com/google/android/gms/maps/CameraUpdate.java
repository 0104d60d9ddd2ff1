/*
 * Stand-in for Google Maps v2's CameraUpdate: turns the current camera and the map view's size
 * into the new camera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    abstract CameraPosition apply(CameraPosition current, int width, int height, float density);
}
