/*
 * Runs one batch request against a named collection: it reads the ids listed under "get", saves
 * each document under "put", then purges each id under "delete", and returns the prior contents
 * with the ids actually purged. Reads happen first, so "get" reports the state before this batch's
 * writes. The "get", "put" and "delete" keys are all required, and a missing one throws
 * JSONException before anything is written.
 */
package com.evdazo.messenger.cblite;

import com.couchbase.lite.CBLError;
import com.couchbase.lite.Collection;
import com.couchbase.lite.ConcurrencyControl;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.MutableDocument;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentAction extends CouchbaseLiteActionABC {
    public static final String TAG = "CouchbaseLite/Document";
    final String collectionName;

    public DocumentAction(JSONObject args, CollectionManager collectionManager) throws JSONException {
        super(args, collectionManager);
        this.collectionName = args.getString("collection");
    }

    public JSONObject execute() throws CouchbaseLiteException, JSONException {
        Collection collection = collectionManager.get(collectionName);
        // Get the existing records from the db
        JSONObject oldDocuments =
                getDocuments(
                        arg.getJSONArray("get"),
                        collection);

        // "delete" is read before anything is written, so a missing key writes nothing.
        JSONArray deleteIds = arg.getJSONArray("delete");

        putDocuments(arg.getJSONObject("put"), collection);

        // This runs after put, so an id in both lists is saved and then purged; for example put
        // {"a":{}} with delete ["a"] leaves no "a" and returns "a" in the deleted list.
        JSONArray deletedIds =
                deleteDocuments(
                        deleteIds,
                        collection);

        // Return a map like this:
        // { "get": {"doc3":"doc3 contents in JSON format"},"delete": ["doc1","doc2"] }
        return makeResult(oldDocuments, deletedIds);
    }

    private JSONObject getDocuments(JSONArray arg, Collection collection) throws JSONException, CouchbaseLiteException {
        JSONObject result = new JSONObject();
        for (int ii = 0; ii < arg.length(); ii++) {
            String id = arg.getString(ii);
            Document doc = collection.getDocument(id);
            // A missing id still gets a key, mapped to JSON null; for example get ["a","b"] with
            // only "a" stored gives {"a":{...},"b":null}.
            if (doc == null)
                result.put(id, JSONObject.NULL);
            else
                result.put(id, JSONEncoder.fromMap(doc.toMap()));
        }
        return result;
    }

    private void putDocuments(JSONObject arg, Collection collection) throws JSONException, CouchbaseLiteException {
        Iterator<String> keysIter = arg.keys();
        while (keysIter.hasNext()) {
            String id = keysIter.next();
            JSONObject newContent = arg.getJSONObject(id);
            // Each save replaces the whole document with the given content, and LAST_WRITE_WINS
            // resolves a conflicting concurrent save in favour of this one instead of failing.
            collection.save(new MutableDocument(id, JSONEncoder.toMap(newContent)), ConcurrencyControl.LAST_WRITE_WINS);
        }
    }

    private JSONArray deleteDocuments(JSONArray arg, Collection collection) throws JSONException, CouchbaseLiteException {
        JSONArray deleted = new JSONArray();

        // Delete the records that exist
        for (int ii = 0; ii < arg.length(); ++ii) {
            String id = arg.getString(ii);
            try {
                collection.purge(id);
                // Only ids that purge actually removed are recorded, so ids that were already
                // absent are left out of the result.
                deleted.put(id);
            } catch (CouchbaseLiteException e) {
                // Not found is OK, it means the record already doesn't exist
                if (e.getCode() != CBLError.Code.NOT_FOUND)
                    throw e;
            }
        }

        return deleted;
    }

    private JSONObject makeResult(JSONObject docs, JSONArray deleted) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("get", docs);
        result.put("delete", deleted);
        return result;
    }
}
