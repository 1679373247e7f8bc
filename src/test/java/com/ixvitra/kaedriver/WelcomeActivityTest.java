/*
 * Checks WelcomeActivity's routing. Its driver and owner buttons open LoginActivity and
 * OwnerLoginActivity while it stays open. With a current FirebaseAuth user, it starts MainActivity
 * at once and finishes itself.
 */
package com.ixvitra.kaedriver;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends AppTestBase {

    @Test
    public void eachButtonOpensItsLogin() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        activity.findViewById(R.id.btn_driver).performClick();
        // getNextStartedActivity takes this intent off the queue, so the next check sees only the
        // owner button's intent.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btn_owner).performClick();
        assertEquals(OwnerLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The welcome screen must stay open behind either login screen.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void signedInUserGoesStraightToMain() {
        // In the FirebaseAuth stub, creating an account also makes it the current user, so the
        // activity built next finds someone signed in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("0820000002@fleet.example", "secret2");

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
