// Stand-in for the Realtime Database SDK's DataSnapshot: an unchanging copy of the value at a location.
package com.google.firebase.database;

import com.google.firebase.internal.ValueMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : FirebaseDatabase.<Map<String, Object>>cast(value).entrySet()) {
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    // null when nothing is stored here.
    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.deserialize(FirebaseDatabase.plain(value), valueType, PropertyName.class, Exclude.class);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + FirebaseDatabase.plain(value) + " }";
    }
}
