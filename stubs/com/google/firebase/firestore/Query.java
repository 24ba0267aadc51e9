/*
 * Stand-in for Cloud Firestore's Query (see FirebaseFirestore): the documents of a collection,
 * optionally ordered by a field.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

public class Query {
    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private final String orderField;
    private final Direction direction;

    Query(FirebaseFirestore firestore, String path, String orderField, Direction direction) {
        this.firestore = firestore;
        this.path = path;
        this.orderField = orderField;
        this.direction = direction;
    }

    public Query orderBy(String field, Direction direction) {
        // Replaces any earlier order, where Firestore adds a further sort key.
        return new Query(firestore, path, field, direction);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = firestore.children(path);
        if (orderField != null) {
            documents.removeIf(document -> document.get(orderField) == null);
            documents.sort((a, b) -> compare(a.get(orderField), b.get(orderField)));
            if (direction == Direction.DESCENDING) {
                Collections.reverse(documents);
            }
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        // Values of mixed types compare by their text, not by Firestore's fixed order of value
        // types.
        return a.toString().compareTo(b.toString());
    }
}
