// Stand-in for Couchbase Lite's document (see CouchbaseLite.java in this folder).
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;

public class Document {
    final String id;
    final Map<String, Object> content;

    Document(String id, Map<String, Object> content) {
        this.id = id;
        this.content = content;
    }

    /** A copy of the body: nested objects as maps, arrays as lists. */
    public Map<String, Object> toMap() {
        return new HashMap<>(content);
    }
}
