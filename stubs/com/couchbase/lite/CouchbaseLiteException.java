// Stand-in for Couchbase Lite's exception (see CouchbaseLite.java in this folder).
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {
    private final int code;

    public CouchbaseLiteException(String message, int code) {
        super(message);
        this.code = code;
    }

    public CouchbaseLiteException(String message, Throwable cause) {
        super(message + ": " + cause.getMessage(), cause);
        this.code = CBLError.Code.UNEXPECTED_ERROR;
    }

    public int getCode() {
        return code;
    }
}
