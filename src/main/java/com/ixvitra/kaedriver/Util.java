/*
 * Static helpers shared by the activities. They start another activity of this package by its
 * simple class name with a slide transition, check for an active network, show CookieBar banners
 * at the top or bottom of the screen, and format or compare Joda dates.
 */
package com.ixvitra.kaedriver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;

import java.text.SimpleDateFormat;

import org.aviran.cookiebar2.CookieBar;
import org.joda.time.DateTime;

public class Util {

    /**
     * Starts the activity of this package named Act_des, optionally finishing the current one.
     * @param context the current activity
     * @param Act_des simple class name of the target activity
     * @param isfinish whether to finish the current activity
     * @param isSlideOutRight whether to slide in from the right instead of the left
     */
    public static void changeActivity(Context context, String Act_des, boolean isfinish, boolean isSlideOutRight){
        Intent i = new Intent();
        // The class name is built from the package name, so "MainActivity" resolves to
        // com.ixvitra.kaedriver.MainActivity. The context must be an Activity because of the casts
        // below.
        i.setClassName(context.getPackageName(), context.getPackageName() + "." + Act_des);
        ((Activity)context).startActivityForResult(i, 0);
        if(isfinish){
            ((Activity)context).finish();
        }

        // True slides the new screen in from the right and the old one out to the left; false does
        // the reverse.
        if (isSlideOutRight) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    public static boolean internetConnected(Activity activity){
        ConnectivityManager ConnectionManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = ConnectionManager.getActiveNetworkInfo();
        // Returns true only when an active network exists and reports itself connected; having no
        // active network gives false.
        if (networkInfo != null && networkInfo.isConnected() == true )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Works like the overload below, but with a fixed duration of 4000 ms.
     */
    public static void displayBar(Activity activity, String title, String msg, int color){
        CookieBar.Build(activity)
                .setTitle(title)
                .setMessage(msg)
                .setDuration(4000)
                .setBackgroundColor(color)
                .show();
    }

    public static void displayBar(Activity activity, String title, String msg, int color, int duration){
        CookieBar.Build(activity)
                .setTitle(title)
                .setMessage(msg)
                .setDuration(duration)
                .setBackgroundColor(color)
                .show();
    }

    /**
     * Shows the same banner as displayBar, but places it at the bottom of the screen.
     */
    public static void displayBottomBar(Activity activity, String title, String msg, int color, int duration){
        CookieBar.Build(activity)
                .setTitle(title)
                .setMessage(msg)
                .setDuration(duration)
                .setBackgroundColor(color)
                .setLayoutGravity(Gravity.BOTTOM)
                .show();
    }

    public static String formatDate(String date){
        // The output is the day name in brackets, a two-digit day, the full month name, a
        // four-digit year and a 24-hour time, using the default locale and time zone; the input
        // string is parsed by the Joda DateTime constructor.
        SimpleDateFormat df = new SimpleDateFormat("(E)dd-MMMM-yyyy @ HH:mm");
        DateTime display_date = new DateTime(date);

        return df.format(display_date.toDate());
    }

    public static void sendNotification(String title, String body, String device_token){
    }

    /**
     * Returns true only when both the day of year and the year match, so the same day number in
     * two different years gives false.
     */
    public static boolean compareDays(DateTime first_date, DateTime second_date){
        int x = first_date.getDayOfYear();
        int y = second_date.getDayOfYear();

        return x == y && first_date.getYear() == second_date.getYear();
    }

}
