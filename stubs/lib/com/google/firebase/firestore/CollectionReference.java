// Stand-in for Cloud Firestore's CollectionReference (see FirebaseFirestore): add() keeps the document in memory.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<DocumentReference> add(Object data) {
        Map<String, Object> doc = new LinkedHashMap<>();
        // Data that is not a Map becomes an empty document here, unlike Firestore, which maps a
        // plain object's fields.
        if (data instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) doc.put(String.valueOf(e.getKey()), e.getValue());
        }
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        synchronized (firestore.store) {
            firestore.store.get(path).add(doc);
        }
        return Tasks.forResult(new DocumentReference(path + "/" + id));
    }
}
