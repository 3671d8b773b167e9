// Stand-in for Couchbase Lite's value index settings (see CouchbaseLite.java in this folder).
package com.couchbase.lite;

public class ValueIndexConfiguration {
    final String expression;

    /** One property path, or several separated by commas. */
    public ValueIndexConfiguration(String expression) {
        this.expression = expression;
    }
}
