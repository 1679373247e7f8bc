/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase.database), which needs Google's
 * servers: a working replacement in memory, one tree per process, with the members that the app
 * and GeoFire call. A path names a node of the tree; setting a node tells the value listeners
 * on it, on its parents and on its children.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new HashMap<>();
    private final Map<String, List<ValueEventListener>> listeners = new HashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    static String normalize(String path) {
        // Slashes are merged and trimmed but keys go unchecked; Firebase throws on '.', '#', '$',
        // '[' or ']' in a path.
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    private static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    @SuppressWarnings("unchecked")
    synchronized Object get(String path) {
        Object node = root;
        for (String key : keys(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    void set(String path, Object value) {
        List<ValueEventListener> told = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        synchronized (this) {
            String[] keys = keys(path);
            Map<String, Object> node = root;
            for (int i = 0; i < keys.length - 1; i++) {
                Object child = node.get(keys[i]);
                if (!(child instanceof Map)) {
                    child = new HashMap<String, Object>();
                    node.put(keys[i], child);
                }
                node = (Map<String, Object>) child;
            }
            if (value == null) {
                node.remove(keys[keys.length - 1]);
            } else {
                node.put(keys[keys.length - 1], value);
            }
            for (Map.Entry<String, List<ValueEventListener>> entry : listeners.entrySet()) {
                String at = entry.getKey();
                // Each listener on, above or below the path, or at the root, is told on every set
                // even if its data is unchanged; Firebase tells one only when its location's data
                // changes.
                if (at.equals(path) || path.startsWith(at + "/") || at.startsWith(path + "/") || at.isEmpty()) {
                    for (ValueEventListener listener : entry.getValue()) {
                        told.add(listener);
                        paths.add(at);
                    }
                }
            }
        }
        for (int i = 0; i < told.size(); i++) {
            told.get(i).onDataChange(new DataSnapshot(paths.get(i), get(paths.get(i))));
        }
    }

    synchronized void listen(String path, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(path);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(path, list);
        }
        list.add(listener);
    }
}
