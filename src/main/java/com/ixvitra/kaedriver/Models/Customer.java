/*
 * Gson model carrying a single value, the device token read from the JSON key "device_token",
 * exposed through a getter only.
 */
package com.ixvitra.kaedriver.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Customer implements Serializable {

    @SerializedName("device_token")
    @Expose
    private String deviceToken;

    public String getDeviceToken() {
        return deviceToken;
    }

}
