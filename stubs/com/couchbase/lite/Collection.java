// Stand-in for Couchbase Lite's collection (see CouchbaseLite.java in this folder): a table of
// documents, with value indexes as SQLite indexes on document properties and full-text indexes
// kept by name.
package com.couchbase.lite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class Collection {
    private final Database database;
    private final String name;

    Collection(Database database, String name) {
        this.database = database;
        this.name = name;
    }

    /** The stored document, or null where there is none with this id. */
    @SuppressWarnings("unchecked")
    public Document getDocument(String id) throws CouchbaseLiteException {
        try (Cursor cursor = database.sqlite.rawQuery(
                "SELECT body FROM " + Database.quote(name) + " WHERE id = ?", new String[] {id})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new Document(id, (Map<String, Object>) Json.fromText(cursor.getString(0)));
        } catch (SQLException | JSONException e) {
            throw new CouchbaseLiteException("cannot read document " + id, e);
        }
    }

    /** Replaces the whole body of the document with this id. */
    public void save(MutableDocument document, ConcurrencyControl concurrencyControl) throws CouchbaseLiteException {
        ContentValues values = new ContentValues();
        values.put("id", document.id);
        values.put("body", Json.toText(document.content));
        try {
            database.sqlite.insertWithOnConflict(Database.quote(name), null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLException e) {
            throw new CouchbaseLiteException("cannot save document " + document.id, e);
        }
    }

    /** Removes the document; a missing id throws with CBLError.Code.NOT_FOUND. */
    public void purge(String id) throws CouchbaseLiteException {
        int deleted;
        try {
            deleted = database.sqlite.delete(Database.quote(name), "id = ?", new String[] {id});
        } catch (SQLException e) {
            throw new CouchbaseLiteException("cannot purge document " + id, e);
        }
        if (deleted == 0) {
            throw new CouchbaseLiteException("document not found: " + id, CBLError.Code.NOT_FOUND);
        }
    }

    /** Creates or replaces the value index of this name. */
    public void createIndex(String indexName, ValueIndexConfiguration config) throws CouchbaseLiteException {
        StringBuilder columns = new StringBuilder();
        for (String expression : config.expression.split(",")) {
            columns.append(columns.length() == 0 ? "" : ", ").append(QueryTranslator.property(expression.trim()));
        }
        deleteIndex(indexName);
        execute("CREATE INDEX " + sqliteIndex(indexName) + " ON " + Database.quote(name) + " (" + columns + ")");
    }

    /** Creates or replaces the full-text index of this name; MATCH reads its property. */
    public void createIndex(String indexName, FullTextIndexConfiguration config) throws CouchbaseLiteException {
        String expression = config.expression.trim();
        QueryTranslator.property(expression);
        deleteIndex(indexName);
        ContentValues values = new ContentValues();
        values.put("collection", name);
        values.put("name", indexName);
        values.put("expression", expression);
        values.put("language", config.language);
        try {
            database.sqlite.insertOrThrow(Database.FULL_TEXT_TABLE, null, values);
        } catch (SQLException e) {
            throw new CouchbaseLiteException("cannot create index " + indexName, e);
        }
    }

    /** The names of both kinds of index on this collection. */
    public Set<String> getIndexes() throws CouchbaseLiteException {
        Set<String> names = new HashSet<>();
        String prefix = name + ":";
        try (Cursor values = database.sqlite.rawQuery(
                     "SELECT name FROM sqlite_master WHERE type = 'index' AND tbl_name = ? AND sql IS NOT NULL",
                     new String[] {name});
             Cursor fullText = database.sqlite.rawQuery(
                     "SELECT name FROM " + Database.FULL_TEXT_TABLE + " WHERE collection = ?", new String[] {name})) {
            while (values.moveToNext()) {
                if (values.getString(0).startsWith(prefix)) {
                    names.add(values.getString(0).substring(prefix.length()));
                }
            }
            while (fullText.moveToNext()) {
                names.add(fullText.getString(0));
            }
        } catch (SQLException e) {
            throw new CouchbaseLiteException("cannot list indexes", e);
        }
        return names;
    }

    /** Drops the index of this name, whichever kind it is. */
    public void deleteIndex(String indexName) throws CouchbaseLiteException {
        execute("DROP INDEX IF EXISTS " + sqliteIndex(indexName));
        try {
            database.sqlite.delete(Database.FULL_TEXT_TABLE, "collection = ? AND name = ?", new String[] {name, indexName});
        } catch (SQLException e) {
            throw new CouchbaseLiteException("cannot delete index " + indexName, e);
        }
    }

    /** The full-text index's property path, or null where this collection has no such index. */
    static String fullTextProperty(Database database, String collection, String indexName) {
        try (Cursor cursor = database.sqlite.rawQuery(
                "SELECT expression FROM " + Database.FULL_TEXT_TABLE + " WHERE collection = ? AND name = ?",
                new String[] {collection, indexName})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** SQLite index names are shared by all tables, so each carries its collection's name. */
    private String sqliteIndex(String indexName) {
        return Database.quote(name + ":" + indexName);
    }

    private void execute(String sql) throws CouchbaseLiteException {
        try {
            database.sqlite.execSQL(sql);
        } catch (SQLException e) {
            throw new CouchbaseLiteException("index statement failed", e);
        }
    }
}
