/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase.database), which needs Google's
 * servers: a working replacement in memory, one tree per process, with the members that the app
 * and GeoFire call. Names the type a snapshot's value is read as.
 */
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
