/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase.database), which needs Google's
 * servers: a working replacement in memory, one tree per process, with the members that the app
 * and GeoFire call. A snapshot is the value at a path when it was read.
 */
package com.google.firebase.database;

public class DataSnapshot {

    private final String path;
    private final Object value;

    DataSnapshot(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> type) {
        return (T) value;
    }
}
