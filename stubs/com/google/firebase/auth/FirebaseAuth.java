/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), a sign-in service that
 * is not served and not rebuilt here. It starts signed out; signInAnonymously gives an anonymous
 * user; signInWithEmailAndPassword (called by tests only) signs a named user in, with no check of
 * the password.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        // Always a new random uid, even when an anonymous user is already signed in, whose session
        // Firebase would return instead.
        return signIn(new FirebaseUser(UUID.randomUUID().toString(), null, null, true));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signIn(new FirebaseUser(UUID.nameUUIDFromBytes(email.getBytes()).toString(), null, email, false));
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public void signOut() {
        currentUser = null;
    }
}
