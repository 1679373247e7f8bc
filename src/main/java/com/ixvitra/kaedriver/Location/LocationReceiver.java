/*
 * Takes broadcasts that carry the driver's Location and, if an order is saved on the device,
 * writes that position with GeoFire to Firebase Realtime Database under a path for the order's
 * trip. onReceive keeps the context before anything else so that getOrder can read the "orderPref"
 * SharedPreferences and turn the saved JSON back into an OrderClass with Gson. Every update writes
 * to the same key, so only the latest point is kept.
 */
package com.ixvitra.kaedriver.Location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.ixvitra.kaedriver.Models.OrderClass;

public class LocationReceiver extends BroadcastReceiver {
    private Context app_context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // getOrder reads preferences through this field, so it has to be set before getOrder is
        // called.
        app_context=context;

        if (intent != null) {
            String action = intent.getAction();
            if (action.equals("driver.location")) {
                Location driver_location = intent.getParcelableExtra("LOCATION_DATA");

                FirebaseDatabase firebaseDatabase=FirebaseDatabase.getInstance();
                OrderClass active_order=getOrder();
                // If no order is saved, the location is dropped and nothing is written.
                if (active_order!=null){
                    // The trip id follows "order" with no separator, so trip id 42 gives
                    // "/trip_path/order42".
                    DatabaseReference reference=firebaseDatabase.getReference("/trip_path/order"+active_order.getTripItem().getId());
                    GeoFire geoFire=new GeoFire(reference);
                    // The fixed key means each new position replaces the previous one.
                    geoFire.setLocation("driver_current_point", new GeoLocation(driver_location.getLatitude(), driver_location.getLongitude())
                            , new GeoFire.CompletionListener() {
                                @Override
                                public void onComplete(String key, DatabaseError error) {

                                }
                            });
                }
            }
        }
    }

    private OrderClass getOrder() {
        SharedPreferences active_pref = app_context.getSharedPreferences("orderPref", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // If nothing is stored, the empty default makes Gson return null, and the caller reads
        // that as no active order.
        String json = active_pref.getString("orderKey", "");
        return gson.fromJson(json, OrderClass.class);
    }
}
