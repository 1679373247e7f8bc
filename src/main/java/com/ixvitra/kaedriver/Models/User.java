/*
 * Gson model of a user account as exchanged with the API: id, full name, cellphone, status and
 * password. Full name and cellphone are read-only, and the password has a setter but no getter, so
 * it can be filled in for a request but not read back here.
 */
package com.ixvitra.kaedriver.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {

    @SerializedName("user_id")
    @Expose
    private Long userId;
    @SerializedName("fullname")
    @Expose
    private String fullname;
    @SerializedName("cellphone")
    @Expose
    private String cellphone;
    /**
     * The sign-up test expects "verified" here once a new driver has set a password.
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("password")
    @Expose
    private String password;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getFullname() {
        return fullname;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
