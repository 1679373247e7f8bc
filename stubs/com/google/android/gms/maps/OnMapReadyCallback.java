/*
 * Stand-in for Google Maps (com.google.android.gms.maps), a renderer that needs Google Play
 * services: a plain stand-in that draws no map.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
