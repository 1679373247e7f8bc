/*
 * Gson model of one trip as the API sends it: ids, status, pickup time, passenger count, trip
 * type, cost and distance estimates, and a drop-off sequence. Status is the only field with a
 * setter, so local code can move a trip between states while the other fields stay as received.
 */
package com.ixvitra.kaedriver.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TripItem implements Serializable {

    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("customer_id")
    @Expose
    private Long customerId;
    /**
     * In the tests' data this takes the values "pending", "enroute_no_passengers",
     * "enroute_has_passengers" and "completed".
     */
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Kept as text, which the tests supply in ISO form such as "2030-06-15T09:30:00".
     */
    @SerializedName("pickup_time")
    @Expose
    private String pickupTime;
    @SerializedName("num_people")
    @Expose
    private Integer numPeople;
    @SerializedName("trip_type")
    @Expose
    private Integer tripType;
    @SerializedName("est_cost")
    @Expose
    private Double estCost;
    @SerializedName("est_distance")
    @Expose
    private Double estDistance;
    /**
     * The tests build this as the pickup followed by each drop-off, joined with "|", e.g. "Park
     * Station|Melville|Braamfontein".
     */
    @SerializedName("dropoff_sequence")
    @Expose
    private String dropoffSequence;

    public Long getId() {
        return id;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public Integer getNumPeople() {
        return numPeople;
    }

    public Integer getTripType() {
        return tripType;
    }

    public Double getEstCost() {
        return estCost;
    }

    public Double getEstDistance() {
        return estDistance;
    }

    public String getDropoffSequence() {
        return dropoffSequence;
    }

}
