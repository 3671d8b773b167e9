/*
 * Base for the document, index and query actions: it holds the request's JSON arguments and the
 * shared collection manager that each subclass's execute reads.
 */
package com.evdazo.messenger.cblite;

import org.json.JSONException;
import org.json.JSONObject;

public class CouchbaseLiteActionABC {
    protected final CollectionManager collectionManager;
    protected final JSONObject arg;

    public CouchbaseLiteActionABC(JSONObject args, CollectionManager collectionManager) throws JSONException {
        this.arg = args;
        this.collectionManager = collectionManager;
    }
}
