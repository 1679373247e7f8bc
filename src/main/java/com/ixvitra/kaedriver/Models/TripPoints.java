/*
 * Read-only Gson model of one leg of a trip, a start and an end address; the tests send a list of
 * them under "trip_points".
 */
package com.ixvitra.kaedriver.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TripPoints implements Serializable {

    @SerializedName("start_address")
    @Expose
    private String startAddress;
    @SerializedName("end_address")
    @Expose
    private String endAddress;

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

}
