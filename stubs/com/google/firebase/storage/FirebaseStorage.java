/*
 * Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage), which is not
 * served and whose server can't be had: uploads are kept as files under the app's files dir,
 * in "firebase-storage/<path>".
 */
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(),
                "firebase-storage"));
    }

    public StorageReference getReference() {
        return new StorageReference(root, "");
    }
}
