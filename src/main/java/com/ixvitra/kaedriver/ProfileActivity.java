/*
 * Shows the logged-in user's profile. onCreate reads the stored user id and runs getProfile, which
 * fires three independent Retrofit calls with that id for the user, driver and owner records, each
 * filling its own text views. The progress bar goes away and the profile layout appears with
 * whichever successful response arrives first. The fade animations are loaded after the task
 * starts but before any callback can use them: Retrofit posts callbacks to the main thread, which
 * stays busy in onCreate until it returns.
 */
package com.ixvitra.kaedriver;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitra.kaedriver.Models.Driver;
import com.ixvitra.kaedriver.Models.Owner;
import com.ixvitra.kaedriver.Models.User;
import com.ixvitra.kaedriver.Network.APIInterface;
import com.ixvitra.kaedriver.Network.APIUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity {

    Animation anim_fade_out,anim_fade_in;
    private TextView tv_name,tv_owner,tv_nickname,tv_cell;
    private ProgressBar progressBar;
    private RelativeLayout rl_profile;
    APIInterface apiInterface;
    private long user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        tv_name = (TextView)findViewById(R.id.tv_profile_name);
        tv_owner = (TextView)findViewById(R.id.tv_owner);
        tv_nickname = (TextView)findViewById(R.id.tv_profile_nickname);
        tv_cell = (TextView)findViewById(R.id.tv_profile_cell);
        progressBar = (ProgressBar)findViewById(R.id.pb_loading);
        rl_profile = (RelativeLayout)findViewById(R.id.profile_layout);

        apiInterface = APIUtils.getService();
        user_id = getStoredUserId();

        getProfile getProfile = new getProfile();
        getProfile.execute();


        anim_fade_out = AnimationUtils.loadAnimation(this,R.anim.fade_out);
        anim_fade_in = AnimationUtils.loadAnimation(this,R.anim.fade_in);
    }

    /**
     * Reads the id that OwnerLoginActivity stores, as MainActivity does; 0 means none is stored.
     */
    private long getStoredUserId() {
        SharedPreferences user_pref = getSharedPreferences("UserPref", MODE_PRIVATE);
        return user_pref.getLong("USER_ID", 0);
    }

    /**
     * Runs on each successful response and on a failed user call, so it may run up to three times.
     */
    private void hideBar(){
        // The fade starts before the bar is set to GONE. Later calls repeat both steps on the
        // already hidden bar.
        progressBar.startAnimation(anim_fade_out);
        progressBar.setVisibility(View.GONE);
    }

    private class getProfile extends AsyncTask<String,Void,String>{


        @Override
        protected String doInBackground(String... strings) {
           // Each of the three calls hides the progress bar and shows the layout itself, so
           // whichever succeeds first reveals the profile. A failed user call hides the progress
           // bar and shows an error bar.
           apiInterface.getUser(user_id).enqueue(new Callback<User>() {
               @Override
               public void onResponse(Call<User> call, Response<User> response) {
                   if (response.isSuccessful()){
                       if (response.body() != null) {
                           hideBar();
                           tv_name.setText(response.body().getFullname());
                           tv_cell.setText(response.body().getCellphone());
                           // Only the user response fades the layout in; the driver and owner
                           // responses just make it visible.
                           rl_profile.startAnimation(anim_fade_in);
                           rl_profile.setVisibility(View.VISIBLE);
                       }
                   }
               }

               @Override
               public void onFailure(Call<User> call, Throwable t) {
                   hideBar();
                   Util.displayBar(ProfileActivity.this, "Eisan!", "Error loading profile. Please try again later", R.color.light_red);
               }
           });

            // The driver and owner lookups use the same user id. Their failures and empty
            // responses are ignored, which leaves those fields unfilled.
            apiInterface.getDriver(user_id).enqueue(new Callback<Driver>() {
                @Override
                public void onResponse(Call<Driver> call, Response<Driver> response) {
                    if (response.isSuccessful()){
                        if (response.body() != null) {
                            hideBar();
                            tv_nickname.setText(response.body().getNickname());
                            rl_profile.setVisibility(View.VISIBLE);

                        }
                    }
                }

                @Override
                public void onFailure(Call<Driver> call, Throwable t) {

                }
            });

            apiInterface.getOwner(user_id).enqueue(new Callback<Owner>() {
                @Override
                public void onResponse(Call<Owner> call, Response<Owner> response) {
                    if (response.isSuccessful()){
                        if (response.body() != null) {
                            hideBar();
                            // The owner's nickname fills tv_owner.
                            tv_owner.setText(response.body().getNickname());
                            rl_profile.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<Owner> call, Throwable t) {

                }
            });
            return null;
        }
    }
}
