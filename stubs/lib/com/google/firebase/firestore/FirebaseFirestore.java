// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore is not served here).
// Documents added to a collection are kept in memory for the life of the process; nothing is sent anywhere.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    /** The stand-in's store: collection path -> the documents added to it, in order. */
    final Map<String, List<Map<String, Object>>> store = new LinkedHashMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        synchronized (store) {
            if (!store.containsKey(collectionPath)) store.put(collectionPath, new ArrayList<>());
        }
        return new CollectionReference(this, collectionPath);
    }

    /** The documents held for a collection (a copy). */
    public List<Map<String, Object>> documents(String collectionPath) {
        synchronized (store) {
            List<Map<String, Object>> docs = store.get(collectionPath);
            return docs == null ? new ArrayList<>() : new ArrayList<>(docs);
        }
    }
}
