/*
 * Opens one Couchbase Lite database by name and gives the action classes its collections. The
 * constructor initializes the library before opening the database, as opening requires, and
 * destroy closes it.
 */
package com.evdazo.messenger.cblite;

import android.content.Context;

import com.couchbase.lite.Collection;
import com.couchbase.lite.CouchbaseLite;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseConfiguration;

public class CollectionManager {
    public final Database database;
    final boolean debug = true;

    public CollectionManager(String name, Context context) throws CouchbaseLiteException {
        CouchbaseLite.init(context, debug);
        DatabaseConfiguration config = new DatabaseConfiguration();
        database = new Database(name, config);
    }

    public void destroy() throws CouchbaseLiteException {
        database.close();
    }

    public Collection get(String name) throws CouchbaseLiteException {
        // Creates the collection in the default scope if it is absent; otherwise returns the
        // existing one.
        return database.createCollection(name);
    }
}
