/*
 * Logs an owner in: the button checks connectivity and non-empty fields, shows a progress dialog
 * and runs LoginUser against the API. On success it stores the returned user id under "USER_ID",
 * starts a Firebase sign-in with the same credentials and opens MainActivity without waiting for
 * Firebase. A failed Firebase sign-in triggers FirebaseRegister, which creates the account and
 * retries when creation fails. txt_link and txt_pass are captured on each click and read by all
 * three tasks.
 */
package com.ixvitra.kaedriver;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeProgressDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.ixvitra.kaedriver.Models.User;
import com.ixvitra.kaedriver.Network.APIInterface;
import com.ixvitra.kaedriver.Network.APIUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OwnerLoginActivity extends AppCompatActivity {


    private FirebaseAuth auth;
    private AwesomeProgressDialog dialog;
    private Button btn_login;
    private EditText et_link,et_pass;
    /**
     * Both counters are incremented per attempt, and retries continue while a counter is at most
     * 3, giving up to four attempts each. Nothing shown resets them.
     */
    private int login_retry = 0;
    private int register_retry = 0;
    private APIInterface apiInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_login);

        auth = FirebaseAuth.getInstance();
        btn_login = (Button)findViewById(R.id.btnLogin);
        et_link = (EditText)findViewById(R.id.et_link);
        et_pass = (EditText)findViewById(R.id.et_pass);

        apiInterface = APIUtils.getService();

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.internetConnected(OwnerLoginActivity.this)) {
                    txt_link = et_link.getText().toString();
                    txt_pass = et_pass.getText().toString();
                    // Only emptiness is checked, so spaces count as input.
                    if (txt_link.length() > 0 && txt_pass.length() > 0) {
                        displayDialog();
                        LoginUser loginUser = new LoginUser();
                        loginUser.execute();
                    } else {
                        Util.displayBar(OwnerLoginActivity.this, "Eisan!", "enter the required information before logging in", R.color.light_red);
                    }
                }else{
                    Util.displayBar(OwnerLoginActivity.this, "No Intermet", "Check your internet connection and try again", R.color.light_red);

                }
            }
        });
    }
    private String txt_link,txt_pass;


    private class LoginUser extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... params) {
            login_retry++;
            apiInterface.loginUser(txt_link,txt_pass).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    // Any server response closes the dialog, whether or not login succeeded.
                    if (dialog != null) {
                        dialog.hide();
                    }

                    if (response.isSuccessful()) {
                        // Stored before MainActivity starts, so its getStoredUserId reads this id.
                        storeUserId(response.body().getUserId());
                        FirebaseLogin firebaseLogin = new FirebaseLogin();
                        firebaseLogin.execute();
                        Util.changeActivity(OwnerLoginActivity.this,"MainActivity",true,true);
                    }else if (response.code() == 404 ){
                        Util.displayBar(OwnerLoginActivity.this,"Eisan!","Details provided are not linked to any partner", R.color.light_red);
                    }else {
                        Util.displayBar(OwnerLoginActivity.this,"Eisan!","error logging in. please try again later", R.color.light_red);
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    // Network failures retry silently while the dialog stays up; the dialog is
                    // hidden only when the attempts run out.
                    if (login_retry <= 3) {
                        LoginUser loginUser = new LoginUser();
                        loginUser.execute();
                    }else {
                        if (dialog != null) {
                            dialog.hide();
                        }
                        Util.displayBar(OwnerLoginActivity.this, "Eisan!", "Error login in. Please try again later", R.color.light_red);
                    }
                }
            });
            return null;
        }
    }

    private class FirebaseLogin extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... strings) {
            // Logins without an e-mail address get a synthetic one for Firebase
            String email = !txt_link.contains("@") ? txt_link+"@fleet-app.example" : txt_link;
            auth.signInWithEmailAndPassword(email,txt_pass).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    // Any sign-in failure, not only a missing account, leads to registration. A
                    // successful sign-in needs no further step.
                    if (!task.isSuccessful()){
                        FirebaseRegister firebaseRegister = new FirebaseRegister();
                        firebaseRegister.execute();
                    }
                }
            });

            return null;
        }
    }

    private class FirebaseRegister extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... strings) {
            // Derives the address the same way as FirebaseLogin, so the account created matches
            // the one sign-in tried.
            String email = !txt_link.contains("@") ? txt_link+"@fleet-app.example" : txt_link;
            // The listener is scoped to this activity, so Firebase drops it when the activity
            // stops. A failure starts another registration while the count is at most 3.
            auth.createUserWithEmailAndPassword(email,txt_pass).addOnCompleteListener(OwnerLoginActivity.this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    // Incremented on success as well, so a later registration in the same activity
                    // starts from a higher count.
                    register_retry++;
                    if (!task.isSuccessful() && register_retry <= 3){
                        FirebaseRegister firebaseRegister = new FirebaseRegister();
                        firebaseRegister.execute();
                    }
                }
            });
            return null;
        }
    }
    private void displayDialog(){
        // The dialog cannot be cancelled, so only the hide calls in LoginUser close it. A new
        // dialog is created on each login click.
        dialog = new AwesomeProgressDialog(this);
        dialog.setTitle(getString(R.string.dialog_login));
        dialog.setColoredCircle(R.color.appBlueBlack);
        dialog.setDialogIconAndColor(R.color.appBlueLight, R.color.appBlueLight);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void storeUserId(long user_id){
        // commit writes synchronously under the key that MainActivity and ProfileActivity read.
        SharedPreferences user_pref = getSharedPreferences("UserPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = user_pref.edit();
        editor.putLong("USER_ID",user_id);
        editor.commit();
    }
}
