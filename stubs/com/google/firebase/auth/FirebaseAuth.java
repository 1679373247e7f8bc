/*
 * Stand-in for Firebase Auth (com.google.firebase.auth), a sign-in service that needs Google's
 * servers: a plain stand-in that keeps its accounts in memory for this process. It answers with
 * play-services Tasks: a wrong password, an unknown account or an existing one fails the Task.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Map<String, String> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!accounts.containsKey(email) || !accounts.get(email).equals(password)) {
            return Tasks.forException(new Exception("The e-mail address or the password is wrong"));
        }
        currentUser = new FirebaseUser(email);
        return Tasks.forResult(new AuthResult());
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email)) {
            return Tasks.forException(new Exception("The e-mail address is already in use"));
        }
        accounts.put(email, password);
        currentUser = new FirebaseUser(email);
        return Tasks.forResult(new AuthResult());
    }
}
