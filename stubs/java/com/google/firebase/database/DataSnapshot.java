// Stand-in for the Firebase Realtime Database client written for this project: an immutable node of the
// tree read from the database. Objects are Maps keeping the JSON's key order, arrays Lists, numbers Long or
// Double; a missing node has the value null.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public DataSnapshot child(String key) {
        if (value instanceof Map) {
            return new DataSnapshot(((Map<?, ?>) value).get(key));
        }
        if (value instanceof List && key.matches("\\d+")) {
            List<?> list = (List<?>) value;
            int index = Integer.parseInt(key);
            return new DataSnapshot(index < list.size() ? list.get(index) : null);
        }
        return new DataSnapshot(null);
    }

    /** The children in the order the JSON gives them; none for a leaf or a missing node. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        } else if (value instanceof List) {
            for (Object child : (List<?>) value) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }
}
