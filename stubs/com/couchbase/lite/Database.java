// Stand-in for Couchbase Lite's database (see CouchbaseLite.java in this folder): one SQLite file
// per name in the app's files folder, a table per collection with each document's id and JSON
// body, and a table that keeps the full-text indexes.
package com.couchbase.lite;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class Database {
    static final String FULL_TEXT_TABLE = "_full_text_indexes";

    final SQLiteDatabase sqlite;

    public Database(String name, DatabaseConfiguration config) throws CouchbaseLiteException {
        try {
            File file = new File(CouchbaseLite.context().getFilesDir(), name + ".sqlite");
            sqlite = SQLiteDatabase.openOrCreateDatabase(file, null);
            sqlite.execSQL("CREATE TABLE IF NOT EXISTS " + FULL_TEXT_TABLE
                    + " (collection TEXT, name TEXT, expression TEXT, language TEXT, PRIMARY KEY (collection, name))");
        } catch (SQLException e) {
            throw new CouchbaseLiteException("cannot open database " + name, e);
        }
    }

    public void close() throws CouchbaseLiteException {
        sqlite.close();
    }

    /** Returns the collection, creating it when it doesn't exist yet. */
    public Collection createCollection(String name) throws CouchbaseLiteException {
        try {
            sqlite.execSQL("CREATE TABLE IF NOT EXISTS " + quote(name) + " (id TEXT PRIMARY KEY, body TEXT NOT NULL)");
        } catch (SQLException e) {
            throw new CouchbaseLiteException("cannot create collection " + name, e);
        }
        return new Collection(this, name);
    }

    /** Takes SQL++ text; the subset that Query runs is checked here. */
    public Query createQuery(String query) throws CouchbaseLiteException {
        Query result = new Query(this, query);
        new QueryTranslator(this, query, new Parameters()).translate();
        return result;
    }

    /** An SQLite identifier in double quotes. */
    static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
