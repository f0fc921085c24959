// Stand-in for the Firestore SDK's DocumentReference: one document of the in-memory store, written whole (set),
// by fields (update) or deleted, read once (get) or followed by a snapshot listener.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(path + "/" + collectionPath);
    }

    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        // Null data deletes the document here; the real set throws NullPointerException for it.
        return FirebaseFirestore.write(path, (Map<String, Object>) FirebaseFirestore.toStored(data));
    }

    // Fails with NOT_FOUND when the document does not exist, as the real update does.
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        synchronized (FirebaseFirestore.LOCK) {
            Map<String, Object> old = FirebaseFirestore.DOCUMENTS.get(path);
            if (old == null) {
                return FirebaseFirestore.complete(null, new FirebaseFirestoreException("No document to update: " + path,
                        FirebaseFirestoreException.Code.NOT_FOUND));
            }
            Map<String, Object> data = new HashMap<>(old);
            data.put(field, FirebaseFirestore.toStored(value));
            // Dotted names stay literal keys here, not nested paths, and an unpaired last argument
            // is dropped; the real update throws for it.
            for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
                data.put((String) moreFieldsAndValues[i], FirebaseFirestore.toStored(moreFieldsAndValues[i + 1]));
            }
            return FirebaseFirestore.write(path, data);
        }
    }

    public Task<Void> delete() {
        return FirebaseFirestore.write(path, null);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (FirebaseFirestore.LOCK) {
            return FirebaseFirestore.complete(snapshot(), null);
        }
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        Object[] last = {null};
        return Query.watch(() -> {
            DocumentSnapshot now = snapshot();
            DocumentSnapshot before = (DocumentSnapshot) last[0];
            if (before != null && (before.data == null ? now.data == null : before.data.equals(now.data))) {
                return null;
            }
            last[0] = now;
            return () -> listener.onEvent(now, null);
        });
    }

    private DocumentSnapshot snapshot() {
        return new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1), FirebaseFirestore.DOCUMENTS.get(path));
    }
}
