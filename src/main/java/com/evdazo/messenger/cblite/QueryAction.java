/*
 * Runs a query string from the "query" argument on the database, binds each entry of the
 * "parameters" object by name, and returns every result row converted to a JSON object, in result
 * order. Both keys are required, and a missing one throws JSONException.
 */
package com.evdazo.messenger.cblite;

import com.couchbase.lite.Collection;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Parameters;
import com.couchbase.lite.Query;
import com.couchbase.lite.Result;
import com.couchbase.lite.ResultSet;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryAction extends CouchbaseLiteActionABC {
    public static final String TAG = "CouchbaseLite/Query";
    final String collectionName;

    public QueryAction(JSONObject args, CollectionManager collectionManager) throws JSONException {
        super(args, collectionManager);
        collectionName = args.getString("collection");
    }

    public JSONArray execute() throws CouchbaseLiteException, JSONException {
        // The named collection is created if it is absent before the query runs.
        return query(collectionManager.get(collectionName));
    }

    private JSONArray query(Collection collection) throws JSONException, CouchbaseLiteException {
        JSONArray result = new JSONArray();

        Query query = query();
        query.setParameters(parameters());
        // try-with-resources closes the result set even when converting a row throws.
        try (ResultSet rs = query.execute()) {
            for (Result r : rs)
                result.put(JSONEncoder.fromMap(r.toMap()));
        }

        return result;
    }

    private Query query() throws JSONException, CouchbaseLiteException {
        String query = arg.getString("query");
        return collectionManager.database.createQuery(query);
    }

    private Parameters parameters() throws JSONException {
        Parameters parameters = new Parameters();
        JSONObject params = arg.getJSONObject("parameters");
        Iterator<String> keysIter = params.keys();
        while (keysIter.hasNext()) {
            String key = keysIter.next();
            // Values are passed as org.json parsed them, so a nested object or array is handed
            // over as a JSONObject or JSONArray, not as a map or list.
            parameters.setValue(key, params.get(key));
        }
        return parameters;
    }
}
