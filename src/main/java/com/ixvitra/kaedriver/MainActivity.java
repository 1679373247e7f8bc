/*
 * Drives the driver's home screen: a three-item grid opens the profile, trips and ratings screens,
 * and a sliding panel summarises the current trip. On create it reads the active order, which is
 * kept as Gson JSON under "orderKey". If none is stored, checkOrder asks the server, saves any
 * non-completed order and fills the panel through loadTripDetails. getOwner caches the owner id
 * once, and when the intent carries "trip_complete" a rating dialog opens whose Submit button
 * sends a TripRating through AddRating. Each task's doInBackground only enqueues a Retrofit call,
 * so the real work happens in callbacks that Retrofit delivers on the main thread, where views may
 * be touched.
 */
package com.ixvitra.kaedriver;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvitra.kaedriver.Adapters.GridAdapter;
import com.ixvitra.kaedriver.Models.Driver;
import com.ixvitra.kaedriver.Models.OrderClass;
import com.ixvitra.kaedriver.Models.Owner;
import com.ixvitra.kaedriver.Models.TripPoints;
import com.ixvitra.kaedriver.Models.TripRating;
import com.ixvitra.kaedriver.Network.APIInterface;
import com.ixvitra.kaedriver.Network.APIUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.stepstone.apprating.AppRatingDialog;
import com.stepstone.apprating.listener.RatingDialogListener;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements RatingDialogListener {

    private LinearLayout ll_slide_panel;
    private SlidingUpPanelLayout mLayout;
    private Button btnMap;
    private Button btnView;
    GridView gvMenu;
    APIInterface apiInterface;
    private long user_id;
    /**
     * Attempt counters for checkOrder and AddRating. Each task increments its counter before the
     * call and retries on failure while the counter is at most 3, so starting from 0 it makes up
     * to four attempts: after attempts 1, 2 and 3 it retries, and after attempt 4 it stops.
     * Nothing shown resets them.
     */
    private int trip_retry, rating_retry;
    private String owner_name;
    /**
     * Same attempt counter scheme, used by GetCustomerDevice.
     */
    private int retry_customer_count;

    /**
     * Order read from preferences in onCreate. checkOrder saves a fetched order to preferences but
     * does not assign it here, which is why onPositiveButtonClicked falls back to getOrder.
     */
    OrderClass active_order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String[] gvString = {"Profile", "Trips", "Ratings"};

        ll_slide_panel = (LinearLayout)findViewById(R.id.slideingPanel);

        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // Height 0 hides the collapsed panel until loadTripDetails raises it to 300, so the panel
        // shows only once a trip is known.
        mLayout.setPanelHeight(0);

        btnView = (Button)findViewById(R.id.btnView);
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the panel fully; onBackPressed collapses it again.
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });
        btnMap = (Button)findViewById(R.id.btn_view_map);
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.changeActivity(MainActivity.this,"MapsActivity",false,true);
            }
        });

        // Labels and icons are paired by index, so gvString and this array must keep the same
        // order as the switch in onItemClick.
        GridAdapter adapterGrid = new GridAdapter(this, gvString, new int[]{R.mipmap.ic_profile,R.mipmap.ic_taxi_front,
                R.mipmap.ic_rating });
        gvMenu = (GridView)findViewById(R.id.gv_image_text);
        gvMenu.setAdapter(adapterGrid);
        gvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Position follows gvString: 0 is Profile, 1 is Trips and 2 is Ratings. Any other
                // position does nothing.
                switch (position){
                    case 0: Util.changeActivity(MainActivity.this,"ProfileActivity",false,true);
                        break;
                    case 1: Util.changeActivity(MainActivity.this,"TripsActivity",false,true);
                        break;
                    case 2:     Util.changeActivity(MainActivity.this,"RatingsActivity",false,true);
                        break;
                }
            }
        });


        apiInterface = APIUtils.getService();
        // 0 when nobody has logged in, because getStoredUserId defaults to 0. The server calls
        // below still run with that id.
        user_id = getStoredUserId();

        // An absent key reads as an empty string, which Gson turns into null, so null here means
        // no saved order.
        active_order = getOrder();

        // A saved order skips the server check and fills the panel from the stored copy.
        if (active_order != null) {
            loadTripDetails(active_order);
        }else{
            checkOrder new_order = new checkOrder();
            new_order.execute();
        }

        // Runs on both branches, and only contacts the server when no owner id is cached.
        getOwner thread_owner = new getOwner();
        thread_owner.execute();

        boolean trip_status = false;
        if (getIntent().getExtras() != null) {
            // A missing extra gives false, so a normal launch never shows the rating dialog.
            trip_status = getIntent().getExtras().getBoolean("trip_complete");
        }
        if (trip_status){
            Util.displayBottomBar(this, "Trip Complete", "contact the owner of the vehicle to receive your stupid message", R.color.appBlue, Constants.MID_TIME);
            // The dialog reports back through the RatingDialogListener methods below because
            // create is given this activity. It opens at 1 of 5 stars.
            new AppRatingDialog.Builder()
                    .setPositiveButtonText("Submit")
                    .setNegativeButtonText("Cancel")
                    .setNeutralButtonText("Later")
                    .setDefaultRating(1)
                    .setTitle("Rate Customer")
                    .setDescription("Give your passengers a rating from 1-to-5 stars")
                    .setStarColor(R.color.appBlue)
                    .setNoteDescriptionTextColor(R.color.appBlueGrey)
                    .setTitleTextColor(R.color.white)
                    .setDescriptionTextColor(R.color.white)
                    .setHint("write your comment here ...")
                    .setHintTextColor(R.color.txtbox_hint)
                    .setCommentTextColor(R.color.appBlueBlack)
                    .setNumberOfStars(5)
                    .create(MainActivity.this)
                    .show();
            // The saved order is dropped right after the dialog opens. active_order still holds it
            // in memory, so a Submit in this session can still find the trip id, while a later
            // launch with no saved order goes to checkOrder.
            SharedPreferences active_pref = getSharedPreferences("orderPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = active_pref.edit();
            editor.remove("orderKey");
            editor.commit();
            // Undoes the 300 height that loadTripDetails set earlier in onCreate when an order was
            // stored, which hides the finished trip's panel.
            mLayout.setPanelHeight(0);
        }

    }

    @Override
    public void onPositiveButtonClicked(int rate, String comment){
        // Builds the rating from the dialog's stars and comment, adds the trip id and the current
        // time, then posts it in the background.
        TripRating tripRating = new TripRating();
        tripRating.setRating(rate);
        tripRating.setDescription(comment);
        // Prefers the order captured in onCreate. The stored copy is read only when that field is
        // null, and with neither there is no trip to rate.
        if (active_order != null) {
            tripRating.setTripId(active_order.getTripItem().getId());
        }else{
            OrderClass stored_order = getOrder();
            if (stored_order == null) {
                return;
            }
            tripRating.setTripId(stored_order.getTripItem().getId());
        }
        // Joda's DateTime.toString gives an ISO 8601 timestamp with its offset.
        tripRating.setDate(DateTime.now().toString());

        AddRating addRating = new AddRating();
        addRating.execute(tripRating);
    }

    /**
     * Cancel and Later take no action here.
     */
    @Override
    public void onNegativeButtonClicked(){

    }
    @Override
    public void onNeutralButtonClicked(){

    }

    /**
     * Fills the sliding panel from an order and may open the map first. The order must have at
     * least one trip point, because get(0) below reads the first one.
     */
    private void loadTripDetails(OrderClass current_order) {

        // Joda's DateTime constructor parses the order's raw pickup value.
        DateTime pickup_time = new DateTime(current_order.getTripItem().getPickupTime());
        DateTime current_time = DateTime.now();
        // When Util.compareDays holds for pickup time and now, the map is opened, unless the trip
        // was just completed and is being rated. The panel below is still filled in.
        if (Util.compareDays(pickup_time,current_time) && !getIntent().getBooleanExtra("trip_complete", false)) {
            Util.changeActivity(this,"MapsActivity",false,true);
        }


        // Raises the collapsed panel from 0 so the trip summary becomes visible.
        mLayout.setPanelHeight(300);

        TextView tv_upcoming_trip = (TextView) findViewById(R.id.tv_upcoming_trip);
        tv_upcoming_trip.setText(R.string.assigned_trip);

        TextView tv_pickup_time = (TextView) findViewById(R.id.tv_pickup_time);
        tv_pickup_time.setText(Util.formatDate(current_order.getTripItem().getPickupTime()));

        TextView tv_people = (TextView) findViewById(R.id.tv_num_people);
        // For 4 passengers this reads X 4 People.
        tv_people.setText("X " + current_order.getTripItem().getNumPeople() + " People");

        // Both the pickup and the drop-off text come from the first point; the remaining points
        // only add the multiple drop-off note.
        TripPoints first_point = current_order.getTripPoints().get(0);
        TextView tv_pickup_address = (TextView) findViewById(R.id.tv_pickup);
        tv_pickup_address.setText(first_point.getStartAddress());


        TextView tv_dropoff = (TextView) findViewById(R.id.tv_dropoff);
        // More than two points adds the note. With 3 points the text is the first end address
        // followed by " --- Multiple Drop-Off Points", while 1 or 2 points show the address alone.
        if (current_order.getTripPoints().size() > 2) {
            tv_dropoff.setText(first_point.getEndAddress() + " --- Multiple Drop-Off Points");
        } else {
            tv_dropoff.setText(first_point.getEndAddress());
        }
    }

    /**
     * Reads the id that OwnerLoginActivity stores after login; 0 means none is stored.
     */
    private long getStoredUserId() {
        SharedPreferences user_pref = getSharedPreferences("UserPref", MODE_PRIVATE);
        return user_pref.getLong("USER_ID", 0);
    }


    /**
     * Looks up the driver's upcoming order for user_id. If the order is not completed, it saves
     * and shows it, and fetches the customer's device token when none is cached.
     */
    private class checkOrder extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            trip_retry++;
            apiInterface.checkComingOrder(user_id).enqueue(new Callback<OrderClass>() {
                @Override
                public void onResponse(Call<OrderClass> call, Response<OrderClass> response) {
                    // Unsuccessful HTTP responses and empty bodies are dropped without a retry;
                    // only transport failures in onFailure retry.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (!response.body().getTripItem().getStatus().equals("completed")) {
                                // Saved before display, so a later launch finds it through
                                // getOrder without asking the server.
                                saveActiveOrder(response.body());

                                loadTripDetails(response.body());
                                // A cached token skips the lookup, so the customer device is
                                // fetched only while CustomerPref holds no value.
                                String device_token = getCustomerToken();
                                if (device_token == null) {
                                    GetCustomerDevice getCustomer = new GetCustomerDevice();
                                    getCustomer.execute(response.body().getTripItem().getCustomerId());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<OrderClass> call, Throwable t) {
                    // Starts a fresh task, which increments trip_retry again; the counter fields
                    // set the attempt limit.
                    if (trip_retry <= 3) {
                        checkOrder new_trip = new checkOrder();
                        new_trip.execute();
                    }
                }
            });
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an expanded or anchored panel. In any other panel state the activity
        // handles back normally.
        if (mLayout != null && (mLayout.getPanelState() == PanelState.EXPANDED || mLayout.getPanelState() == PanelState.ANCHORED)) {
            mLayout.setPanelState(PanelState.COLLAPSED);
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Posts a TripRating to the server and shows a confirmation bar when the server sends a body
     * back.
     */
    private class AddRating extends AsyncTask<TripRating, Void, TripRating> {

        @Override
        protected TripRating doInBackground(final TripRating... tripRatings) {
            rating_retry++;
            apiInterface.createRating(tripRatings[0]).enqueue(new Callback<TripRating>() {
                @Override
                public void onResponse(Call<TripRating> call, Response<TripRating> response) {
                    if (response.isSuccessful()){
                        if (response.body() != null) {
                            Util.displayBar(MainActivity.this, "Rating Submitted", "Thank you for rating your passengers", R.color.app_green);
                        }
                    }
                }

                @Override
                public void onFailure(Call<TripRating> call, Throwable t) {
                    if (rating_retry <= 3) {
                        AddRating addRating = new AddRating();
                        // Resends the same TripRating object, since tripRatings is captured as
                        // final.
                        addRating.execute(tripRatings[0]);
                    }
                }
            });

            return null;
        }
    }

    /**
     * Deserialises the JSON written by saveActiveOrder. onCreate removes the same key after a
     * completed trip.
     */
    private OrderClass getOrder() {
        SharedPreferences active_pref = getSharedPreferences("orderPref", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = active_pref.getString("orderKey", "");
        return gson.fromJson(json, OrderClass.class);
    }

    private void saveActiveOrder(OrderClass order) {
        SharedPreferences active_pref = getSharedPreferences("orderPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = active_pref.edit();
        Gson gson = new Gson();
        // commit writes synchronously, so the order is stored before loadTripDetails runs.
        String json = gson.toJson(order);
        editor.putString("orderKey", json);
        editor.commit();
    }

    /**
     * Turns a missing or empty value into null so callers need only one test. The value under
     * CUSTOMER_ID is the device token that GetCustomerDevice writes.
     */
    private String getCustomerToken() {
        SharedPreferences customer_pref = getSharedPreferences("CustomerPref", MODE_PRIVATE);
        String device_token = customer_pref.getString("CUSTOMER_ID", "");
        if (device_token.equals("")) {
            device_token = null;
        }
        return device_token;
    }

    /**
     * Caches the owner id in the "Owner" preferences through the static Constants fields sp_owner
     * and sp_editor.
     */
    private class getOwner extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... s) {
            Constants.sp_owner = getSharedPreferences("Owner", MODE_PRIVATE);
            long owner_id = Constants.sp_owner.getLong("owner_id", 0);

            // A missing key reads as 0, so the server is asked only until one successful response
            // stores an id. Failures are ignored and not retried.
            if (owner_id == 0) {
                apiInterface.getOwner(user_id).enqueue(new Callback<Owner>() {
                    @Override
                    public void onResponse(Call<Owner> call, Response<Owner> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Constants.sp_editor = Constants.sp_owner.edit();
                                Constants.sp_editor.putLong("owner_id", response.body().getOwnerId());
                                Constants.sp_editor.commit();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Owner> call, Throwable t) {

                    }
                });
            }

            return null;
        }
    }

    /**
     * Fetches a record through getDriver using the customer id and stores its device token under
     * CUSTOMER_ID, where getCustomerToken reads it.
     */
    private class GetCustomerDevice extends AsyncTask<Long, Void, Long> {

        @Override
        protected Long doInBackground(final Long... longs) {
            retry_customer_count++;
            apiInterface.getDriver(longs[0]).enqueue(new Callback<Driver>() {
                @Override
                public void onResponse(Call<Driver> call, Response<Driver> response) {
                    if (response.isSuccessful()) {
                        SharedPreferences customer_pref = getSharedPreferences("CustomerPref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = customer_pref.edit();
                        editor.putString("CUSTOMER_ID", response.body().getDeviceToken());
                        editor.commit();
                    }
                }

                @Override
                public void onFailure(Call<Driver> call, Throwable t) {
                    if (retry_customer_count <= 3) {
                        GetCustomerDevice getCustomer = new GetCustomerDevice();
                        getCustomer.execute(longs[0]);
                    }
                }
            });
            return 0L;
        }
    }
}
