/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase.database), which needs Google's
 * servers: a working replacement in memory, one tree per process, with the members that the app
 * and GeoFire call. A reference is a path in that tree.
 */
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return database.getReference(path + "/" + name);
    }

    public void setValue(Object value, Object priority, CompletionListener listener) {
        database.set(path, value);
        if (listener != null) {
            listener.onComplete(null, this);
        }
    }

    /** Tells the listener the value now, and again on each change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        listener.onDataChange(new DataSnapshot(path, database.get(path)));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(new DataSnapshot(path, database.get(path)));
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
