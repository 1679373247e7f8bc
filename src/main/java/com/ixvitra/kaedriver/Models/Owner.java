/*
 * Read-only Gson model of an owner, with the id and nickname filled from the "owner_id" and
 * "nickname" JSON keys and no setters.
 */
package com.ixvitra.kaedriver.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Owner implements Serializable {

    @SerializedName("owner_id")
    @Expose
    private Long ownerId;
    @SerializedName("nickname")
    @Expose
    private String nickname;

    public Long getOwnerId() {
        return ownerId;
    }

    public String getNickname() {
        return nickname;
    }

}
