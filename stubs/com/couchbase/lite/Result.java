// Stand-in for Couchbase Lite's query row (see CouchbaseLite.java in this folder).
package com.couchbase.lite;

import java.util.LinkedHashMap;
import java.util.Map;

public class Result {
    private final Map<String, Object> values;

    Result(Map<String, Object> values) {
        this.values = values;
    }

    /** The row as {name: value}; for SELECT * the name is the collection's (or its alias). */
    public Map<String, Object> toMap() {
        return new LinkedHashMap<>(values);
    }
}
