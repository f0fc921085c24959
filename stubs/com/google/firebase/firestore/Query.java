// Stand-in for the Firestore SDK's Query: the filters, order and limit of a collection's query, run on the in-memory
// store; a snapshot listener gets every result as ADDED first, then the changes each write makes to the results.
package com.google.firebase.firestore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * No query here fails for lack of a composite index, unlike the real service, which rejects such
 * queries with FAILED_PRECONDITION.
 */
public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final String path;
    private final List<Object[]> filters;   // {field, op (0 ==, 1 >=, 2 <=), value}
    private final List<Object[]> orders;    // {field, Direction}
    private final long limit;

    Query(String path, List<Object[]> filters, List<Object[]> orders, long limit) {
        this.path = path;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, 0, value);
    }

    /**
     * A null bound here matches only null-valued fields; the real SDK accepts null only in
     * equality filters and throws otherwise.
     */
    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, 1, value);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return where(field, 2, value);
    }

    private Query where(String field, int op, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[]{field, op, FirebaseFirestore.toStored(value)});
        return new Query(path, more, orders, limit);
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> more = new ArrayList<>(orders);
        more.add(new Object[]{field, direction});
        return new Query(path, filters, more, limit);
    }

    /**
     * A limit of zero or less means no limit here (see run); the real limit throws
     * IllegalArgumentException for it.
     */
    public Query limit(long limit) {
        return new Query(path, filters, orders, limit);
    }

    public Task<QuerySnapshot> get() {
        synchronized (FirebaseFirestore.LOCK) {
            List<QueryDocumentSnapshot> documents = run();
            return FirebaseFirestore.complete(new QuerySnapshot(documents, changes(new ArrayList<>(), documents)), null);
        }
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        List<List<QueryDocumentSnapshot>> last = new ArrayList<>();
        return watch(() -> {
            List<QueryDocumentSnapshot> documents = run();
            List<DocumentChange> changes = changes(last.isEmpty() ? new ArrayList<>() : last.get(0), documents);
            if (last.isEmpty() || !changes.isEmpty()) {
                last.clear();
                last.add(documents);
                return () -> listener.onEvent(new QuerySnapshot(documents, changes), null);
            }
            return null;
        });
    }

    // Removed when the activity stops, as the real activity-scoped listener is.
    public ListenerRegistration addSnapshotListener(Activity activity, EventListener<QuerySnapshot> listener) {
        return stopWith(activity, addSnapshotListener(listener));
    }

    // A watcher computes, under the store's lock, what its listener must be told, and tells it on the main thread.
    interface Snapshotter {
        Runnable next();
    }

    static ListenerRegistration watch(Snapshotter snapshotter) {
        boolean[] active = {true};
        Runnable watcher = () -> {
            Runnable delivery = snapshotter.next();
            if (delivery != null) {
                FirebaseFirestore.onMainThread(() -> {
                    if (active[0]) {
                        delivery.run();
                    }
                });
            }
        };
        synchronized (FirebaseFirestore.LOCK) {
            FirebaseFirestore.WATCHERS.add(watcher);
            watcher.run();
        }
        return () -> {
            synchronized (FirebaseFirestore.LOCK) {
                active[0] = false;
                FirebaseFirestore.WATCHERS.remove(watcher);
            }
        };
    }

    static ListenerRegistration stopWith(Activity activity, ListenerRegistration registration) {
        Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity a) {
                if (a == activity) {
                    registration.remove();
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                onActivityStopped(a);
            }

            @Override public void onActivityCreated(Activity a, Bundle state) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
        });
        return registration;
    }

    // REMOVED first, then ADDED, then MODIFIED, each in query order, as the real SDK reports them.
    private static List<DocumentChange> changes(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> after) {
        List<DocumentChange> removed = new ArrayList<>();
        List<DocumentChange> added = new ArrayList<>();
        List<DocumentChange> modified = new ArrayList<>();
        for (QueryDocumentSnapshot old : before) {
            if (find(after, old.id) == null) {
                removed.add(new DocumentChange(DocumentChange.Type.REMOVED, old, -1));
            }
        }
        for (QueryDocumentSnapshot now : after) {
            QueryDocumentSnapshot old = find(before, now.id);
            if (old == null) {
                added.add(new DocumentChange(DocumentChange.Type.ADDED, now, after.indexOf(now)));
            } else if (!old.data.equals(now.data)) {
                modified.add(new DocumentChange(DocumentChange.Type.MODIFIED, now, after.indexOf(now)));
            }
        }
        removed.addAll(added);
        removed.addAll(modified);
        return removed;
    }

    private static QueryDocumentSnapshot find(List<QueryDocumentSnapshot> documents, String id) {
        for (QueryDocumentSnapshot d : documents) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    // The collection's documents that pass every filter and have every ordered field, in order (ties by id), limited.
    List<QueryDocumentSnapshot> run() {
        String prefix = path + "/";
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : FirebaseFirestore.DOCUMENTS.subMap(prefix, prefix + '\uffff').entrySet()) {
            String id = e.getKey().substring(prefix.length());
            Map<String, Object> data = e.getValue();
            boolean match = !id.contains("/");
            for (Object[] f : filters) {
                // The field is looked up as one literal key, so dotted paths into nested maps,
                // which the real SDK follows, never match here.
                Object value = data.get(f[0]);
                int c = compare(value, f[2]);
                int op = (Integer) f[1];
                match &= data.containsKey(f[0]) && rank(value) == rank(f[2]) && (op == 0 ? c == 0 : op == 1 ? c >= 0 : c <= 0);
            }
            for (Object[] o : orders) {
                match &= data.containsKey(o[0]);
            }
            if (match) {
                out.add(new QueryDocumentSnapshot(id, data));
            }
        }
        Comparator<QueryDocumentSnapshot> order = (a, b) -> 0;
        Direction last = Direction.ASCENDING;
        for (Object[] o : orders) {
            String field = (String) o[0];
            last = (Direction) o[1];
            int sign = last == Direction.DESCENDING ? -1 : 1;
            order = order.thenComparing((a, b) -> sign * compare(a.data.get(field), b.data.get(field)));
        }
        int idSign = last == Direction.DESCENDING ? -1 : 1;
        out.sort(order.thenComparing((a, b) -> idSign * a.id.compareTo(b.id)));
        return limit > 0 && out.size() > limit ? new ArrayList<>(out.subList(0, (int) limit)) : out;
    }

    // Firestore's order of values: null, booleans, numbers, timestamps, strings, then lists and maps.
    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof Timestamp ? 3
                : v instanceof String ? 4 : v instanceof List ? 5 : 6;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (rank(a) != rank(b)) {
            return Integer.compare(rank(a), rank(b));
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        // Lists and maps are not Comparable, so any two of them tie here, where Firestore orders
        // lists element by element and maps by their entries.
        return a instanceof Comparable ? ((Comparable<Object>) a).compareTo(b) : 0;
    }
}
