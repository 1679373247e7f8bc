/*
 * Stand-in for Google Maps (com.google.android.gms.maps), a renderer that needs Google Play
 * services: a plain stand-in that draws no map. A camera move: a new target, a zoom level, or a step of zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;
    final Float zoom;
    final float zoomBy;

    CameraUpdate(LatLng target, Float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }
}
