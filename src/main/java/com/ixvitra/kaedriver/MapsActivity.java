/*
 * Shows a driver the active trip on a map and moves it through its stages: not started, driving to
 * the pickup, carrying passengers, and completed. The trip comes from a Gson-serialized order in
 * shared preferences; onCreate fills the sliding panel from it, fetches the customer's push token
 * and name through the Retrofit service, and listens to Firebase nodes under the trip's path whose
 * GeoFire locations animate the two markers that onMapReady creates. The start and enroute buttons
 * send the customer a push notification, post the new status to the service with limited retries,
 * and save the status locally so that reopening the screen resumes the same stage. Driver location
 * tracking starts in onStart and stops in onDestroy or when the trip completes.
 */
package com.ixvitra.kaedriver;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.safety.locationlistenerhelper.core.LocationTracker;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.LocationCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.ixvitra.kaedriver.Models.Customer;
import com.ixvitra.kaedriver.Models.OrderClass;
import com.ixvitra.kaedriver.Models.TripItem;
import com.ixvitra.kaedriver.Models.TripPoints;
import com.ixvitra.kaedriver.Models.User;
import com.ixvitra.kaedriver.Network.APIInterface;
import com.ixvitra.kaedriver.Network.APIUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onCreate wires the panel, buttons and Firebase listeners, while the map arrives later through
 * onMapReady. Location updates that come in before the map is ready only set the location fields,
 * because animateMarker ignores a null marker.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;

    private SlidingUpPanelLayout mLayout;

    private LatLng customer_pos;
    private LatLng driver_pos;

    /**
     * Last known positions, set either by geocoding the pickup address or by GeoFire reads, and
     * passed to animateMarker.
     */
    private Location customer_location;
    private Location driver_location;

    /**
     * Both markers stay null until onMapReady adds them.
     */
    private Marker customer_marker;
    private Marker driver_marker;

    /**
     * Replaced each time onStart runs and each time location permission is granted; completeTrip
     * and onDestroy stop it.
     */
    private LocationTracker driverTracker;

    private AwesomeInfoDialog google_dialog;
    private ImageView iv_back;
    private TextView trip_summary;

    private Button btn_start;
    private Button btn_enroute;

    /**
     * Both refs are children of the trip's node, the same node that geoFire is rooted at, so their
     * keys match the keys passed to geoFire.getLocation.
     */
    private DatabaseReference customer_point_ref;
    private DatabaseReference driver_point_ref;

    APIInterface apiInterface;

    GeoFire geoFire;
    private LatLng new_driver_pos;

    /**
     * Created on the first getDatabase call and shared by every instance of this activity.
     */
    private static FirebaseDatabase  firebaseDatabase;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is delivered asynchronously to onMapReady, which creates the markers.
        mapFragment.getMapAsync(this);


        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            }
        });

        // A tap on the faded area outside an open panel collapses it.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        apiInterface = APIUtils.getService();

        // Null when no order is stored, which leads to the error bar at the end of onCreate
        // instead of building the trip screen.
        final OrderClass active_order = getOrder();

        if (active_order != null ){

            //get the customer device key
            GetCustomerDevice  getCustomer = new GetCustomerDevice();
            // Both lookups run in the background with the customer id. The token they store is
            // what getCustomerToken reads, so a button pressed before the lookup succeeds sends no
            // notification.
            getCustomer.execute(active_order.getTripItem().getCustomerId());

            getUser  getUser = new getUser();
            getUser.execute(active_order.getTripItem().getCustomerId());

            trip_summary  = (TextView) findViewById(R.id.trip_summary);

            // The stored status picks the starting stage. Once the trip is enroute the panel
            // height is set to 0 so the details don't cover the map. With passengers on board,
            // enroute_status becomes 2 so the next press of the enroute button completes the trip.
            // Completed trips go straight back to MainActivity with the trip_complete extra.
            if (active_order.getTripItem().getStatus().equals("enroute_no_passengers")) {

                mLayout.setPanelHeight(0);
                Util.displayBar(MapsActivity.this, "Enroute",  "picking up customer from : " + active_order.getTripPoints().get(0).getStartAddress(), R.color.appBlue, Constants.LONG_TIME);

            }else if (active_order.getTripItem().getStatus().equals("enroute_has_passengers")) {

                btn_enroute = (Button) findViewById(R.id.btnEnroute);
                btn_enroute.setText("All Pasengers Dropped-Off");
                enroute_status = 2;
                mLayout.setPanelHeight(0);
                Util.displayBar(MapsActivity.this, "Enroute", "Dropping-Off Passengers", R.color.appBlue, Constants.LONG_TIME);


            }else if (active_order.getTripItem().getStatus().equals("completed")) {

                Intent i = new Intent(MapsActivity.this, MainActivity.class);
                i.putExtra("trip_complete", true);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();

            }

            else
                trip_summary.setText("When you are ready to go to the customer, Start the trip");

            TextView tv_time = (TextView) findViewById(R.id.tv_time);
            tv_time.setText(Util.formatDate(active_order.getTripItem().getPickupTime()));

            TextView tv_num_people = (TextView) findViewById(R.id.tv_num_people);
            tv_num_people.setText("X " + active_order.getTripItem().getNumPeople() + " People");

            TextView tv_trip_type = (TextView) findViewById(R.id.tv_trip_type);

            // Type 1 is shown as one-way and type 2 as a return trip; any other value leaves the
            // view's text unchanged.
            if (active_order.getTripItem().getTripType() == 1) {
                tv_trip_type.setText(R.string.one_way);
            } else if (active_order.getTripItem().getTripType() == 2) {
                tv_trip_type.setText(R.string.return_trip);
            }

            TextView tv_pickup = (TextView) findViewById(R.id.tv_pickup);
            tv_pickup.setText(active_order.getTripPoints().get(0).getStartAddress());

            TextView tv_dropoff1 = (TextView) findViewById(R.id.tv_dropoff1);
            tv_dropoff1.setText(active_order.getTripPoints().get(0).getEndAddress());

            // Each trip point after the first shows one more drop-off row, up to five rows. For
            // example, 3 points show rows 2 and 3, and rows 4 and 5 stay hidden.
            if (active_order.getTripPoints().size() > 1){
                if (active_order.getTripPoints().size() >= 2) {
                    LinearLayout ll_dropoff_2 = (LinearLayout) findViewById(R.id.ll_active_dropoff2);
                    ll_dropoff_2.setVisibility(View.VISIBLE);
                    TextView tv_active_dropoff2 = (TextView) findViewById(R.id.tv_dropoff2);
                    tv_active_dropoff2.setText(active_order.getTripPoints().get(1).getEndAddress());
                }

                if (active_order.getTripPoints().size() >= 3) {
                    LinearLayout ll_dropoff_3 = (LinearLayout) findViewById(R.id.ll_active_dropoff3);
                    ll_dropoff_3.setVisibility(View.VISIBLE);
                    TextView tv_active_dropoff3 = (TextView) findViewById(R.id.tv_dropoff3);
                    tv_active_dropoff3.setText(active_order.getTripPoints().get(2).getEndAddress());
                }

                if (active_order.getTripPoints().size() >= 4) {
                    LinearLayout ll_dropoff_4 = (LinearLayout) findViewById(R.id.ll_active_dropoff4);
                    ll_dropoff_4.setVisibility(View.VISIBLE);
                    TextView tv_active_dropoff4 = (TextView) findViewById(R.id.tv_dropoff4);
                    tv_active_dropoff4.setText(active_order.getTripPoints().get(3).getEndAddress());

                }


                if (active_order.getTripPoints().size() >= 5) {
                    LinearLayout ll_dropoff_5 = (LinearLayout) findViewById(R.id.ll_active_dropoff5);
                    ll_dropoff_5.setVisibility(View.VISIBLE);
                    TextView tv_active_dropoff5 = (TextView) findViewById(R.id.tv_dropoff5);
                    tv_active_dropoff5.setText(active_order.getTripPoints().get(4).getEndAddress());
                }

            }

            // For example, trip id 42 gives the node /trip_path/order42, and both position keys
            // live under it.
            String order_number = "order"+ active_order.getTripItem().getId();

            DatabaseReference ref = getDatabase().getReference("/trip_path/" + order_number);

            geoFire = new GeoFire(ref);

            customer_point_ref = ref.child("customer_current_point");
            // When the customer has no published point yet, the pickup address is geocoded
            // instead. Otherwise GeoFire decodes the stored point and the customer marker slides
            // to it.
            customer_point_ref.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (!dataSnapshot.exists()){
                        customer_location = getCoordinates(active_order.getTripPoints().get(0).getStartAddress());
                        if (customer_location != null){
                            animateMarker(customer_location,customer_marker);
                        }
                    }else{
                        geoFire.getLocation("customer_current_point", new LocationCallback() {
                            @Override
                            public void onLocationResult(String key, GeoLocation location) {
                                if (location != null) {
                                    customer_location = new Location("customer_location");
                                    customer_location.setLatitude(location.latitude);
                                    customer_location.setLongitude(location.longitude);
                                    animateMarker(customer_location,customer_marker);
                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // Counts cancelled reads and stops at 3.
                                if (customer_update_failure < 3){
                                    customer_update_failure++;
                                }
                            }
                        });

                    }



                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (customer_update_failure >= 3){
                    }
                }
            });

            driver_point_ref = ref.child("driver_current_point");
            // Unlike the customer listener, this one has no fallback: with no stored driver point
            // the driver marker stays where it is.
            driver_point_ref.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()){

                        geoFire.getLocation("driver_current_point", new LocationCallback() {
                            @Override
                            public void onLocationResult(String key, GeoLocation location) {
                                if (location != null) {
                                    driver_location = new Location("driver_location");
                                    driver_location.setLatitude(location.latitude);
                                    driver_location.setLongitude(location.longitude);

                                    animateMarker(driver_location,driver_marker);

                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                if (driver_update_failure < 3){
                                    driver_update_failure++;
                                }
                            }
                        });



                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // The bar shows only after the inner GeoFire read has been cancelled three
                    // times.
                    if (driver_update_failure >= 3){
                        Util.displayBar(MapsActivity.this, "Updating Driver Position...", "", R.color.appBlueBlack);
                    }

                }
            });



            btn_start = (Button) findViewById(R.id.btnStart);
            btn_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // This only asks for permission when it is missing. The answer comes later in
                    // onRequestPermissionsResult, and the trip starts on the next line either way.
                    checkLocationPermission();

                    startTrip(active_order.getTripPoints().get(0).getStartAddress(), active_order.getTripItem().getDropoffSequence());

                }
            });

            btn_enroute = (Button) findViewById(R.id.btnEnroute);
            btn_enroute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // enroute_status 1 means the next press records the pickup and switches the
                    // button to its drop-off stage. Any other value means the next press completes
                    // the trip.
                    if (enroute_status == 1 ){

                        btn_enroute.setText("All Pasengers Dropped-Off");
                        enroute_status = 2;
                        pickupPassengers(active_order.getTripItem().getDropoffSequence());

                    }
                    else{
                        completeTrip();
                    }
                }
            });


            iv_back = (ImageView) findViewById(R.id.iv_toolbar_back);
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.changeActivity(MapsActivity.this,"MainActivity",true,true);
                }
            });

        }else{
            Util.displayBar(MapsActivity.this, "Eish!","Error loading trip. Please restart the app", R.color.light_red, 6500);
        }




    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The pickup address is geocoded again here because the listeners in onCreate may not have
        // set customer_location yet. The driver marker starts at fixed coordinates until a
        // driver_current_point update moves it.
        mMap = googleMap;

        final OrderClass active_order = getOrder();
        if (active_order != null ){

            customer_location = getCoordinates(active_order.getTripPoints().get(0).getStartAddress());
        }

        //Default Driver Position
        final LatLng driver = new LatLng(-26.1945027, 28.031699);

        final LatLng pickup;

        //Default Customer Position
        if (customer_location != null){

            pickup = new LatLng(customer_location.getLatitude(), customer_location.getLongitude());


        }else{
            pickup = new LatLng(-26.1945027, 28.031699);
        }


        // These assignments are what let animateMarker move the markers from now on.
        customer_marker = mMap.addMarker(new MarkerOptions().position(pickup).title("Customer")
                .snippet("where you will pick you up your passengers").icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pickup)));

        driver_marker = mMap.addMarker(new MarkerOptions().position(driver).title("You").icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_driver)));

        // The camera centres on the pickup and then animates to zoom level 20 over 2000 ms.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(pickup));
        mMap.animateCamera(CameraUpdateFactory.zoomIn());
        mMap.animateCamera(CameraUpdateFactory.zoomTo(20), 2000, null);


    }

    /**
     * Notifies the customer when a device token is known, posts enroute_no_passengers to the
     * service, and saves the same status locally so that onCreate restores this stage. The
     * dialog's negative button opens navigation toward the second entry of the sequence.
     */
    private void startTrip(String pickup_address, String sequence){

        String customer_device =  getCustomerToken();

        if (customer_device != null){
            SendNotification sendNotification = new SendNotification();
            sendNotification.execute("Siyahamba Manje","Driver is enroute to the pick-up point", customer_device);
        }


        // Resets the shared attempt counter so the new status gets its own retries.
        retry_status = 0;
        UpdateStatus passengersUpdate = new UpdateStatus();
        passengersUpdate.execute("enroute_no_passengers");

        OrderClass updated_order = getOrder();
        updated_order.getTripItem().setStatus("enroute_no_passengers");
        saveActiveOrder(updated_order);


        new AwesomeInfoDialog(this).setTitle(getString(R.string.dialog_title))
                .setMessage(getString(R.string.dialog_message))
                .setColoredCircle(R.color.appBlueBlack)
                .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.appBlueLight)
                .setCancelable(true)
                .setPositiveButtonText(getString(R.string.know_the_way))
                .setPositiveButtonbackgroundColor(R.color.app_green)
                .setPositiveButtonTextColor(R.color.white)
                .setNegativeButtonText(getString(R.string.use_google))
                .setNegativeButtonbackgroundColor(R.color.appBlueGrey)
                .setNegativeButtonTextColor(R.color.white)
                .setPositiveButtonClick(new Closure() {
                    @Override
                    public void exec() {

                    }
                })
                .setNegativeButtonClick(new Closure() {
                    @Override
                    public void exec() {
                        openGoogleMaps(sequence,false);
                    }
                })
                .show();


        mLayout.setPanelHeight(0);
        Util.displayBar(MapsActivity.this, "Enroute",  "picking up customer from : " + pickup_address, R.color.appBlue, Constants.LONG_TIME);



    }

    /**
     * Same steps as startTrip for the enroute_has_passengers status, except that the status is
     * saved before the notification goes out. The notification text is plural when the order has
     * more than one trip point.
     */
    private void pickupPassengers(String sequence) {

        OrderClass updated_order = getOrder();
        updated_order.getTripItem().setStatus("enroute_has_passengers");
        saveActiveOrder(updated_order);

        String customer_device =  getCustomerToken();

        if (customer_device != null){


            SendNotification sendNotification = new SendNotification();
            if (updated_order.getTripPoints().size() > 1 )
                sendNotification.execute("Siyahamba Manje","Enroute to drop-off points", customer_device);

            else
                sendNotification.execute("Siyahamba Manje","Enroute to drop-off point", customer_device);

        }

        retry_status = 0;
        UpdateStatus passengersUpdate = new UpdateStatus();
        passengersUpdate.execute("enroute_has_passengers");


        new AwesomeInfoDialog(this).setTitle(getString(R.string.dialog_title))
                .setMessage(getString(R.string.dialog_message))
                .setColoredCircle(R.color.appBlueBlack)
                .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.appBlueLight)
                .setCancelable(true)
                .setPositiveButtonText(getString(R.string.know_the_way))
                .setPositiveButtonbackgroundColor(R.color.app_green)
                .setPositiveButtonTextColor(R.color.white)
                .setNegativeButtonText(getString(R.string.use_google))
                .setNegativeButtonbackgroundColor(R.color.appBlueGrey)
                .setNegativeButtonTextColor(R.color.white)
                .setPositiveButtonClick(new Closure() {
                    @Override
                    public void exec() {

                    }
                })
                .setNegativeButtonClick(new Closure() {
                    @Override
                    public void exec() {
                        openGoogleMaps(sequence, true);

                    }
                })
                .show();


        mLayout.setPanelHeight(0);
        Util.displayBar(MapsActivity.this, "Enroute", "Dropping-Off Passengers", R.color.appBlue, Constants.LONG_TIME);

    }

    /**
     * Stops tracking, posts the completed status, and returns to MainActivity. The locally stored
     * order is not rewritten here.
     */
    private void completeTrip(){

        String customer_device =  getCustomerToken();

        if (customer_device != null){


            SendNotification sendNotification = new SendNotification();
            sendNotification.execute("Trip Completed","Thank you for riding with Kae. Please rate your experience", customer_device);

        }

        driverTracker.stopLocationService(getBaseContext());

        retry_status = 0;
        UpdateStatus tripUpdate = new UpdateStatus();
        tripUpdate.execute("completed");

        Intent i = new Intent(MapsActivity.this, MainActivity.class);
        i.putExtra("trip_complete",true);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * The sequence is split on the | character. Example: "A|B|C|D" with dropping_passenger true
     * gives destination=B|C|D (each part URL-encoded), and with false gives destination=B; the
     * first entry is never used. Nothing starts when no activity in the Google Maps package can
     * handle the intent.
     */
    private void openGoogleMaps(String sequence, Boolean dropping_passenger){

        String [] points = sequence.split("\\|");

        String mapUrl = "https://www.google.com/maps/dir/?api=1";

        if (dropping_passenger){

            mapUrl += "&destination=" + Uri.encode(points[1]);
            if (points.length > 1){

                for (int i = 2; i < points.length; i++){
                   mapUrl += "|" + Uri.encode(points[i]);
                }

            }


        }else{
            mapUrl += "&destination=" + Uri.encode(points[1]);

        }

        mapUrl += "&travelmode=driving";

        Uri gmmIntentUri = Uri.parse(mapUrl);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        }

    }

    /**
     * Uses the first of up to 5 geocoder matches. Returns null when nothing matches or the lookup
     * throws IOException.
     */
    private Location getCoordinates(String txt_address){

        Geocoder geocoder = new Geocoder(this);
        List<Address> address;

        Location p1 = null;

        try {
            // May throw an IOException
            address = geocoder.getFromLocationName(txt_address, 5);
            if (address == null || address.isEmpty()) {
                p1 = null;
            }else{
                p1 = new Location("customer_location");
                Address location = address.get(0);
                p1.setLatitude(location.getLatitude());
                p1.setLongitude(location.getLongitude());

            }
        } catch (IOException ex) {

            p1 = null;
        }

        return p1;
    }

    public void checkLocationPermission() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.MY_PERMISSIONS_REQUEST_LOCATION);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // On a grant, a new tracker starts with GPS only, replacing any earlier tracker in
            // driverTracker.
            case Constants.MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, start tracking the driver's location.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {


                        driverTracker = new LocationTracker("driver.location")
                                .setInterval(5000)
                                .setGps(true)
                                .setNetWork(false)
                                .start(getBaseContext(),this);

                    }
                }
            }
        }
    }

    /**
     * With nothing stored, the default empty string makes Gson return null, which is the case
     * onCreate and onMapReady check for.
     */
    private OrderClass getOrder(){

        SharedPreferences active_pref = getSharedPreferences("orderPref", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = active_pref.getString("orderKey", "");
        return gson.fromJson(json, OrderClass.class);
    }

    /**
     * commit writes synchronously, so a getOrder call straight after this sees the new status.
     */
    private void saveActiveOrder(OrderClass order){

        SharedPreferences active_pref = getSharedPreferences("orderPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = active_pref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(order);
        editor.putString("orderKey", json);
        editor.commit();

    }

    /**
     * An empty stored token becomes null, and callers use null to skip the notification.
     */
    private String getCustomerToken(){

        SharedPreferences customer_pref = getSharedPreferences("CustomerPref", MODE_PRIVATE);
        String device_token = customer_pref.getString("CUSTOMER_ID", "");
        if (device_token.equals(""))
            device_token = null;

        return device_token;

    }

    public static FirebaseDatabase getDatabase() {
        if (firebaseDatabase == null) {
            firebaseDatabase =  FirebaseDatabase.getInstance();
        }
        return firebaseDatabase;
    }

    /**
     * params[0] is the title, params[1] the body and params[2] the customer's device token. The
     * endpoint comes from the kaedriver.push system property, and the FCM send URL is the default.
     */
    private class SendNotification extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String DeviceIdKey = params[2];
            String authKey = "YOUR_FCM_SERVER_KEY";
            try {
                String FMCurl = System.getProperty("kaedriver.push", "https://fcm.googleapis.com/fcm/send");
                URL url = new URL(FMCurl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Authorization", "key=" + authKey);
                conn.setRequestProperty("Content-Type", "application/json");



                System.out.println(DeviceIdKey);

                JSONObject data = new JSONObject();
                data.put("to", DeviceIdKey.trim());
                JSONObject info = new JSONObject();
                info.put("title", params[0]); // Your notification title
                info.put("body", params[1]); // Your notification message
                // The posted body has the form {"to": token, "notification": {"title": ...,
                // "body": ...}}.
                data.put("notification", info);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write(data.toString());
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                // The reply is read to the end and then dropped. Any exception, including an error
                // status making getInputStream throw, is printed and the task still returns null.
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer response = new StringBuffer();

                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

            } catch (Exception e) {
                System.out.println(e);
            }

            return null;
        }
    }

    /**
     * Each attempt increments retry_status before sending. Traced from 0: attempts see 1, 2, 3 and
     * 4, and a failure after the fourth stops because 4 <= 3 is false, so there are at most four
     * attempts per status.
     */
    private class UpdateStatus  extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(final String... params) {

            retry_status++;

            // MainActivity drops the stored order once the trip is completed, so a retry that
            // finds none sends the trip item that an earlier attempt read.
            OrderClass order = getOrder();
            if (order != null) {
                status_trip = order.getTripItem();
            }
            // This changes only the copy that is sent; the stored order is not saved here.
            status_trip.setStatus(params[0]);

            // Call the service update trip
            Call<TripItem> call = apiInterface.updateTrip(status_trip.getId(), status_trip);

            call.enqueue(new Callback<TripItem>() {
                @Override
                public void onResponse(Call<TripItem> call, Response<TripItem> response) {


                }

                @Override
                public void onFailure(Call<TripItem> call, Throwable t) {

                    if (retry_status <= 3){

                        UpdateStatus enrouteUpdate = new UpdateStatus();
                        enrouteUpdate.execute(params[0]);

                    }
                }
            });

            return null;
        }
    }

    private int retry_customer_count;
    /**
     * Retries work as in UpdateStatus, capped at four attempts in total, but retry_customer_count
     * is never reset, so the cap covers every lookup this activity instance makes.
     */
    private class GetCustomerDevice  extends AsyncTask<Long, Void, Long> {

        @Override
        protected Long doInBackground(final Long... params) {

           retry_customer_count++;

            //Get the customer's device token from the service using the customer id
            Call<Customer> call = apiInterface.getCustomer(params[0]);

            call.enqueue(new Callback<Customer>() {
                @Override
                public void onResponse(Call<Customer> call, Response<Customer> response) {
                    if (response.isSuccessful()){

                        SharedPreferences customer_pref = getSharedPreferences("CustomerPref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = customer_pref.edit();
                        // Stored under CUSTOMER_ID in CustomerPref, which is where
                        // getCustomerToken reads it.
                        editor.putString("CUSTOMER_ID", response.body().getDeviceToken());
                        editor.commit();

                    }

                }

                @Override
                public void onFailure(Call<Customer> call, Throwable t) {

                    if (retry_customer_count <= 3){

                        //Try again
                        GetCustomerDevice getCustomer = new GetCustomerDevice();
                        getCustomer.execute(params[0]);

                    }
                }
            });

            return 0L;
        }
    }

    /**
     * Fills the panel's customer name. A failure or an empty body leaves the name unchanged and is
     * not retried.
     */
    private class getUser extends AsyncTask<Long, Void, Long> {

        @Override
        protected Long doInBackground(Long... params) {

            //Get the name from the service using the customer id
            Call<User> call = apiInterface.getUser(params[0]);

            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.isSuccessful()){

                        if (response.body() != null){

                            TextView tv_customer_name = (TextView) findViewById(R.id.tv_slide_name);
                            tv_customer_name.setText(response.body().getFullname());


                        }

                    }

                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {

                }
            });


            return 0L;
        }

    }

    @Override
    public void onBackPressed(){
        // Back collapses an expanded or anchored panel first; only a collapsed or hidden panel
        // lets back leave the activity.
        if (mLayout != null &&
                (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Tracking starts here so it runs whenever the activity is visible, with GPS on, network
        // off and an interval of 5000.
        driverTracker = new LocationTracker("driver.location")
                .setInterval(5000)
                .setGps(true)
                .setNetWork(false)
                .start(getBaseContext(),this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (driverTracker != null) {
            driverTracker.stopLocationService(this);
        }
    }

    /**
     * display a dialog
     * @param title title of the dialog
     * @param message the message to be displayed in the dialog
     */
    private void displayDialog (String title, String message){

        // Builds the same two-button dialog as startTrip, but both buttons only close it.
        google_dialog = new AwesomeInfoDialog(this);
        google_dialog.setTitle(title);
        google_dialog.setMessage(message);
        google_dialog.setColoredCircle(R.color.appBlueBlack);
        google_dialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.appBlueLight);
        google_dialog.setCancelable(true);


        google_dialog.setPositiveButtonText(getString(R.string.know_the_way));
        google_dialog.setPositiveButtonbackgroundColor(R.color.app_green);
        google_dialog.setPositiveButtonTextColor(R.color.white);

        google_dialog.setNegativeButtonText(getString(R.string.use_google));
        google_dialog.setNegativeButtonbackgroundColor(R.color.appBlueGrey);
        google_dialog.setNegativeButtonTextColor(R.color.white);

        google_dialog.setPositiveButtonClick(new Closure() {
            @Override
            public void exec() {


            }
        }).setNegativeButtonClick(new Closure() {
            @Override
            public void exec() {

            }
        }).show();


    }

    /**
     * Counters of cancelled GeoFire reads for each marker, capped at 3 by the inner callbacks.
     */
    int driver_update_failure = 0;
    int customer_update_failure = 0;
    /**
     * 1 before passengers are picked up and 2 after; read by the enroute button.
     */
    private int enroute_status = 1;
    private int retry_status;
    /**
     * The trip item from the latest UpdateStatus attempt, kept so that a retry has an item even
     * when no order is stored.
     */
    private TripItem status_trip;



    /**
     * Slides the marker from its current position to destination over one second, frame by frame,
     * and turns it toward destination.getBearing(). Locations built in this class never set a
     * bearing, so they report 0 and the marker turns toward 0 degrees.
     */
    public static void animateMarker(final Location destination, final Marker marker) {
        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(destination.getLatitude(), destination.getLongitude());
            final float startRotation = marker.getRotation();
            final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearFixed();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(1000); // duration 1 second
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float v = animation.getAnimatedFraction();
                        LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, endPosition);
                        marker.setPosition(newPosition);
                        marker.setRotation(computeRotation(v, startRotation, destination.getBearing()));
                    } catch (Exception ex) {
                    }
                }
            });

            valueAnimator.start();

        }
    }

    /**
     * Rotates along the shorter arc. Example: start 350 and end 10 give (-340 + 360) % 360 = 20,
     * which is clockwise, so halfway the result is 0.5 * 20 + 350 = 360, reported as 0. Start 10
     * and end 350 give 340, which is over 180, so the rotation is -20 and the full result is (-10
     * + 360) % 360 = 350.
     */
    private static float computeRotation(float fraction, float start, float end) {
        float normalizeEnd = end - start; // rotate start to 0
        float normalizedEndAbs = (normalizeEnd + 360) % 360;

        float direction = (normalizedEndAbs > 180) ? -1 : 1; // -1 = anticlockwise, 1 = clockwise
        float rotation;

        if (direction > 0) {
            rotation = normalizedEndAbs;
        } else {
            rotation = normalizedEndAbs - 360;
        }

        float result = fraction * rotation + start;
        // Java's % keeps the sign of a negative operand, so 360 is added before taking it; without
        // that, -10 would come back as -10 instead of 350.
        return (result + 360) % 360;
    }

    private interface LatLngInterpolator {
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        class LinearFixed implements LatLngInterpolator {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                // Latitude moves in a straight line between a and b.
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180) {
                    // Example: 170 to -170 gives a delta of -340, which becomes 20, so halfway the
                    // longitude is 170 + 10 = 180 rather than 0.
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }
    }

}
