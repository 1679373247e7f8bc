/*
 * Retrofit description of the backend's REST endpoints for customers, drivers, orders, ratings,
 * trips, users and owners. Retrofit fills each @Path placeholder from the matching argument and
 * returns a Call that the caller must execute or enqueue. Every path starts with "/", so Retrofit
 * resolves it from the host root of the client's base URL and drops any path that base URL has.
 */
package com.ixvitra.kaedriver.Network;

import com.ixvitra.kaedriver.Models.Customer;
import com.ixvitra.kaedriver.Models.Driver;
import com.ixvitra.kaedriver.Models.OrderClass;
import com.ixvitra.kaedriver.Models.Owner;
import com.ixvitra.kaedriver.Models.TripItem;
import com.ixvitra.kaedriver.Models.TripRating;
import com.ixvitra.kaedriver.Models.User;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIInterface {
    ////////////////////////////////////Customer////////////////////////////////////

    @GET("/api/customer/{id}")

    Call<Customer> getCustomer(@Path("id") long customerId);

    ////////////////////////////////////Driver////////////////////////////////////

    @GET("/api/driver/{id}")
    Call<Driver> getDriver(@Path("id") long driverId);

    /**
     * The id goes in the path and the full Driver goes in the request body.
     */
    @PUT("/api/driver/{id}")
    Call<Driver> updateDriver(@Path("id") long driverId, @Body Driver driver);

    ////////////////////////////////////Order////////////////////////////////////

    @GET("/api/trip/query/{id}")
    Call<TripItem> checkComingTrip(@Path("id") long customerId);

    /**
     * checkComingOrder returns one order; getDriverTrips hits a path that differs only in the
     * capital "Driver" and returns a list.
     */
    @GET("/api/order/driver/{id}")
    Call<OrderClass> checkComingOrder(@Path("id") long driverId);

    /**
     * The argument is placed under /order/trip/, so it is matched as an id on that route.
     */
    @GET("/api/order/trip/{id}")
    Call<OrderClass> getOrder(@Path("id") long orderClassId);

    @GET("/api/order/Driver/{id}")
    Call<List<OrderClass>> getDriverTrips(@Path("id") long driverId);

    ////////////////////////////////////Ratings////////////////////////////////////

    @GET("/api/rating/Driver/{id}")
    Call<List<TripRating>> getDriverRatings(@Path("id") long driverId);

    /**
     * Creating a rating sends no id, while updateRating puts the rating's id in the path.
     */
    @POST("/api/rating")
    Call<TripRating> createRating(@Body TripRating tripRating);

    @PUT("/api/rating/{id}")
    Call<TripRating> updateRating(@Path("id") long ratingId, @Body TripRating tripRating);

    ////////////////////////////////////Trips////////////////////////////////////

    @PUT("/api/trip/{id}")
    Call<TripItem> updateTrip(@Path("id") long tripId, @Body TripItem tripItem);

    ////////////////////////////////////User////////////////////////////////////

    @GET("/api/user/{id}")
    Call<User> getUser(@Path("id") long userId);

    /**
     * The link string becomes one path segment, and Retrofit URL-encodes it by default.
     */
    @GET("/api/user/check/{link}")
    Call<User> checkDriver(@Path("link") String link);

    @PUT("/api/user/{id}")
    Call<User>updateUser(@Path("id")long id,@Body User user);

    /**
     * The password goes in the query string, so loginUser("abc", "x") requests
     * /api/user/login/abc?pass=x.
     */
    @GET("/api/user/login/{link}")
    Call<User> loginUser(@Path("link") String link, @Query("pass") String pass);

    @GET("/api/Owner/Driver/{id}")
    Call<Owner> getOwner(@Path("id") long driverId);
}
