/*
 * Robolectric tests of MainActivity, the home screen that fetches the driver's upcoming order and
 * owner, keeps the order as Gson JSON under "orderKey" in the "orderPref" preferences, and shows
 * it in a sliding panel. The static helpers build OrderClass values from JSON, read and write the
 * stored order and step the panel, and MapsActivityTest reuses them. The tests cover the home grid
 * and its screens, a stored order due today, an already completed order, and the rating dialog
 * that the "trip_complete" extra opens.
 */
package com.ixvitra.kaedriver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.ixvitra.kaedriver.Models.OrderClass;
import com.ixvitra.kaedriver.Models.TripRating;
import com.ixvitra.kaedriver.Network.APIUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.joda.time.DateTime;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    static SharedPreferences orders() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("orderPref", 0);
    }

    /**
     * Builds an order for customer 4 with two people and trip type 2, each trip point running from
     * Park Station to one drop-off. For example, order(500, "pending", t, "Melville",
     * "Braamfontein") gives two points and the sequence "Park Station|Melville|Braamfontein".
     */
    static OrderClass order(long tripId, String status, String pickup, String... dropoffs) {
        StringBuilder points = new StringBuilder();
        for (String dropoff : dropoffs) {
            // The comma goes before every point except the first, so the points form a valid JSON
            // array.
            points.append(points.length() == 0 ? "" : ",").append("{\"start_address\":\"Park Station\",\"end_address\":\"").append(dropoff).append("\"}");
        }
        return new Gson().fromJson("{\"id\":1,\"trip_item\":{\"id\":" + tripId + ",\"customer_id\":4,\"status\":\"" + status
                + "\",\"pickup_time\":\"" + pickup + "\",\"num_people\":2,\"trip_type\":2,\"dropoff_sequence\":\"Park Station|"
                + String.join("|", dropoffs) + "\"},\"trip_points\":[" + points + "]}", OrderClass.class);
    }

    static OrderClass stored() {
        return new Gson().fromJson(orders().getString("orderKey", ""), OrderClass.class);
    }

    static void store(OrderClass order) {
        // commit writes synchronously, so an activity opened right after sees the order.
        orders().edit().putString("orderKey", new Gson().toJson(order)).commit();
    }

    private static String startedClass(MainActivity activity) {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Robolectric draws no frames, so the panel's slide is stepped here as a frame would. */
    static PanelState settled(SlidingUpPanelLayout panel) {
        panel.computeScroll();
        return panel.getPanelState();
    }

    @Test
    public void homeShowsTheUpcomingOrderAndOpensEachScreen() throws Exception {
        final MainActivity activity = open(MainActivity.class, 2);
        // The order and the owner arrive as separate replies; waiting for both keeps the later
        // checks from racing them. The owner id is saved as 1 in the "Owner" preferences.
        waitFor(() -> orders().contains("orderKey") && activity.getSharedPreferences("Owner", 0).getLong("owner_id", 0) == 1);

        assertEquals(100L, (long) stored().getTripItem().getId());
        assertEquals(activity.getString(R.string.assigned_trip), text(activity, R.id.tv_upcoming_trip));
        // The expected time goes through Util.formatDate so the test follows the app's own
        // formatting.
        assertEquals(Util.formatDate("2030-06-15T09:30:00"), text(activity, R.id.tv_pickup_time));
        // The server's order 100 carries three people, while orders from order() carry two.
        assertEquals("X 3 People", text(activity, R.id.tv_num_people));
        assertEquals("1 Jan Smuts Ave, Johannesburg", text(activity, R.id.tv_pickup));
        // With several drop-offs, only the first is named and a fixed marker text follows it.
        assertEquals("Rosebank Mall --- Multiple Drop-Off Points", text(activity, R.id.tv_dropoff));
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        // A height of 300 shows the panel; the completed-order test expects 0 when nothing is
        // shown.
        assertEquals(300, panel.getPanelHeight());
        // The pickup in 2030 is not today, so no map screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        GridView grid = activity.findViewById(R.id.gv_image_text);
        // The first row's view is passed back as the recycled view for position 1, which checks
        // that the adapter rebinds the text instead of keeping the first label.
        View recycled = grid.getAdapter().getView(0, null, grid);
        assertEquals("Trips", ((TextView) grid.getAdapter().getView(1, recycled, grid).findViewById(R.id.gv_text)).getText().toString());
        String[] screens = {"ProfileActivity", "TripsActivity", "RatingsActivity"};
        for (int i = 0; i < screens.length; i++) {
            // Grid positions 0 to 2 open the profile, trips and ratings screens in that order.
            grid.performItemClick(null, i, i);
            assertEquals(activity.getPackageName() + "." + screens[i], startedClass(activity));
        }
        activity.findViewById(R.id.btn_view_map).performClick();
        assertEquals(MapsActivity.class.getName(), startedClass(activity));

        activity.findViewById(R.id.btnView).performClick();
        // The panel reaches EXPANDED only as settled() steps its scroll.
        waitFor(() -> settled(panel) == PanelState.EXPANDED);
        // Back collapses an expanded panel instead of closing the activity.
        activity.onBackPressed();
        waitFor(() -> settled(panel) == PanelState.COLLAPSED);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void completedOrderIsNeitherStoredNorShown() throws Exception {
        // User 6's upcoming order on the server is already completed.
        MainActivity activity = open(MainActivity.class, 6);
        waitFor(() -> activity.getSharedPreferences("Owner", 0).getLong("owner_id", 0) == 1);
        // A further second of looper time lets any late store of the order happen before the
        // checks.
        runFor(1000);

        assertTrue(!orders().contains("orderKey"));
        assertEquals(0, ((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout)).getPanelHeight());
    }

    @Test
    public void storedOrderForTodayFillsThePanelWithNoCallAndOpensTheMap() {
        // With the server stopped, everything shown must come from the stored order.
        api.stop();
        // A pickup time of now makes the order due today, which is the case that opens the map at
        // once.
        store(order(500, "pending", DateTime.now().toString(), "Melville", "Braamfontein"));

        MainActivity activity = open(MainActivity.class, 2);

        assertEquals("X 2 People", text(activity, R.id.tv_num_people));
        assertEquals("Melville", text(activity, R.id.tv_dropoff));
        assertEquals(MapsActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void completedTripAsksForTheCustomersRating() throws Exception {
        // Stores the server's upcoming order for user 2 as the trip that has just finished.
        store(APIUtils.getService().checkComingOrder(2).execute().body());
        // The trip_complete extra makes MainActivity clear the stored order and ask for the
        // customer's rating.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("trip_complete", true);
        MainActivity activity = open(MainActivity.class, 2, intent);

        assertTrue(shows(activity, "Trip Complete"));
        assertTrue(!orders().contains("orderKey"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ViewGroup form = (ViewGroup) dialog.findViewById(android.R.id.custom);
        // The dialog's custom view sits inside containers, so the search descends through first
        // children until it reaches the group whose first child is a text view. That group holds
        // the rating bar at index 2 and the comment field at index 3.
        while (!(form.getChildAt(0) instanceof TextView)) {
            form = (ViewGroup) form.getChildAt(0);
        }
        ((RatingBar) form.getChildAt(2)).setRating(4);
        ((EditText) form.getChildAt(3)).setText("Pleasant passengers");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Once submitted, the rating reaches the server, which then holds user 2's earlier rating
        // plus this one.
        waitFor(() -> shows(activity, "Rating Submitted"));
        List<TripRating> ratings = APIUtils.getService().getDriverRatings(2).execute().body();
        assertEquals(2, ratings.size());
        // The order of the two ratings is not fixed, so the new one is picked by its description.
        TripRating rating = ratings.get(0).getDescription().equals("Pleasant passengers") ? ratings.get(0) : ratings.get(1);
        assertEquals("Pleasant passengers", rating.getDescription());
        assertEquals(4, (int) rating.getRating());
        // The first ten characters of Joda's ISO string are today's yyyy-MM-dd date, which the
        // stored date must start with.
        assertTrue(rating.getDate().startsWith(DateTime.now().toString().substring(0, 10)));
    }

    @Test
    public void completedTripStaysOnTheRatingWithOrWithoutAStoredOrder() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("trip_complete", true);
        // A stored order due today would normally open the map; with trip_complete, no activity
        // starts and the rating dialog stays up.
        store(order(500, "enroute_has_passengers", DateTime.now().toString(), "Melville"));
        MainActivity today = open(MainActivity.class, 2, intent);
        assertNull(shadowOf(today).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());

        // The same extra for user 6, whose server order is completed, still brings up the rating
        // dialog, and submitting it leaves no stored order.
        MainActivity none = open(MainActivity.class, 6, intent);
        waitFor(() -> none.getSharedPreferences("Owner", 0).getLong("owner_id", 0) == 1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !orders().contains("orderKey"));
    }
}
