/*
 * Stand-in for the location listener helper library (br.com.safety.locationlistenerhelper), which
 * no registry serves here: a small working replacement on Android's LocationManager. Once the
 * location permission is granted, start() asks for fixes from the chosen providers at the interval
 * and sends each to this app as a broadcast of the action, with the Location in extra
 * "LOCATION_DATA", until stopLocationService().
 */
package br.com.safety.locationlistenerhelper.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

public class LocationTracker implements LocationListener {

    private final String action;
    private long interval;
    private boolean gps, network;
    private Context context;

    public LocationTracker(String action) {
        this.action = action;
    }

    public LocationTracker setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public LocationTracker setGps(boolean gps) {
        this.gps = gps;
        return this;
    }

    public LocationTracker setNetWork(boolean network) {
        this.network = network;
        return this;
    }

    public LocationTracker start(Context context, Activity activity) {
        this.context = context;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (gps) {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, this, Looper.getMainLooper());
            }
            if (network) {
                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, 0, this, Looper.getMainLooper());
            }
        }
        return this;
    }

    public void stopLocationService(Context context) {
        ((LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("LOCATION_DATA", location);
        context.sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
