/*
 * Stand-in for Cloud Firestore's CollectionReference (see FirebaseFirestore).
 */
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null, null);
    }

    public DocumentReference document(String id) {
        if (id.isEmpty()) {
            throw new IllegalArgumentException("Invalid document path: " + path + "/");
        }
        return new DocumentReference(firestore, path + "/" + FirebaseFirestore.trim(id));
    }
}
