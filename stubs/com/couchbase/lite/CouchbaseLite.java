// Stand-in for Couchbase Lite, which no registry here serves: a small replacement on Android's
// SQLite with only the members that this app calls. See README.md.
package com.couchbase.lite;

import android.content.Context;

public final class CouchbaseLite {
    private static Context context;

    private CouchbaseLite() {}

    /** Keeps the context whose files folder holds the databases; the flag is unused here. */
    public static void init(Context ctx, boolean debug) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    static Context context() {
        if (context == null) {
            throw new IllegalStateException("CouchbaseLite.init was not called");
        }
        return context;
    }
}
