/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which is not served and
 * whose server can't be had: a small working in-memory store of documents under slash-separated
 * paths. Writes apply at once; every call answers with a completed Task of Google Play services,
 * whose listeners run on the main thread as Firestore's do.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();

    /** Document path to its fields. */
    private final Map<String, Map<String, Object>> documents = new TreeMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, trim(path));
    }

    public DocumentReference document(String path) {
        return new DocumentReference(this, trim(path));
    }

    public WriteBatch batch() {
        return new WriteBatch();
    }

    /** Drops every stored document. */
    public Task<Void> clearPersistence() {
        synchronized (documents) {
            // This erases the whole store, whereas Firestore only clears its local cache and fails
            // while the instance is in use.
            documents.clear();
        }
        return Tasks.forResult(null);
    }

    static String trim(String path) {
        // Repeated slashes are folded into one, where Firestore rejects a path that contains //.
        String trimmed = path.replaceAll("/+", "/");
        if (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        if (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed;
    }

    Map<String, Object> read(String path) {
        synchronized (documents) {
            Map<String, Object> data = documents.get(path);
            return data == null ? null : new HashMap<>(data);
        }
    }

    void write(String path, Map<String, Object> data, boolean merge) {
        synchronized (documents) {
            Map<String, Object> stored = merge && documents.containsKey(path)
                    ? new HashMap<>(documents.get(path)) : new HashMap<>();
            for (Map.Entry<String, Object> field : data.entrySet()) {
                stored.put(field.getKey(), normalise(field.getValue()));
            }
            documents.put(path, stored);
        }
    }

    void remove(String path) {
        synchronized (documents) {
            documents.remove(path);
        }
    }

    /** The documents directly under a collection path, in id order. */
    List<QueryDocumentSnapshot> children(String collectionPath) {
        List<QueryDocumentSnapshot> list = new ArrayList<>();
        synchronized (documents) {
            for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
                String path = entry.getKey();
                int slash = path.lastIndexOf('/');
                if (slash > 0 && path.substring(0, slash).equals(collectionPath)) {
                    list.add(new QueryDocumentSnapshot(new HashMap<>(entry.getValue())));
                }
            }
        }
        return list;
    }

    /** Whole numbers are kept as Long and decimals as Double, as Firestore keeps them. */
    private static Object normalise(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List) value) {
                list.add(normalise(element));
            }
            return list;
        }
        // Maps nested in a value are kept as given, with their numbers unconverted, where
        // Firestore converts those too.
        return value;
    }
}
