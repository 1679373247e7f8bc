/*
 * Order record that Gson maps from JSON: an id, a trip item, a list of trip points and a rating.
 * @SerializedName ties each snake_case key to its field, so "trip_item" fills tripItem.
 * LocationReceiver builds its database path from getTripItem().getId(), and the class is
 * Serializable so the whole order can be passed as one object.
 */
package com.ixvitra.kaedriver.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OrderClass implements Serializable {

    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("trip_item")
    @Expose
    private TripItem tripItem;
    @SerializedName("trip_points")
    @Expose
    private List<TripPoints> tripPoints = null;
    @SerializedName("trip_rating")
    @Expose
    private TripRating tripRating;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public TripItem getTripItem() {
        return tripItem;
    }

    public void setTripItem(TripItem tripItem) {
        this.tripItem = tripItem;
    }

    public List<TripPoints> getTripPoints() {
        return tripPoints;
    }

    public void setTripPoints(List<TripPoints> tripPoints) {
        this.tripPoints = tripPoints;
    }

    public TripRating getTripRating() {
        return tripRating;
    }

    public void setTripRating(TripRating tripRating) {
        this.tripRating = tripRating;
    }

}
