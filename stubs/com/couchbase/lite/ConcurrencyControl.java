// Stand-in for Couchbase Lite's conflict policy (see CouchbaseLite.java in this folder): a save
// always replaces the stored document.
package com.couchbase.lite;

public enum ConcurrencyControl {
    LAST_WRITE_WINS
}
