// Stand-in for Couchbase Lite's query (see CouchbaseLite.java in this folder): QueryTranslator turns
// the SQL++ text into SQLite with every value bound as a parameter.
package com.couchbase.lite;

import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class Query {
    private final Database database;
    private final String text;
    private Parameters parameters = new Parameters();

    Query(Database database, String text) {
        this.database = database;
        this.text = text;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public ResultSet execute() throws CouchbaseLiteException {
        QueryTranslator translator = new QueryTranslator(database, text, parameters);
        List<Result> results = new ArrayList<>();
        // translate() runs first and fills the arguments.
        try (Cursor cursor = database.sqlite.rawQuery(translator.translate(), translator.arguments.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 0; i < translator.names.size(); i++) {
                    row.put(translator.names.get(i), Json.fromText(cursor.getString(i)));
                }
                results.add(new Result(row));
            }
        } catch (SQLException | JSONException e) {
            throw new CouchbaseLiteException("query failed", e);
        }
        return new ResultSet(results);
    }
}
