/*
 * Drives OwnerLoginActivity under Robolectric. A fresh activity is built before each test, and
 * login fills the link and password fields, then clicks the login button. A good login must start
 * MainActivity, store USER_ID 1 in "UserPref" and leave a current FirebaseAuth user. An empty
 * password, no active network and a wrong password must each show their own message, and none of
 * them may start an activity.
 */
package com.ixvitra.kaedriver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OwnerLoginActivityTest extends AppTestBase {

    private OwnerLoginActivity activity;

    @Before
    public void open() {
        // setup() carries the activity through create, start and resume, so its views exist for
        // findViewById.
        activity = Robolectric.buildActivity(OwnerLoginActivity.class).setup().get();
    }

    private void login(String link, String pass) {
        ((EditText) activity.findViewById(R.id.et_link)).setText(link);
        ((EditText) activity.findViewById(R.id.et_pass)).setText(pass);
        // The click comes last so that both fields hold the new text when the button's handler
        // runs.
        activity.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void ownerLogsInAndIsRegisteredWithFirebase() throws Exception {
        login("thabo@fleet.example", "owner123");
        // peekNextStartedActivity leaves the intent queued for the next line; waiting is needed
        // because the start can follow asynchronous work.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The default 0 makes a missing USER_ID fail instead of passing.
        assertEquals(1, activity.getSharedPreferences("UserPref", Context.MODE_PRIVATE).getLong("USER_ID", 0));
        waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
    }

    @Test
    public void emptyFieldsNoNetworkAndUnknownDetailsShowTheirBars() throws Exception {
        login("0820000001", "");
        assertTrue(shows(activity, "enter the required information"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline; the saved value is put back before
        // the third attempt so it gets past the connectivity check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        login("0820000001", "owner123");
        assertTrue(shows(activity, "Check your internet connection"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        login("0820000001", "wrong");
        waitFor(() -> shows(activity, "not linked to any partner"));
        // No intent was taken from the queue in this test, so null means none of the three
        // attempts started an activity.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
