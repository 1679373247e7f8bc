/*
 * Holds the preference file names and keys, a server base address, request and timing numbers, and
 * three static SharedPreferences handles that LoginActivity assigns and other code can read.
 */
package com.ixvitra.kaedriver;

import android.content.SharedPreferences;

public class Constants {
    public static final  String  CUSTOMER_DEVICE_KEY    = "CUSTOMER_ID";
    public static final  String  DRIVER_KEY             = "USER_ID";
    public static final  String  BASE_URL               = "https://fleetapi.example";
    public final static  String  DRIVER_PREF            = "UserPref";
    public final static  String  CUSTOMER_DEVICE_PREF   = "CustomerPref";
    public static final  String  ACTIVE_ORDER           = "orderKey";
    public static final  String  ORDER_PREFERENCE       = "orderPref";
    /**
     * USER_KEY has the same value as DRIVER_KEY, and USER_PREF the same as DRIVER_PREF, so either
     * pair reads and writes the same stored entry.
     */
    public static final  String  USER_KEY               = "USER_ID";
    public static final  String  USER_PREF              = "UserPref";
    public static final  int     MY_PERMISSIONS_REQUEST_LOCATION = 99;

    public static final int MID_TIME                            = 15000;
    public static final int LONG_TIME                           = 999999999;

    public static SharedPreferences sp_owner;
    public static SharedPreferences sp_driver;
    public static SharedPreferences.Editor sp_editor;

}
