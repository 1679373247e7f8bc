/*
 * Runs the driver sign-in screen as a small state machine driven by one Continue button. The cell
 * number is checked on the server first; an unverified driver then enters a nickname and sets a
 * password, while a driver with any other status goes straight to a password login. Each server
 * call is an AsyncTask whose doInBackground only enqueues a Retrofit call. The results arrive in
 * callbacks that update the step flags, hide the shared progress dialog and show error bars. After
 * a password is set or a login succeeds, the driver id is kept in preferences, a matching Firebase
 * account is registered or signed in, and MainActivity is opened.
 */
package com.ixvitra.kaedriver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeProgressDialog;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixvitra.kaedriver.Models.Driver;
import com.ixvitra.kaedriver.Models.User;
import com.ixvitra.kaedriver.Network.APIInterface;
import com.ixvitra.kaedriver.Network.APIUtils;

import io.fabric.sdk.android.Fabric;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    Context context;
    APIInterface apiInterface;
    Animation anim_slide_out, anim_slide_in;
    private AwesomeProgressDialog dialog;
    private FirebaseAuth auth;
    private Button btnContinue;
    private EditText et_cell, et_pass, et_name;
    private LinearLayout ll_cell, ll_pass, ll_name;
    boolean owner_valid = false, code_valid = false;
    private String txtCell, txtPass, txtName;
    /**
     * Attempt counters for the retry chains: each starts at zero, goes up once per attempt and is
     * never reset here, so retries are counted over the life of the activity; firebase_retry is
     * shared by FirebaseLogin and FirebaseRegister.
     */
    private int nickname_retry, firebase_retry, pass_retry;
    /**
     * Current step of the Continue button: all false means the cell-number step, step_2 the
     * nickname step, step_3 setting a first password, and login_step_2 logging in with an existing
     * password.
     */
    private boolean step_2 = false, step_3 = false, login_step_2 = false;
    /**
     * Server id of the driver, set by CheckDriver from the check response and reused by
     * UpdateDriver and UpdatePassword as both the path id and the body id.
     */
    private long driver_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        context = this;

        // A stored non-zero owner_id skips the form and opens MainActivity at once; when none is
        // stored, getLong returns the default 0 and the login layout is built.
        Constants.sp_owner = getSharedPreferences("Owner", Context.MODE_PRIVATE);
        if(Constants.sp_owner.getLong("owner_id", 0) != 0){
            Util.changeActivity(context, "MainActivity", true, true);
        }
        else {
            setContentView(R.layout.activity_login);
            et_cell = (EditText) findViewById(R.id.et_cell);
            et_pass = (EditText) findViewById(R.id.et_pass);
            et_name = (EditText) findViewById(R.id.et_nickname);
            ll_cell = (LinearLayout) findViewById(R.id.ll_cellphone);
            ll_pass = (LinearLayout) findViewById(R.id.ll_password);
            ll_name = (LinearLayout) findViewById(R.id.ll_nickname);
            apiInterface = APIUtils.getService();
            auth = FirebaseAuth.getInstance();
            anim_slide_out = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
            anim_slide_in = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);

            btnContinue = (Button) findViewById(R.id.btnContinue);
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!step_2 & (!step_3 & !login_step_2)) {
                        txtCell = et_cell.getText().toString();
                        // An empty field shows an error bar and starts no request, so the flags
                        // stay unchanged and the user can try again.
                        if (!txtCell.equals("")) {
                            displayDialog(getString(R.string.dialog_check_cell));
                            CheckDriver checkDriver = new CheckDriver();
                            checkDriver.execute(txtCell);
                        } else {
                            Util.displayBar(LoginActivity.this, "Whoa!", getString(R.string.error_cellphone), R.color.light_red);
                        }
                    }
                    else if(step_2){
                        txtName = et_name.getText().toString();
                        if(!txtName.equals("")){
                            // The flags flip and the password panel slides in at once, without
                            // waiting for UpdateDriver's reply; a later failure only shows an
                            // error bar and leaves the user on the password step.
                            step_3 = true;
                            step_2 = false;

                            UpdateDriver updateDriver = new UpdateDriver();
                            updateDriver.execute();

                            ll_name.startAnimation(anim_slide_out);
                            ll_name.setVisibility(View.GONE);

                            ll_pass.startAnimation(anim_slide_in);
                            ll_pass.setVisibility(View.VISIBLE);
                        }
                        else{
                            Util.displayBar(LoginActivity.this, "Whoa!", getString(R.string.error_nickname), R.color.light_red);
                        }
                    }
                    else if(step_3){
                        txtPass = et_pass.getText().toString();
                        if(!txtPass.equals("")){
                            displayDialog(getString(R.string.dialog_complete_profile));
                            UpdatePassword updatePassword = new UpdatePassword();
                            updatePassword.execute();
                        }
                        else{
                            Util.displayBar(LoginActivity.this, "Whoa!", getString(R.string.error_password), R.color.light_red);
                        }
                    }
                    else if(login_step_2){
                        txtPass = et_pass.getText().toString();
                        // An empty password on this step does nothing at all, with no error bar,
                        // unlike the other steps.
                        if(!txtPass.equals("")){
                            displayDialog(getString(R.string.dialog_login));
                            LoginUser loginUser = new LoginUser();
                            loginUser.execute();
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds a fresh non-cancelable dialog on each call and overwrites the field, so every later
     * hide() acts on the most recently shown dialog.
     */
    private void displayDialog(String msg){
        dialog = new AwesomeProgressDialog(this);
        dialog.setTitle(msg);
        dialog.setColoredCircle(R.color.appBlueBlack);
        dialog.setDialogIconAndColor(R.color.appBlueLight, R.color.appBlueLight);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The null check lets this run when no dialog has been shown yet, as on UpdateDriver's error
     * path, where the nickname step opens no dialog.
     */
    private void displayError(String title, String msg){
        Util.displayBar(LoginActivity.this, title,msg, R.color.light_red);
        if(dialog != null){
            dialog.hide();
        }
    }

    /**
     * commit() writes synchronously; because DRIVER_KEY equals USER_KEY and the file is the same,
     * this overwrites the id that CheckDriver stored earlier.
     */
    private void storeUserId(long user_id){
        SharedPreferences user_pref = getSharedPreferences(Constants.USER_PREF,MODE_PRIVATE);
        SharedPreferences.Editor  editor = user_pref.edit();
        editor.putLong(Constants.DRIVER_KEY, user_id);
        editor.commit();
    }

    /**
     * Sends the nickname and, when available, the Firebase device token for driver_id. Only a
     * network failure retries: nickname_retry is 1 on the first try and a retry follows while it
     * is at most 3, so at most four attempts are made before the error bar. An unsuccessful HTTP
     * reply shows the error without retrying.
     */
    private class UpdateDriver extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            nickname_retry += 1;

            String refreshedToken = FirebaseInstanceId.getInstance().getToken();

            Driver update_driver = new Driver();
            update_driver.setUserId(driver_id);
            update_driver.setNickname(txtName);
            // A null or empty token leaves the device token unset on the request body.
            if(refreshedToken != null && !refreshedToken.equals("")){
                update_driver.setDeviceToken(refreshedToken);
            }

            apiInterface.updateDriver(driver_id, update_driver).enqueue(new Callback<Driver>() {
                @Override
                public void onResponse(Call<Driver> call, Response<Driver> response) {
                    if(!response.isSuccessful()){
                        displayError("Error submitting details", "Please try again later");
                    }
                }

                @Override
                public void onFailure(Call<Driver> call, Throwable t) {
                    if(nickname_retry <= 3){
                        UpdateDriver updateDriver = new UpdateDriver();
                        updateDriver.execute();
                    }
                    else{
                        displayError("Error submitting details", "Please try again later");
                    }
                }
            });

            return null;
        }
    }

    /**
     * Marks the driver verified and sets the chosen password. On success it starts
     * FirebaseRegister with the same cell number and password, then opens MainActivity without
     * waiting for the Firebase result. Network failures retry under the same four-attempt limit as
     * UpdateDriver, and the progress dialog stays up until the last attempt fails.
     */
    private class UpdatePassword extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            pass_retry += 1;

            User update_driver = new User();
            update_driver.setUserId(driver_id);
            update_driver.setStatus("verified");
            update_driver.setPassword(txtPass);

            apiInterface.updateUser(driver_id, update_driver).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    dialog.hide();
                    if(response.isSuccessful()){
                        FirebaseRegister syncFirebase = new FirebaseRegister();
                        syncFirebase.execute();
                        Util.changeActivity(context, "MainActivity", true, true);
                    }
                    else{
                        displayError("Error submitting details", "Please try again later");
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    if(pass_retry <= 3){
                        UpdatePassword updatePassword = new UpdatePassword();
                        updatePassword.execute();
                    }
                    else{
                        displayError("Error submitting details", "Please try again later");
                        if(dialog != null){
                            dialog.hide();
                        }
                    }
                }
            });

            return null;
        }
    }

    /**
     * Looks up the cell number passed as params[0]. A successful reply with a body sets the next
     * step from its status: exactly "unverified" leads to the nickname step, and any other status
     * leads to the password login, whose label is switched to the login text. A successful reply
     * with no body means the number is not registered. An HTTP error or a network failure shows a
     * generic error and is not retried.
     */
    private class CheckDriver extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            apiInterface.checkDriver(params[0]).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, final Response<User> response) {
                    if(response.isSuccessful()) {
                        if(response.body() != null) {
                            dialog.hide();
                            driver_id = response.body().getUserId();
                            ll_cell.startAnimation(anim_slide_out);
                            ll_cell.setVisibility(View.GONE);

                            if (response.body().getStatus().equals("unverified")) {
                                ll_name.startAnimation(anim_slide_in);
                                ll_name.setVisibility(View.VISIBLE);
                                step_2 = true;
                            } else {
                                ll_pass.startAnimation(anim_slide_in);
                                ll_pass.setVisibility(View.VISIBLE);
                                step_2 = false;
                                step_3 = false;
                                login_step_2 = true;

                                TextView tv_pass = (TextView) findViewById(R.id.tv_pass);
                                tv_pass.setText(R.string.pass_login);
                            }

                            // The driver id is stored here before any password is set, and
                            // Constants.sp_driver and sp_editor are left pointing at this
                            // preference file.
                            Constants.sp_driver = getSharedPreferences(Constants.USER_PREF,MODE_PRIVATE);
                            Constants.sp_editor = Constants.sp_driver.edit();
                            Constants.sp_editor.putLong(Constants.USER_KEY, driver_id);
                            Constants.sp_editor.commit();
                        }
                        else {
                            dialog.hide();
                            displayError(getString(R.string.number_unknown), "Please make sure that the owner has added you to the system using Kae Admin");
                        }
                    }
                    else {
                        dialog.hide();
                        displayError("Error submitting details", "Please try again later");
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    dialog.hide();
                    displayError("Error submitting details", "Please try again later");
                }
            });

            return null;
        }
    }

    /**
     * Sends the cell number from the first step with the typed password. On success it stores the
     * returned id, starts the Firebase sign-in and opens MainActivity. A 404 reply is reported as
     * wrong details and any other failure as a generic error, with no retry.
     */
    private class LoginUser extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            apiInterface.loginUser(txtCell, txtPass).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if(dialog != null){
                        dialog.hide();
                    }
                    if(response.isSuccessful()) {
                        storeUserId(response.body().getUserId());
                        FirebaseLogin firebaseLogin = new FirebaseLogin();
                        firebaseLogin.execute();
                        Util.changeActivity(LoginActivity.this, "MainActivity", true, true);
                    }
                    else if(response.code() == 404){
                        Util.displayBar(LoginActivity.this, "User not found","Details provided are incorrect", R.color.light_red);
                    }
                    else{
                        Util.displayBar(LoginActivity.this, "Eisan!","error logging in. please try again later", R.color.light_red);
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    if(dialog != null){
                        dialog.hide();
                    }
                    Util.displayBar(LoginActivity.this, "Eisan!","Error logging in. Please try again later", R.color.light_red);
                }
            });

            return null;
        }
    }

    /**
     * Signs in to Firebase Auth with the same derived email and password that FirebaseRegister
     * uses. The listener counts each completion in firebase_retry and repeats the sign-in while
     * the count is at most 3, so a failing sign-in is tried four times in all and then dropped
     * without any message.
     */
    private class FirebaseLogin extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The Firebase email is the cell number plus a fixed domain suffix, so a given phone
            // number always maps to the same Firebase account.
            final String email = txtCell + "@fleet.example";
            auth.signInWithEmailAndPassword(email, txtPass).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    firebase_retry = firebase_retry + 1;
                    if (!task.isSuccessful() && firebase_retry <= 3) {
                        FirebaseLogin firebaseLogin = new FirebaseLogin();
                        firebaseLogin.execute();
                    }
                }
            });

            return null;
        }
    }

    /**
     * Creates the Firebase account for a newly verified driver and retries failed attempts by the
     * counter it shares with FirebaseLogin. The listener is tied to the activity, so Firebase
     * drops it when the activity stops; if that happens before the task completes, no retry
     * follows.
     */
    private class FirebaseRegister extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            final String email = txtCell + "@fleet.example";
            auth.createUserWithEmailAndPassword(email, txtPass)
                    .addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            firebase_retry = firebase_retry + 1;

                            if (!task.isSuccessful()) {
                                if(firebase_retry <= 3) {
                                    FirebaseRegister firebaseRegister = new FirebaseRegister();
                                    firebaseRegister.execute();
                                }

                            }
                        }
                    });
            return null;
        }
    }
}
