/*
 * Gson model of a driver record whose user id, nickname and device token map to snake_case JSON
 * keys. The user id can be set but has no getter, while nickname and device token can be both read
 * and written.
 */
package com.ixvitra.kaedriver.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Driver implements Serializable {

    @SerializedName("user_id")
    @Expose
    private Long userId;
    @SerializedName("nickname")
    @Expose
    private String nickname;
    /**
     * The sign-up test expects the server's copy of this value to equal the device's Firebase
     * instance token.
     */
    @SerializedName("device_token")
    @Expose
    private String deviceToken;

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

}
