/*
 * Reconciles a collection's indexes with a declared list: it creates every full-text index under
 * "fullText" and every value index under "value", then deletes each existing index whose name
 * appears in neither list. Creation runs before deletion, so the new indexes are among those
 * deleteUnused sees and keeps. A malformed entry throws JSONException and stops the run, with
 * earlier indexes already created and nothing deleted. The result lists the declared and deleted
 * names, each sorted.
 */
package com.evdazo.messenger.cblite;

import com.couchbase.lite.Collection;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.FullTextIndexConfiguration;
import com.couchbase.lite.ValueIndexConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexAction extends CouchbaseLiteActionABC {
    final String collectionName;

    public IndexAction(JSONObject args, CollectionManager collectionManager) throws JSONException {
        super(args, collectionManager);
        this.collectionName = args.getString("collection");
    }

    public JSONObject execute() throws CouchbaseLiteException, JSONException {
        // Fetching the collection creates it if it is absent, so indexes can be declared before
        // any document is stored.
        Collection collection = collectionManager.get(collectionName);
        // Gather the full text indices that are being created
        Set<String> fullTextIndices = createFullText(arg.getJSONArray("fullText"), collection);
        // Gather the value indices that are being created
        Set<String> valueIndices = createValue(arg.getJSONArray("value"), collection);
        // Remove indices that are no longer required
        List<String> deletedIndices = deleteUnused(fullTextIndices, valueIndices, collection);

        // Return a map like this:
        // { "fullText": ["textIndex0","textIndex1"],
        //   "value": ["valueIndex0","valueIndex1","valueIndex2"],
        //   "deleted": ["oldIndex"]
        // }
        return makeResult(fullTextIndices, valueIndices, deletedIndices);
    }

    private Set<String> createFullText(JSONArray arg, Collection collection) throws CouchbaseLiteException, JSONException {
        Set<String> indices = new HashSet<>();
        for (int ii = 0; ii < arg.length(); ii++) {
            JSONObject index = arg.getJSONObject(ii);
            String name = index.getString("name");
            String expr = index.getString("expressions");
            String lang = index.getString("language");

            // The "expressions" value is a single string, passed as the only expression of the
            // index.
            FullTextIndexConfiguration config = new FullTextIndexConfiguration(expr);
            // The language selects the stemming and stop-word rules used for this index.
            config.setLanguage(lang);
            collection.createIndex(name, config);

            // Names go into a set, so a name repeated in the list appears once in the result, and
            // a name used in both lists appears in both result arrays.
            indices.add(name);
        }
        return indices;
    }

    private Set<String> createValue(JSONArray arg, Collection collection) throws CouchbaseLiteException, JSONException {
        Set<String> indices = new HashSet<>();
        for (int ii = 0; ii < arg.length(); ii++) {
            JSONObject index = arg.getJSONObject(ii);
            String name = index.getString("name");
            // Value indexes take no language, unlike full-text ones.
            String expr = index.getString("expressions");

            ValueIndexConfiguration config = new ValueIndexConfiguration(expr);
            collection.createIndex(name, config);

            indices.add(name);
        }
        return indices;
    }

    private ArrayList<String> deleteUnused(Set<String> toCreateFullText, Set<String> toCreateValue, Collection collection) throws CouchbaseLiteException {
        // An index is kept if it is named in either list; for example existing {a, b, c} with
        // fullText [a] and value [b] deletes only c.
        Set<String> existingIndices = collection.getIndexes();
        ArrayList<String> deletedIndices = new ArrayList<>();
        for (String e : existingIndices) {
            if (!toCreateFullText.contains(e)) {
                if (!toCreateValue.contains(e)) {
                    // Not specified in either set, so delete it
                    collection.deleteIndex(e);
                    deletedIndices.add(e);
                }
            }
        }
        return deletedIndices;
    }

    private JSONObject makeResult(Set<String> toCreateFullText, Set<String> toCreateValue, List<String> deletedIndices) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("fullText", makeStringArray(toCreateFullText.iterator()));
        result.put("value", makeStringArray(toCreateValue.iterator()));
        result.put("deleted", makeStringArray(deletedIndices.iterator()));
        return result;
    }

    private JSONArray makeStringArray(Iterator<String> strings) throws JSONException {
        // Sort the strings and output a JSON array of them
        List<String> sortedStrings = new ArrayList<>();
        while (strings.hasNext()) {
            sortedStrings.add(strings.next());
        }
        // Sorting fixes the output order, which HashSet iteration does not; for example {"b","a"}
        // becomes ["a","b"].
        Collections.sort(sortedStrings);
        JSONArray result = new JSONArray();
        for (int ii = 0; ii < sortedStrings.size(); ii += 1) {
            result.put(sortedStrings.get(ii));
        }
        return result;
    }
}
