/*
 * Robolectric tests of MapsActivity, the screen that runs one trip from the order stored by
 * MainActivity. They check the panel text built from that order, the customer marker placed from a
 * geocoded address, markers that follow GeoFire points under /trip_path/order<id> and location
 * fixes, and the button steps that move a trip from pending through enroute_no_passengers and
 * enroute_has_passengers to completed. Each step is checked three ways: the status on the server,
 * the status in the stored order, and the push message FleetApiServer records for the customer's
 * device token. A shadow Geocoder returns a settable list of addresses, and a Google Maps activity
 * is registered so that directions open as an intent.
 */
package com.ixvitra.kaedriver;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.LocationCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.ixvitra.kaedriver.Network.APIUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.ixvitra.kaedriver.MainActivityTest.order;
import static com.ixvitra.kaedriver.MainActivityTest.stored;
import static com.ixvitra.kaedriver.MainActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsActivityTest.PlacesGeocoder.class)
public class MapsActivityTest extends AppTestBase {

    /** Robolectric's Geocoder waits for a service that never answers a name; this one finds the places set here. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * The list is static so a test can set it before the activity runs; nothing here resets
         * it, so a test that relies on it sets it itself.
         */
        static List<Address> places = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // The name and limit are ignored, so every lookup gets the same addresses.
            return places;
        }
    }

    /**
     * A pickup far from today, used where the order must not count as due today.
     */
    private static final String FUTURE = "2030-06-15T09:30:00";

    private static MapsActivity openMap() {
        // Built without an intent, since the activity reads its trip from the stored order.
        return Robolectric.buildActivity(MapsActivity.class).setup().get();
    }

    private static boolean at(MapsActivity activity, String marker, double lat, double lng) throws Exception {
        // Reads the marker from the activity's private field by reflection; a missing marker
        // counts as not placed, and positions match within 1e-6 degrees.
        Marker m = (Marker) field(activity, marker);
        return m != null && Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6;
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static String serverStatus() throws Exception {
        return APIUtils.getService().checkComingOrder(2).execute().body().getTripItem().getStatus();
    }

    private static void waitForMessage(String title, String body) throws Exception {
        waitFor(() -> {
            // Reads the recorded messages while holding the server's lock, since the server fills
            // the list on its own threads.
            synchronized (api) {
                for (JsonObject message : api.messages) {
                    if (message.get("title").getAsString().equals(title) && message.get("body").getAsString().equals(body)) {
                        // Each matching message must be addressed to customer 4's device token.
                        assertEquals("customer-4-device", message.get("to").getAsString());
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Presses "use Google" on the latest dialog and answers the directions URL it opens. */
    private static String useGoogle(MapsActivity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Finds the option by its visible text and clicks it; if the option is absent, withText
        // returns null and the test fails.
        withText(dialog.getWindow().getDecorView(), activity.getString(R.string.use_google)).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The directions intent must name the Google Maps package, which the step test registers.
        assertEquals("com.google.android.apps.maps", intent.getPackage());
        return intent.getData().toString();
    }

    @Test
    public void tripMapShowsTheOrderCustomerAndMarkers() throws Exception {
        Address pickup = new Address(Locale.getDefault());
        pickup.setLatitude(-26.2041);
        pickup.setLongitude(28.0473);
        // Every geocoder lookup now returns this point, which becomes the customer marker.
        PlacesGeocoder.places = Collections.singletonList(pickup);
        store(order(900, "pending", FUTURE, "Melville", "Rosebank", "Sandton"));

        MapsActivity activity = openMap();
        // Waits for three separate results: the customer's name, the driver marker, and the
        // customer device token saved under CUSTOMER_ID in CustomerPref.
        waitFor(() -> text(activity, R.id.tv_slide_name).equals("Naledi Khumalo") && field(activity, "driver_marker") != null
                && "customer-4-device".equals(activity.getSharedPreferences("CustomerPref", 0).getString("CUSTOMER_ID", "")));

        assertEquals(Util.formatDate(FUTURE), text(activity, R.id.tv_time));
        assertEquals("X 2 People", text(activity, R.id.tv_num_people));
        // Trip type 2 shows as a return trip.
        assertEquals(activity.getString(R.string.return_trip), text(activity, R.id.tv_trip_type));
        // The pickup shown is the start address of the trip points, Park Station.
        assertEquals("Park Station", text(activity, R.id.tv_pickup));
        assertEquals("Melville", text(activity, R.id.tv_dropoff1));
        assertEquals("Sandton", text(activity, R.id.tv_dropoff3));
        // Three drop-offs fill rows 1 to 3 and leave row 4 hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_active_dropoff4).getVisibility());
        assertTrue(at(activity, "customer_marker", -26.2041, 28.0473));

        // Writing both points to the trip's GeoFire path must move each marker to its point.
        GeoFire path = new GeoFire(FirebaseDatabase.getInstance().getReference("/trip_path/order900"));
        path.setLocation("customer_current_point", new GeoLocation(-26.1, 28.1), (key, error) -> { });
        path.setLocation("driver_current_point", new GeoLocation(-26.3, 28.2), (key, error) -> { });
        waitFor(() -> at(activity, "customer_marker", -26.1, 28.1) && at(activity, "driver_marker", -26.3, 28.2));
    }

    @Test
    public void tripStepsFromStartToCompletion() throws Exception {
        // Registers a Maps activity that accepts https VIEW intents, so the directions intent
        // resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.google.android.apps.maps", "Maps"));
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(new ComponentName("com.google.android.apps.maps", "Maps"), view);
        // Uses the server's order 100 so that status changes made on the server can be read back.
        store(APIUtils.getService().checkComingOrder(2).execute().body());
        MapsActivity activity = openMap();
        waitFor(() -> activity.getSharedPreferences("CustomerPref", 0).contains("CUSTOMER_ID"));

        activity.findViewById(R.id.btnStart).performClick();
        // Start asks for fine location first, and the trip moves on only once the result is
        // delivered.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        grantLocation();
        // Robolectric does not answer the permission request, so the grant is applied and the
        // callback is called by hand.
        activity.onRequestPermissionsResult(Constants.MY_PERMISSIONS_REQUEST_LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitForMessage("Siyahamba Manje", "Driver is enroute to the pick-up point");
        waitFor(() -> serverStatus().equals("enroute_no_passengers"));
        assertEquals("enroute_no_passengers", stored().getTripItem().getStatus());
        // Once the trip is started, the panel is hidden.
        assertEquals(0, ((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout)).getPanelHeight());
        assertTrue(shows(activity, "picking up customer from : 1 Jan Smuts Ave"));
        // At this step the directions URL names Rosebank Mall alone, with spaces encoded as %20.
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=Rosebank%20Mall&travelmode=driving", useGoogle(activity));

        // The same button advances each step, and its label changes to the completion action.
        activity.findViewById(R.id.btnEnroute).performClick();
        assertEquals("All Pasengers Dropped-Off", text(activity, R.id.btnEnroute));
        waitForMessage("Siyahamba Manje", "Enroute to drop-off points");
        waitFor(() -> serverStatus().equals("enroute_has_passengers"));
        assertEquals("enroute_has_passengers", stored().getTripItem().getStatus());
        // With passengers aboard, the URL lists every drop-off in sequence order, joined with "|".
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=Rosebank%20Mall|Sandton%20City|OR%20Tambo%20Airport&travelmode=driving",
                useGoogle(activity));

        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Location updates are requested while the trip runs and removed at completion.
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        activity.findViewById(R.id.btnEnroute).performClick();
        waitForMessage("Trip Completed", "Thank you for riding with Kae. Please rate your experience");
        waitFor(() -> serverStatus().equals("completed"));
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // Completion returns to MainActivity with trip_complete set, which brings up the rating
        // dialog.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("trip_complete", false));
    }

    @Test
    public void completionRetriesWithNoNetworkOnceTheOrderIsDropped() throws Exception {
        // Errors thrown on any thread land here, so a crash from a late callback fails the test
        // instead of going unseen.
        final List<Throwable> errors = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> errors.add(error));
        try {
            store(order(901, "enroute_no_passengers", FUTURE, "Melville"));
            MapsActivity activity = openMap();
            // The first click starts the passenger leg while the server is up; the second
            // completes the trip after the server stops.
            activity.findViewById(R.id.btnEnroute).performClick();
            api.stop();
            activity.findViewById(R.id.btnEnroute).performClick();
            // Opening MainActivity with trip_complete clears the stored order while the completion
            // call is still failing, so the retries that follow must run without a stored order
            // and throw nothing.
            open(MainActivity.class, 2, new Intent(activity, MainActivity.class).putExtra("trip_complete", true));
            // Gives those retries a second of looper time to run.
            runFor(1000);
            assertEquals(Collections.emptyList(), errors);
        } finally {
            // Restores the previous handler so later tests are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void reopeningPicksUpTheStepFromTheStoredStatus() {
        store(order(901, "enroute_no_passengers", FUTURE, "Melville"));
        MapsActivity activity = openMap();
        // enroute_no_passengers resumes at the pickup leg, with the panel hidden and the pickup
        // message shown.
        assertEquals(0, ((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout)).getPanelHeight());
        assertTrue(shows(activity, "picking up customer from : Park Station"));

        store(order(901, "enroute_has_passengers", FUTURE, "Melville"));
        activity = openMap();
        assertEquals("All Pasengers Dropped-Off", text(activity, R.id.btnEnroute));
        assertTrue(shows(activity, "Dropping-Off Passengers"));

        // A pending order waits for Start and launches nothing.
        store(order(901, "pending", FUTURE, "Melville"));
        activity = openMap();
        assertEquals("When you are ready to go to the customer, Start the trip", text(activity, R.id.trip_summary));
        assertNull(shadowOf(activity).getNextStartedActivity());

        store(order(901, "completed", FUTURE, "Melville"));
        // The activity is only created, because a completed order already sends it to MainActivity
        // and finishes it by the end of create().
        ActivityController<MapsActivity> finished = Robolectric.buildActivity(MapsActivity.class).create();
        activity = finished.get();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("trip_complete", false) && activity.isFinishing());
        // Destroying the activity ends the lifecycle that create() began.
        finished.destroy();
    }

    @Test
    public void dropOffRowsFollowThePoints() {
        // Rows 2 to 5 are checked; row 1 is not part of this test.
        int[] rows = {R.id.ll_active_dropoff2, R.id.ll_active_dropoff3, R.id.ll_active_dropoff4, R.id.ll_active_dropoff5};
        store(order(902, "pending", FUTURE, "A"));
        Activity one = openMap();
        // Five drop-offs fill rows 1 to 5, with the last place in row 5.
        store(order(902, "pending", FUTURE, "A", "B", "C", "D", "E"));
        Activity five = openMap();
        for (int row : rows) {
            assertEquals(View.GONE, one.findViewById(row).getVisibility());
            assertEquals(View.VISIBLE, five.findViewById(row).getVisibility());
        }
        assertEquals("E", text(five, R.id.tv_dropoff5));
    }

    @Test
    public void noStoredOrderShowsTheError() throws Exception {
        MapsActivity activity = openMap();
        // With no stored order, the activity shows an error text instead of a trip.
        waitFor(() -> shows(activity, "Error loading trip"));
    }

    @Test
    public void driverLocationReachesTheDatabaseAndTheMarker() throws Exception {
        // The permission is granted before opening so the activity can request location updates at
        // once.
        grantLocation();
        store(order(903, "pending", FUTURE, "Melville"));
        MapsActivity activity = openMap();
        waitFor(() -> field(activity, "driver_marker") != null);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-26.15);
        fix.setLongitude(28.05);
        // A simulated GPS fix must move the driver marker and be written to the trip's GeoFire
        // path.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        waitFor(() -> at(activity, "driver_marker", -26.15, 28.05));
        final GeoLocation[] stored = new GeoLocation[1];
        // The result is asserted right after this call, so the test needs the database callback to
        // have run by then.
        new GeoFire(FirebaseDatabase.getInstance().getReference("/trip_path/order903")).getLocation("driver_current_point",
                new LocationCallback() {
                    @Override
                    public void onLocationResult(String key, GeoLocation location) {
                        stored[0] = location;
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        assertEquals(-26.15, stored[0].latitude, 1e-9);
        assertEquals(28.05, stored[0].longitude, 1e-9);
    }
}
