/*
 * Stand-in for Cloud Firestore's DocumentReference (see FirebaseFirestore).
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String id) {
        if (id.isEmpty()) {
            throw new IllegalArgumentException("Invalid collection path: " + path + "/");
        }
        return new CollectionReference(firestore, path + "/" + FirebaseFirestore.trim(id));
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(firestore.read(path)));
    }

    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        firestore.write(path, (Map<String, Object>) data, false);
        return Tasks.forResult(null);
    }

    /** Changes the given fields; fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        if (firestore.read(path) == null) {
            return Tasks.forException(new FirebaseFirestoreException("No document to update: " + path));
        }
        // Dotted keys stay literal here; Firestore reads them as nested field paths.
        firestore.write(path, data, true);
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        firestore.remove(path);
        return Tasks.forResult(null);
    }

    public String getPath() {
        return path;
    }
}
