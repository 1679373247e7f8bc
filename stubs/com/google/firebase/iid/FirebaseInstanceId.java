/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid), a token service that needs Google's
 * servers: a plain stand-in whose token names this install for as long as the process runs.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
