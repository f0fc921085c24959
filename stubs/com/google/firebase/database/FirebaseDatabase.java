// Stand-in for the Realtime Database SDK's FirebaseDatabase: one in-memory tree of plain values per process, with
// its value listeners. Callbacks are posted to the main thread, as the real SDK delivers them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.internal.ValueMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final Object UNSET = new Object();

    // Keys that read as 32-bit integers come first, by number, then the others as strings, as in the real database.
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = index(a), y = index(b);
        if (x != null && y != null) return x.compareTo(y);
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        Object last = UNSET;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    // The tree lasts as long as the process whether or not this is on; there is no disk cache to switch.
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    synchronized Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    // Writes a stored value (see store) and tells each attached listener whose value this changed.
    synchronized void set(List<String> path, Object value) {
        root = put(root, path, 0, value);
        for (Registration r : registrations) {
            Object now = get(r.query.path);
            if (r.last != UNSET && !Objects.equals(now, r.last)) {
                r.last = now;
                post(() -> {
                    if (isAttached(r)) r.listener.onDataChange(r.query.snapshot(now));
                });
            }
        }
    }

    synchronized void addListener(Query query, ValueEventListener listener, boolean once) {
        Registration r = new Registration(query, listener, once);
        registrations.add(r);
        post(() -> {
            Object now;
            synchronized (this) {
                if (!registrations.contains(r)) return;
                now = get(query.path);
                if (once) registrations.remove(r);
                else r.last = now;
            }
            listener.onDataChange(query.snapshot(now));
        });
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.query.path.equals(path));
    }

    private synchronized boolean isAttached(Registration r) {
        return registrations.contains(r);
    }

    // A copy of node with value at path; maps left empty vanish, as in the real database.
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) map.putAll(cast(node));
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    // An object as the tree keeps it: maps sorted by key (a list becomes a map keyed "0", "1", ...), whole numbers
    // as Long, other numbers as Double, no nulls and no empty maps.
    static Object store(Object object) {
        return tree(ValueMapper.serialize(object, PropertyName.class, Exclude.class, null, null));
    }

    private static Object tree(Object v) {
        if (v instanceof List) {
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < ((List<?>) v).size(); i++) map.put(String.valueOf(i), ((List<?>) v).get(i));
            v = map;
        }
        if (v instanceof Map) {
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<String, Object> e : FirebaseDatabase.<Map<String, Object>>cast(v).entrySet()) {
                Object child = tree(e.getValue());
                if (child != null) map.put(e.getKey(), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (v instanceof Double && (Double) v == Math.rint((Double) v) && Math.abs((Double) v) < 9.0e18) {
            return ((Double) v).longValue();
        }
        return v;
    }

    // A stored value as getValue() gives it: maps, and lists where the keys are 0..n with few gaps.
    static Object plain(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> map = new HashMap<>();
        int max = -1;
        for (Map.Entry<String, Object> e : FirebaseDatabase.<Map<String, Object>>cast(v).entrySet()) {
            map.put(e.getKey(), plain(e.getValue()));
            Integer i = index(e.getKey());
            max = max == Integer.MAX_VALUE || i == null || i < 0 ? Integer.MAX_VALUE : Math.max(max, i);
        }
        if (max >= 2 * map.size()) return map;
        List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
        for (Map.Entry<String, Object> e : map.entrySet()) list.set(index(e.getKey()), e.getValue());
        return list;
    }

    private static Integer index(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? (int) n : null;
    }

    @SuppressWarnings("unchecked")
    static <T> T cast(Object o) {
        return (T) o;
    }
}
