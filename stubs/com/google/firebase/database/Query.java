// Stand-in for the Realtime Database SDK's Query: a location, optionally ordered by a child, that value listeners
// attach to.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderByChild;

    Query(FirebaseDatabase database, List<String> path, String orderByChild) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
    }

    public Query orderByChild(String path) {
        // The real SDK throws when a query is ordered twice or when the path names a special key
        // such as $key; this stub accepts any path, and a later call replaces the earlier
        // ordering.
        return new Query(database, this.path, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    // The snapshot of value at this location, its children in this query's order.
    DataSnapshot snapshot(Object value) {
        if (orderByChild != null && value instanceof Map) {
            List<Map.Entry<String, Object>> children = new ArrayList<>(FirebaseDatabase.<Map<String, Object>>cast(value).entrySet());
            children.sort((a, b) -> {
                Object x = childValue(a.getValue()), y = childValue(b.getValue());
                int c = Integer.compare(rank(x), rank(y));
                if (c == 0 && x instanceof Number) c = Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                if (c == 0 && x instanceof String) c = ((String) x).compareTo((String) y);
                return c != 0 ? c : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
            });
            Map<String, Object> ordered = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : children) ordered.put(e.getKey(), e.getValue());
            value = ordered;
        }
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value);
    }

    private Object childValue(Object node) {
        for (String key : orderByChild.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    // Missing values first, then false, true, numbers, strings, and objects last.
    private static int rank(Object v) {
        return v == null ? 0 : Boolean.FALSE.equals(v) ? 1 : Boolean.TRUE.equals(v) ? 2
                : v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }
}
