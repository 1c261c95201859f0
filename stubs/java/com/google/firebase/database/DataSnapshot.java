/*
 * Stand-in for the Firebase Realtime Database client's DataSnapshot: a copy of one node of the
 * in-memory tree; objects are mapped from it with Jackson.
 */
package com.google.firebase.database;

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

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : FirebaseDatabase.MAPPER.convertValue(value, valueType);
    }

    public DataSnapshot child(String path) {
        Object node = FirebaseDatabase.at(value, FirebaseDatabase.split(new ArrayList<String>(), path));
        return new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), node);
    }

    /**
     * Children come in the Map's own iteration order here, while the real client's DataSnapshot
     * yields them sorted by key.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }
}
