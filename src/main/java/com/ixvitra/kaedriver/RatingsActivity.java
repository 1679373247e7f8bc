/*
 * Shows the signed-in driver's ratings, fetched from the API by user id. onCreate reads the id
 * stored in preferences and starts GetRatings, which enqueues the request. The callback then
 * either binds a RatingAdapter to the list or calls displayError. displayError hides the spinner
 * and the heading and fades in one of two messages: code 1 for a failed request and any other code
 * for an empty result.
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

import com.ixvitra.kaedriver.Adapters.RatingAdapter;
import com.ixvitra.kaedriver.Models.TripRating;
import com.ixvitra.kaedriver.Network.APIInterface;
import com.ixvitra.kaedriver.Network.APIUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RatingsActivity extends AppCompatActivity {

    private ListView listView;
    private Context context;
    private ProgressBar spinner;
    private TextView tv_msg, tv_head;
    /**
     * Driver id read from preferences; it is 0 when none is stored.
     */
    private long user_id;
    Animation anim_fade_out ,anim_fade_in;

    APIInterface apiInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ratings);

        context = this;
        spinner = (ProgressBar) findViewById(R.id.pb_ratings);
        tv_head = (TextView) findViewById(R.id.tv_ratings_head);
        tv_msg = (TextView) findViewById(R.id.tv_no_ratings);

        user_id = getStoredUserId();

        apiInterface = APIUtils.getService();

        GetRatings getRatings = new GetRatings();
        getRatings.execute();

        // displayError fades with these animations. The response callback runs on the main thread
        // only after onCreate returns, so they are already set when it runs.
        anim_fade_out = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        anim_fade_in = AnimationUtils.loadAnimation(context, R.anim.fade_in);

    }

    private void displayError(int error_msg){
        spinner.startAnimation(anim_fade_out);
        spinner.setVisibility(View.GONE);

        tv_head.startAnimation(anim_fade_out);
        tv_head.setVisibility(View.GONE);

        // A value of 1 selects the error text; 2, or any other value, selects the no-ratings text.
        if (error_msg == 1) {
            tv_msg.setText(R.string.error_ratings);
        } else {
            tv_msg.setText(R.string.no_ratings);
        }

        tv_msg.startAnimation(anim_fade_in);
        tv_msg.setVisibility(View.VISIBLE);
    }

    private class GetRatings extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            // doInBackground only enqueues the call and returns null at once. Retrofit runs the
            // request itself and, on Android, delivers the callback on the main thread, which is
            // why the callback can touch views.
            apiInterface.getDriverRatings(user_id).enqueue(new Callback<List<TripRating>>() {
                @Override
                public void onResponse(Call<List<TripRating>> call, Response<List<TripRating>> response) {
                    // A successful response with a null body, or a 404, counts as having no
                    // ratings (code 2); any other unsuccessful status shows the error text (code
                    // 1).
                    if (response.isSuccessful()) {

                        if(response.body() != null) {
                            listView = (ListView) findViewById(R.id.lv_ratings);

                            RatingAdapter adapter = new RatingAdapter(context, response.body());

                            listView.setAdapter(adapter);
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
                public void onFailure(Call<List<TripRating>> call, Throwable t) {
                    // The no-connection bar appears only when no network is found, but the error
                    // text is shown on every failure.
                    if(!Util.internetConnected(RatingsActivity.this)) {
                        Util.displayBar(RatingsActivity.this, "Error", "No Internet connection found", R.color.light_red);
                    }

                    displayError(1);
                }
            });

            return null;
        }
    }

    private long getStoredUserId(){
        SharedPreferences sharedPreferences = getSharedPreferences("UserPref", MODE_PRIVATE);
        // Reads "USER_ID" from the private "UserPref" file and returns 0 when the key is missing.
        return sharedPreferences.getLong("USER_ID", 0);
    }

    private List<TripRating> getSampleData(){
        List<TripRating> data = new ArrayList<>();

        for (int i =0; i < 10; ++i){
            TripRating item = new TripRating();
            item.setDate("12/12/2017");
            item.setDescription("This driver sucked and i hope he is removed from the platform");

            if (i > 5)
                item.setRating(i-5);
            else
                item.setRating(i);

            data.add(item);
        }
        return data;
    }
}
