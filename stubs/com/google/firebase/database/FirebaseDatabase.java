/*
 * Stand-in for Firebase's Realtime Database client (com.google.firebase.database). The game's server is not rebuilt:
 * the database is a tree held in memory, in this process. Each place is a Map (its children in key order), a Long,
 * a Double, a Boolean or a String; a write builds new Maps along its path, so a snapshot never changes. Every
 * listener is called later, on the main thread, as the real client's are.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Integer keys first, in numeric order, then the other keys as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private static FirebaseDatabase instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;
    private int pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String key : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Writes each value at its path under {@code path} ("" for the place itself), then tells the listeners once. */
    synchronized void write(String path, Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String[] keys = segments(join(path, entry.getKey()));
            root = put(root, keys, 0, normalize(entry.getValue()));
        }
        // Every listener on an ancestor or descendant place is called, changed or not; Firebase
        // calls only those whose data changed.
        for (Registration registration : registrations) {
            String listened = registration.query.path;
            if (!registration.once && (listened.isEmpty() || path.isEmpty() || listened.equals(path)
                    || listened.startsWith(path + "/") || path.startsWith(listened + "/"))) {
                deliver(registration);
            }
        }
    }

    synchronized void listen(Query query, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(query, listener, once);
        registrations.add(registration);
        deliver(registration);
    }

    synchronized void removeListener(ValueEventListener listener) {
        registrations.removeIf(registration -> registration.listener == listener);
    }

    /** A new key that sorts after every key pushed before it. */
    synchronized String pushKey() {
        // Firebase's push keys have 20 characters, ending in random ones; here: '-', 13 digits of
        // time, 6 of count.
        return String.format("-%013d%06d", System.currentTimeMillis(), ++pushCount);
    }

    private void deliver(Registration registration) {
        DataSnapshot snapshot = registration.query.snapshot();
        mainHandler.post(() -> {
            synchronized (this) {
                if (!registrations.contains(registration)) return;
                if (registration.once) registrations.remove(registration);
            }
            registration.listener.onDataChange(snapshot);
        });
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int index, Object value) {
        if (index == keys.length) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) map.putAll((Map<String, Object>) node);
        Object child = put(map.get(keys[index]), keys, index + 1, value);
        if (child == null) map.remove(keys[index]);
        else map.put(keys[index], child);
        return map.isEmpty() ? null : map;
    }

    /** The stored form of a value: Maps with their null and empty places left out, whole numbers as Long. */
    @SuppressWarnings("unchecked")
    private static Object normalize(Object value) {
        if (ServerValue.TIMESTAMP.equals(value)) return System.currentTimeMillis();
        if (value instanceof Map) {
            Object node = null;
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                node = put(node, segments(entry.getKey()), 0, normalize(entry.getValue()));
            }
            return node;
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && !Double.isInfinite(number) ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (value == null || value instanceof Boolean || value instanceof String) return value;
        // Lists and other objects throw here; Firebase stores a List by index and an object by its
        // properties.
        throw new IllegalArgumentException("Cannot store a " + value.getClass().getName());
    }

    static String join(String path, String child) {
        return String.join("/", segments(path + "/" + child));
    }

    private static String[] segments(String path) {
        return java.util.Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    private static Integer asInt(String key) {
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }
}
