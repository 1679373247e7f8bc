/*
 * Builds an APIInterface proxy from APIClient's Retrofit client each time getService is called.
 */
package com.ixvitra.kaedriver.Network;

public class APIUtils {

    public static APIInterface getService() {
        return APIClient.getClient().create(APIInterface.class);
    }

}
