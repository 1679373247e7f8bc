/*
 * Entry screen that starts Crashlytics through Fabric and then sends an already signed-in Firebase
 * user straight to MainActivity. Otherwise it offers two buttons, one leading to the driver login
 * and one to the owner login.
 */
package com.ixvitra.kaedriver;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.auth.FirebaseAuth;

import io.fabric.sdk.android.Fabric;

public class WelcomeActivity extends AppCompatActivity {

    private Button btn_driver, btn_owner;

    private FirebaseAuth auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        auth = FirebaseAuth.getInstance();

        if (auth.getCurrentUser() != null) {
            // finish() does not stop onCreate, so the layout and buttons below are still set up.
            Util.changeActivity(this, "MainActivity", true, true);
        }

        setContentView(R.layout.activity_welcome);

        btn_driver = (Button) findViewById(R.id.btn_driver);
        btn_owner = (Button) findViewById(R.id.btn_owner);

        btn_driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing false keeps this screen in the back stack, so pressing back from the
                // login screen returns here.
                Util.changeActivity(WelcomeActivity.this, "LoginActivity", false, true);
            }
        });

        btn_owner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.changeActivity(WelcomeActivity.this, "OwnerLoginActivity", false, true);
            }
        });


    }
}
