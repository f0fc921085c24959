// Stand-in for the Realtime Database SDK's MutableData: the value at a location, as a transaction handler reads
// and replaces it.
package com.google.firebase.database;

import com.google.firebase.internal.ValueMapper;

public class MutableData {
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.deserialize(FirebaseDatabase.plain(value), valueType, PropertyName.class, Exclude.class);
    }

    public void setValue(Object value) {
        this.value = FirebaseDatabase.store(value);
    }
}
