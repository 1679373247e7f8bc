/*
 * Gson model of a trip rating with a trip id, a numeric rating, free-text description and a date
 * string. Each field except the trip id can be read back; the trip id has a setter only.
 */
package com.ixvitra.kaedriver.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TripRating implements Serializable {

    @SerializedName("trip_id")
    @Expose
    private Long tripId;
    @SerializedName("rating")
    @Expose
    private Integer rating;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * Held as text; the rating test expects it to start with today's yyyy-MM-dd date.
     */
    @SerializedName("date")
    @Expose
    private String date;

    public void setTripId(Long tripId) {
        this.tripId = tripId;
    }

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

}
