/*
 * Stand-in for the Firebase Realtime Database client's Query: a path in the in-memory tree of
 * FirebaseDatabase, optionally limited to the first or last children in key order.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final int limitToFirst, limitToLast;

    Query(FirebaseDatabase database, List<String> path, int limitToFirst, int limitToLast) {
        this.database = database;
        this.path = path;
        this.limitToFirst = limitToFirst;
        this.limitToLast = limitToLast;
    }

    /** Children always come in key order here, so this returns the same query. */
    public Query orderByKey() {
        return this;
    }

    public Query limitToFirst(int limit) {
        return new Query(database, path, limit, 0);
    }

    public Query limitToLast(int limit) {
        return new Query(database, path, 0, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addValueListener(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.post(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.remove(listener);
    }

    Object value() {
        Object value = database.get(path);
        if (!(value instanceof Map) || (limitToFirst == 0 && limitToLast == 0)) return value;
        List<String> keys = new ArrayList<>(((Map<String, Object>) value).keySet());
        int from = limitToLast > 0 ? Math.max(0, keys.size() - limitToLast) : 0;
        int to = limitToFirst > 0 ? Math.min(keys.size(), limitToFirst) : keys.size();
        TreeMap<String, Object> limited = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        for (String key : keys.subList(from, to)) limited.put(key, ((Map<?, ?>) value).get(key));
        return limited;
    }

    DataSnapshot snapshot() {
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value());
    }
}
