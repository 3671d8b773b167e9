// Stand-in for Couchbase Lite's query parameters (see CouchbaseLite.java in this folder).
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;

public class Parameters {
    final Map<String, Object> values = new HashMap<>();

    public Parameters setValue(String name, Object value) {
        values.put(name, value);
        return this;
    }
}
