// Stand-in for Couchbase Lite's full-text index settings (see CouchbaseLite.java in this folder).
package com.couchbase.lite;

public class FullTextIndexConfiguration {
    final String expression;
    String language;

    public FullTextIndexConfiguration(String expression) {
        this.expression = expression;
    }

    public FullTextIndexConfiguration setLanguage(String language) {
        this.language = language;
        return this;
    }
}
