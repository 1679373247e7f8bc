/*
 * Robolectric tests that drive LoginActivity through its steps with one Continue button:
 * cellphone, then a nickname for an unverified driver, then the password. Each test fills the
 * field its step shows, clicks Continue, and polls view visibility, the texts shown in the window
 * and the next started activity. The FleetApiServer and the Firebase Auth instance, both reset by
 * AppTestBase, are queried afterwards for what the app sent. In the data, 0820000003 is an
 * unverified driver with user id 3, 0820000002 a verified driver with id 2, and 0999999999 is
 * unknown.
 */
package com.ixvitra.kaedriver;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixvitra.kaedriver.Models.Driver;
import com.ixvitra.kaedriver.Network.APIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    private LoginActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void enter(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
        // Every step uses the same Continue button, so which field is validated depends on the
        // step the activity is in.
        activity.findViewById(R.id.btnContinue).performClick();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Peeking leaves the started intent in place, so this check can repeat inside waitFor without
     * consuming it.
     */
    private boolean mainStarted() {
        return shadowOf(activity).peekNextStartedActivity() != null && shadowOf(activity).peekNextStartedActivity()
                .getComponent().getClassName().equals(MainActivity.class.getName());
    }

    @Test
    public void unverifiedDriverSignsUp() throws Exception {
        enter(R.id.et_cell, "0820000003");
        waitFor(() -> visible(R.id.ll_nickname));
        enter(R.id.et_nickname, "Lele");
        assertTrue(visible(R.id.ll_password));
        // The nickname reaches the server before the password step completes, so it is polled
        // through the API directly.
        waitFor(() -> "Lele".equals(APIUtils.getService().getDriver(3).execute().body().getNickname()));
        enter(R.id.et_pass, "newpass");
        waitFor(this::mainStarted);

        Driver driver = APIUtils.getService().getDriver(3).execute().body();
        // After sign-up, the driver's device token on the server must equal this device's Firebase
        // instance token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), driver.getDeviceToken());
        assertEquals("verified", APIUtils.getService().loginUser("0820000003", "newpass").execute().body().getStatus());
        // Firebase sign-in uses the cellphone at the fleet.example domain as the email, with the
        // newly chosen password.
        waitFor(() -> FirebaseAuth.getInstance().signInWithEmailAndPassword("0820000003@fleet.example", "newpass").isSuccessful());
    }

    @Test
    public void verifiedDriverLogsIn() throws Exception {
        // A verified driver already has a Firebase account, so one is created before the login.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("0820000002@fleet.example", "secret2");
        enter(R.id.et_cell, "0820000002");
        waitFor(() -> visible(R.id.ll_password));
        // A verified driver gets the login prompt on the password step.
        assertEquals(activity.getString(R.string.pass_login), text(activity, R.id.tv_pass));
        enter(R.id.et_pass, "secret2");
        waitFor(this::mainStarted);
        // Login saves the user id under USER_ID in UserPref, the same place AppTestBase.open
        // writes it.
        assertEquals(2, activity.getSharedPreferences("UserPref", Context.MODE_PRIVATE).getLong("USER_ID", 0));
    }

    @Test
    public void failedFirebaseSignInIsRetriedThreeTimes() throws Exception {
        final int[] signIns = {0};
        // Swaps the FirebaseAuth singleton through its static field so every sign-in call is
        // counted.
        setStatic(FirebaseAuth.class, "instance", new FirebaseAuth() {
            @Override
            public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
                signIns[0]++;
                return super.signInWithEmailAndPassword(email, password);
            }
        });
        // The activity is rebuilt after the swap so that it uses the counting instance.
        open();
        enter(R.id.et_cell, "0820000002");
        waitFor(() -> visible(R.id.ll_password));
        enter(R.id.et_pass, "secret2");
        // No Firebase account exists for this number, so sign-in fails; the first attempt plus
        // three retries gives four calls, and MainActivity still starts.
        waitFor(() -> mainStarted() && signIns[0] >= 4);
        // Letting the clock run on shows that no fifth attempt follows.
        runFor(500);
        assertEquals(4, signIns[0]);
    }

    @Test
    public void wrongPasswordShowsUserNotFound() throws Exception {
        enter(R.id.et_cell, "0820000002");
        waitFor(() -> visible(R.id.ll_password));
        enter(R.id.et_pass, "wrong");
        // The server refuses the wrong password and the activity shows "User not found" instead of
        // starting MainActivity.
        waitFor(() -> shows(activity, "User not found"));
        assertTrue(!mainStarted());
    }

    @Test
    public void unknownNumberShowsItsBarAndACorrectedNumberIsChecked() throws Exception {
        enter(R.id.et_cell, "0999999999");
        waitFor(() -> shows(activity, activity.getString(R.string.number_unknown)));
        // An unknown number opens neither of the later steps.
        assertTrue(!visible(R.id.ll_nickname) && !visible(R.id.ll_password));
        // A corrected number must be checked again rather than leaving the screen in the unknown
        // state.
        enter(R.id.et_cell, "0820000003");
        waitFor(() -> visible(R.id.ll_nickname));
    }

    @Test
    public void emptyFieldsShowTheirErrorBars() throws Exception {
        enter(R.id.et_cell, "");
        // The empty check needs no server call, so the error shows at once without waitFor.
        assertTrue(shows(activity, activity.getString(R.string.error_cellphone)));
        enter(R.id.et_cell, "0820000003");
        waitFor(() -> visible(R.id.ll_nickname));
        enter(R.id.et_nickname, "");
        assertTrue(shows(activity, activity.getString(R.string.error_nickname)));
        // An empty nickname keeps the password step hidden.
        assertTrue(!visible(R.id.ll_password));
        // This click passes the nickname step and opens the password field; the next one submits
        // the empty password.
        enter(R.id.et_nickname, "Lele");
        enter(R.id.et_pass, "");
        assertTrue(shows(activity, activity.getString(R.string.error_password)));
    }
}
