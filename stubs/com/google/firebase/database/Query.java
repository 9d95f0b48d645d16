/*
 * Stand-in for Firebase's Query (see FirebaseDatabase): a place in the in-memory database, with the order, range
 * and limit its snapshots apply to the place's children.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final Double start;
    private final Double end;
    private final int limit;

    Query(FirebaseDatabase database, String path, String orderBy, Double start, Double end, int limit) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
        this.limit = limit;
    }

    /**
     * A second call just replaces the child in this stub, where Firebase throws on a second
     * orderBy. A nested path such as a/b is looked up here as one key, while Firebase follows it.
     */
    public Query orderByChild(String path) {
        return new Query(database, this.path, path, start, end, limit);
    }

    public Query startAt(double value) {
        return new Query(database, path, orderBy, value, end, limit);
    }

    public Query endAt(double value) {
        return new Query(database, path, orderBy, start, value, limit);
    }

    /**
     * A limit of zero or less counts as no limit in this stub, while Firebase's limitToLast throws
     * for a limit that is not positive.
     */
    public Query limitToLast(int limit) {
        return new Query(database, path, orderBy, start, end, limit);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, true);
    }

    /** Called with the value, then after each change at, under or above this place, until removed. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(listener);
    }

    /** The place's value now; a query's children in its order, within its range, the last {@code limit} of them. */
    @SuppressWarnings("unchecked")
    DataSnapshot snapshot() {
        Object value = database.read(path);
        if (!(value instanceof Map) || (orderBy == null && start == null && end == null && limit == 0)) {
            return new DataSnapshot(value);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) value).entrySet());
        children.sort((a, b) -> {
            int byValue = compare(orderValue(a.getValue()), orderValue(b.getValue()));
            return byValue != 0 ? byValue : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        children.removeIf(child -> (start != null && compare(orderValue(child.getValue()), start) < 0)
                || (end != null && compare(orderValue(child.getValue()), end) > 0));
        if (limit > 0 && children.size() > limit) {
            children = children.subList(children.size() - limit, children.size());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            result.put(child.getKey(), child.getValue());
        }
        return new DataSnapshot(result.isEmpty() ? null : result);
    }

    private Object orderValue(Object child) {
        return orderBy != null && child instanceof Map ? ((Map<?, ?>) child).get(orderBy) : null;
    }

    /** Firebase's order of values: null, false, true, numbers, strings, then objects. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        int byKind = Integer.compare(kind(a), kind(b));
        if (byKind != 0) return byKind;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable) return ((Comparable) a).compareTo(b);
        return 0;
    }

    private static int kind(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        return value instanceof String ? 3 : 4;
    }
}
