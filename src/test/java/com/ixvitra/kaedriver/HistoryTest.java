/*
 * Robolectric tests that open the trips and ratings screens for a user id and check the rows their
 * list adapters build from the local FleetApiServer data. User 2 has two trips and at least one
 * rating, user 5 has none, and stopping the server makes both screens show their error strings.
 */
package com.ixvitra.kaedriver;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The trip history (TripsActivity) and the ratings (RatingsActivity). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTestBase {

    private static View row(Activity activity, int list, int i) throws Exception {
        ListView listView = activity.findViewById(list);
        // The adapter is set only once the API reply arrives, so the list is polled first; asking
        // for a row earlier would hit a null adapter.
        waitFor(() -> listView.getAdapter() != null);
        // Passing null as the recycled view asks the adapter for a new row rather than a reused
        // one.
        return listView.getAdapter().getView(i, null, listView);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertMessage(Activity activity, int view, int message) throws Exception {
        // Waits for the message view to turn visible before its text is compared with the string
        // resource.
        waitFor(() -> activity.findViewById(view).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(message), text(activity, view));
    }

    @Test
    public void tripsListOneRowATrip() throws Exception {
        TripsActivity activity = open(TripsActivity.class, 2);
        View first = row(activity, R.id.lv_trips, 0);
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_trips)).getAdapter().getCount());
        assertEquals("R250.0", rowText(first, R.id.tv_cell_price));
        // This column shows the customer id, 4 in the data, rather than a name.
        assertEquals("4", rowText(first, R.id.tv_customer_name));
        assertEquals("12.5 km", rowText(first, R.id.tv_distance));
        assertEquals("1 Jan Smuts Ave, Johannesburg", rowText(first, R.id.tv_pickup_address));
        // The first trip has several drop-offs and shows a fixed phrase; the second has one and
        // shows that place, Melville.
        assertEquals("Multiple Dropoff Locations", rowText(first, R.id.tv_dropoff_trip));
        assertEquals("Melville", rowText(row(activity, R.id.lv_trips, 1), R.id.tv_dropoff_trip));
    }

    @Test
    public void ratingsListOneRowARating() throws Exception {
        RatingsActivity activity = open(RatingsActivity.class, 2);
        View first = row(activity, R.id.lv_ratings, 0);
        assertEquals("2025-01-10", rowText(first, R.id.tv_rating_date));
        assertEquals("Friendly and on time", rowText(first, R.id.tv_rating_comment));
        assertEquals(4, (int) ((RatingBar) first.findViewById(R.id.rb_driver)).getRating());
    }

    @Test
    public void noneFoundAndFailureShowTheirMessages() throws Exception {
        assertMessage(open(TripsActivity.class, 5), R.id.tv_no_trips, R.string.no_trips);
        assertMessage(open(RatingsActivity.class, 5), R.id.tv_no_ratings, R.string.no_ratings);
        // With the server stopped, the next two loads fail and must show the error strings rather
        // than the none-found ones.
        api.stop();
        assertMessage(open(TripsActivity.class, 2), R.id.tv_no_trips, R.string.error_trips);
        assertMessage(open(RatingsActivity.class, 2), R.id.tv_no_ratings, R.string.error_ratings);
    }
}
