/*
 * Stand-in for Google Maps v2's SupportMapFragment: a support Fragment whose view is a plain
 * FrameLayout in a map-like colour; getMap() returns the GoogleMap stand-in bound to that view.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        mapView.setBackgroundColor(0xFFE8E4D8);
        map = null;
        return mapView;
    }

    public GoogleMap getMap() {
        if (map == null && getView() instanceof FrameLayout) {
            map = new GoogleMap((FrameLayout) getView());
        }
        return map;
    }
}
