// Stand-in for the Realtime Database SDK's DatabaseReference: a location in the in-memory tree, to write to,
// read from and run transactions on.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null);
    }

    // pathString may hold several levels, "a/b".
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) childPath.add(key);
        }
        return new DatabaseReference(database, childPath);
    }

    // null removes the location. The write is in place when this returns; the task is already successful.
    public Task<Void> setValue(Object value) {
        database.set(path, FirebaseDatabase.store(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    // Runs the handler on the current value here and commits what it returns, then calls onComplete.
    public void runTransaction(Transaction.Handler handler) {
        FirebaseDatabase.post(() -> {
            Object now;
            synchronized (database) {
                Transaction.Result result = handler.doTransaction(new MutableData(database.get(path)));
                database.set(path, result.data.value);
                now = database.get(path);
            }
            DataSnapshot snapshot = snapshot(now);
            FirebaseDatabase.post(() -> handler.onComplete(null, true, snapshot));
        });
    }
}
