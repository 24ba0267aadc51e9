/*
 * Stand-in for Cloud Firestore's WriteBatch (see FirebaseFirestore): the writes are applied
 * together on commit.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {
    private final List<Runnable> writes = new ArrayList<>();

    WriteBatch() {
    }

    public WriteBatch set(DocumentReference document, Object data) {
        writes.add(() -> document.set(data));
        return this;
    }

    /**
     * Commits may repeat here, replaying the writes; Firestore refuses a second commit.
     */
    public Task<Void> commit() {
        for (Runnable write : writes) {
            write.run();
        }
        return Tasks.forResult(null);
    }
}
