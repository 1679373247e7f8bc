/*
 * Stand-in for Firebase Auth (com.google.firebase.auth), a sign-in service that needs Google's
 * servers: a plain stand-in that keeps its accounts in memory for this process. The signed-in account.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return email;
    }
}
