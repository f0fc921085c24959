// Stand-in for the Firestore SDK's DocumentSnapshot: a document's id and fields as they were when it was read.
package com.google.firebase.firestore;

import com.google.firebase.internal.ValueMapper;

import java.util.Map;

public class DocumentSnapshot {

    final String id;
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : ValueMapper.deserialize(data, valueType, PropertyName.class, Exclude.class);
    }
}
