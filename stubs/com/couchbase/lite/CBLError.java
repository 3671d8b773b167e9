// Stand-in for Couchbase Lite's error codes (see CouchbaseLite.java in this folder).
package com.couchbase.lite;

public final class CBLError {
    private CBLError() {}

    public static final class Code {
        private Code() {}

        public static final int UNEXPECTED_ERROR = 2;
        public static final int NOT_FOUND = 7;
        public static final int INVALID_QUERY = 23;
    }
}
