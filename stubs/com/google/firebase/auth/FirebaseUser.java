/*
 * Stand-in for Firebase Authentication's FirebaseUser (see FirebaseAuth).
 */
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String email;
    private final boolean anonymous;

    FirebaseUser(String uid, String displayName, String email, boolean anonymous) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Always null here, as is the photo URL; Firebase gives those of the signed-in account.
     */
    public String getPhoneNumber() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public boolean isAnonymous() {
        return anonymous;
    }
}
