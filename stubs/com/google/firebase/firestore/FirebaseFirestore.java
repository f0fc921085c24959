// Stand-in for the Firestore SDK's FirebaseFirestore: one in-memory store of documents per process, whose writes reach
// the snapshot listeners of the queries and documents they change; results come on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.Timestamp;
import com.google.firebase.internal.ValueMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    static final Object LOCK = new Object();
    // document path ("UserData/uid/OrderHistory/id") -> its fields; a stored map is replaced, never changed
    static final TreeMap<String, Map<String, Object>> DOCUMENTS = new TreeMap<>();
    static final List<Runnable> WATCHERS = new ArrayList<>();

    private FirebaseFirestoreSettings settings;

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    static Object toStored(Object value) {
        return ValueMapper.serialize(value, PropertyName.class, Exclude.class, ServerTimestamp.class, new Timestamp(new Date()));
    }

    // Stores (or with null removes) a document, lets every watcher see the change, then completes on the main thread.
    static Task<Void> write(String path, Map<String, Object> data) {
        synchronized (LOCK) {
            if (data == null) {
                DOCUMENTS.remove(path);
            } else {
                DOCUMENTS.put(path, data);
            }
            for (Runnable watcher : new ArrayList<>(WATCHERS)) {
                watcher.run();
            }
        }
        return complete(null, null);
    }

    static <T> Task<T> complete(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        onMainThread(() -> {
            if (error == null) {
                source.setResult(result);
            } else {
                source.setException(error);
            }
        });
        return source.getTask();
    }

    static void onMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
