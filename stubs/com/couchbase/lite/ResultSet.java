// Stand-in for Couchbase Lite's query rows (see CouchbaseLite.java in this folder).
package com.couchbase.lite;

import java.util.Iterator;
import java.util.List;

public class ResultSet implements Iterable<Result>, AutoCloseable {
    private final List<Result> results;

    ResultSet(List<Result> results) {
        this.results = results;
    }

    @Override
    public Iterator<Result> iterator() {
        return results.iterator();
    }

    /** Drops the rows; the set reads as empty after. */
    @Override
    public void close() {
        results.clear();
    }
}
