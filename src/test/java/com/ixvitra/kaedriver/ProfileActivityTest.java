/*
 * Opens ProfileActivity for user 2 through AppTestBase's open. Once the owner, name and nickname
 * fields are filled, it checks the user, driver and owner details and that the profile layout is
 * visible while the loading bar is gone.
 */
package com.ixvitra.kaedriver;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends AppTestBase {

    @Test
    public void profileShowsUserDriverAndOwner() throws Exception {
        ProfileActivity activity = open(ProfileActivity.class, 2);
        // The fields fill after loading, so all three are awaited before any assertion.
        waitFor(() -> !text(activity, R.id.tv_owner).isEmpty() && !text(activity, R.id.tv_profile_name).isEmpty()
                && !text(activity, R.id.tv_profile_nickname).isEmpty());

        assertEquals("Sipho Dlamini", text(activity, R.id.tv_profile_name));
        assertEquals("0820000002", text(activity, R.id.tv_profile_cell));
        assertEquals("Sips", text(activity, R.id.tv_profile_nickname));
        assertEquals("Thabo Cabs", text(activity, R.id.tv_owner));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());
    }
}
