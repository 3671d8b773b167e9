// Stand-in for Couchbase Lite's writable document (see CouchbaseLite.java in this folder).
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;

public class MutableDocument extends Document {
    public MutableDocument(String id, Map<String, Object> data) {
        super(id, new HashMap<>(data));
    }
}
