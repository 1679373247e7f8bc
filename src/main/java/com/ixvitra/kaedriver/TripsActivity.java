/*
 * Lists the driver's recent trips. onCreate reads the stored user id and starts GetTrips to queue
 * the trips request. The response either fills the list through a TripAdapter or goes to
 * displayError, which swaps the spinner and heading for an error message or an empty-list message.
 */
package com.ixvitra.kaedriver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvitra.kaedriver.Adapters.TripAdapter;
import com.ixvitra.kaedriver.Models.OrderClass;
import com.ixvitra.kaedriver.Network.APIInterface;
import com.ixvitra.kaedriver.Network.APIUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripsActivity extends AppCompatActivity {

    private static final String TAG = "TripsActivity";
    private ListView listView;
    private Context context;
    private ProgressBar spinner;
    private TextView tv_msg, tv_head;
    Animation anim_fade_out,anim_fade_in;
    /**
     * This is 0 when no id was saved under "USER_ID".
     */
    private long user_id;

    APIInterface apiInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trips);

        spinner = (ProgressBar) findViewById(R.id.pb_trip);
        tv_msg = (TextView) findViewById(R.id.tv_no_trips);
        tv_head = (TextView) findViewById(R.id.tv_recent_head);
        context = this;

        user_id = getStoredUserId();

        apiInterface = APIUtils.getService();

        GetTrips getTrips = new GetTrips();
        getTrips.execute();

        // These must exist before displayError runs. The callback arrives on the main thread only
        // after onCreate returns, so setting them after execute() still comes first.
        anim_fade_out = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        anim_fade_in = AnimationUtils.loadAnimation(context, R.anim.fade_in);
    }

    private void displayError(int error_msg){
        spinner.startAnimation(anim_fade_out);
        spinner.setVisibility(View.GONE);

        tv_head.startAnimation(anim_fade_out);
        tv_head.setVisibility(View.GONE);

        // A value of 1 shows the trips error text; every other value shows the no-trips text.
        if (error_msg == 1) {
            tv_msg.setText(R.string.error_trips);
        } else {
            tv_msg.setText(R.string.no_trips);
        }

        tv_msg.startAnimation(anim_fade_in);
        tv_msg.setVisibility(View.VISIBLE);
    }

    private class GetTrips extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            // The background method only queues the call and returns null; results arrive through
            // the callback below, not through the task's result.
            apiInterface.getDriverTrips(user_id).enqueue(new Callback<List<OrderClass>>() {
                @Override
                public void onResponse(Call<List<OrderClass>> call, Response<List<OrderClass>> response) {
                    // A missing body and a 404 both count as having no trips, while other
                    // unsuccessful codes count as an error.
                    if (response.isSuccessful()) {

                        if(response.body() != null) {
                            listView = (ListView) findViewById(R.id.lv_trips);

                            TripAdapter adapter = new TripAdapter(context, response.body());

                            listView.setAdapter(adapter);
                            // On this path the heading stays visible; only the spinner fades out.
                            spinner.startAnimation(anim_fade_out);
                            spinner.setVisibility(View.GONE);

                        } else {
                            displayError(2);
                        }
                    } else {

                        if (response.code() == 404){
                            displayError(2);
                        } else {
                            displayError(1);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<OrderClass>> call, Throwable t) {
                    // Connectivity is checked only after a failure, to add the no-connection bar
                    // on top of the error text.
                    if(!Util.internetConnected(TripsActivity.this)) {
                        Util.displayBar(TripsActivity.this, "Error", "No Internet connection found", R.color.light_red);
                    }

                    displayError(1);
                }
            });

            return null;
        }
    }

    private long getStoredUserId(){
        SharedPreferences sharedPreferences = getSharedPreferences("UserPref", MODE_PRIVATE);
        return sharedPreferences.getLong("USER_ID", 0);
    }
}
