/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase.database), which needs Google's
 * servers: a working replacement in memory, one tree per process, with the members that the app
 * and GeoFire call. A failed read or write.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final Throwable cause;

    private DatabaseError(Throwable cause) {
        this.cause = cause;
    }

    public static DatabaseError fromException(Throwable cause) {
        return new DatabaseError(cause);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + cause.getMessage();
    }
}
