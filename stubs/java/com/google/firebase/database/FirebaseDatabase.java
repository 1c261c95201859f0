/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database is not
 * served here). It keeps one process-wide in-memory JSON tree, optionally loaded at start from the
 * console export that the system property "firebase.database.file" names, and calls listeners on
 * the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Holds the whole database in one in-memory tree per process. Writes are converted by toTree and
 * applied at once, and each listener whose query value changed gets a fresh snapshot, with nothing
 * sent to a server as the real client does.
 */
public class FirebaseDatabase {
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    /** The database's key order: keys that are 32-bit integers first, by value, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;
    private final TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushId;

    /**
     * Seeds the tree from a JSON file named by a system property, which the real client has no
     * counterpart for; a file that cannot be read makes getInstance throw.
     */
    private FirebaseDatabase() {
        String file = System.getProperty("firebase.database.file");
        if (file != null && !file.isEmpty()) {
            try {
                set(new ArrayList<String>(), MAPPER.readValue(new File(file), Map.class));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
    }

    /**
     * Needs no FirebaseApp here, unlike the real getInstance, which throws when no default app has
     * been initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(new ArrayList<String>(), path));
    }

    static List<String> split(List<String> parent, String path) {
        List<String> result = new ArrayList<>(parent);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) result.add(segment);
        }
        return result;
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?[0-9]{1,10}")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    /**
     * Gives "-K" plus a microsecond count rather than the real client's 20-character ids of
     * encoded time and random characters; ids still increase because each is at least one past the
     * last.
     */
    synchronized String nextPushId() {
        lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
        return "-K" + lastPushId;
    }

    synchronized Object get(List<String> path) {
        return toTree(at(root, path));
    }

    /** The node at the path under the given node, or null where the path leaves the tree. */
    static Object at(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    synchronized void set(List<String> path, Object value) {
        List<Object> before = new ArrayList<>();
        for (Registration r : registrations) before.add(overlaps(r.query.path, path) ? r.query.value() : null);
        Object tree = toTree(value);
        if (path.isEmpty()) {
            root.clear();
            if (tree instanceof Map) root.putAll((Map<String, Object>) tree);
        } else {
            TreeMap<String, Object> parent = root;
            List<TreeMap<String, Object>> parents = new ArrayList<>();
            for (String key : path.subList(0, path.size() - 1)) {
                parents.add(parent);
                Object child = parent.get(key);
                if (!(child instanceof TreeMap)) {
                    child = new TreeMap<String, Object>(KEY_ORDER);
                    parent.put(key, child);
                }
                parent = (TreeMap<String, Object>) child;
            }
            parents.add(parent);
            if (tree == null) parent.remove(path.get(path.size() - 1));
            else parent.put(path.get(path.size() - 1), tree);
            // A node left without children no longer exists.
            for (int i = parents.size() - 1; i > 0 && parents.get(i).isEmpty(); i--) {
                parents.get(i - 1).remove(path.get(i - 1));
            }
        }
        for (int i = 0; i < registrations.size(); i++) {
            Registration r = registrations.get(i);
            if (overlaps(r.query.path, path) && !Objects.equals(before.get(i), r.query.value())) post(r.query, r.listener);
        }
    }

    /** Whether a write at one path can change the data at the other: one lies under the other. */
    private static boolean overlaps(List<String> a, List<String> b) {
        int common = Math.min(a.size(), b.size());
        return a.subList(0, common).equals(b.subList(0, common));
    }

    synchronized void addValueListener(Query query, ValueEventListener listener) {
        registrations.add(new Registration(query, listener));
        post(query, listener);
    }

    synchronized void remove(ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            if (it.next().listener == listener) it.remove();
        }
    }

    void post(final Query query, final ValueEventListener listener) {
        final DataSnapshot snapshot = query.snapshot();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /**
     * Turns a value into the tree's own form: String, Long, Double, Boolean, or a key-ordered map
     * of children. Lists become children "0", "1", ...; objects are read through their getters;
     * ServerValue.TIMESTAMP becomes the current time; null and empty maps mean no data.
     */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) list.add(Array.get(value, i));
            value = list;
        }
        if (value instanceof Collection) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            int i = 0;
            for (Object item : (Collection<?>) value) {
                Object child = toTree(item);
                if (child != null) map.put(String.valueOf(i), child);
                i++;
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Map) {
            // Uses this device's clock at write time, where the real database fills in the
            // server's time.
            if (ServerValue.TIMESTAMP.equals(value)) return System.currentTimeMillis();
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(e.getValue());
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        return toTree(MAPPER.convertValue(value, Map.class));
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
