/*
 * Drives the CouchbaseLite plugin through App as the page would, starting a fresh app before each
 * test. Each call waits with App.await for the callback's first result, so answers that arrive
 * later from another thread are still caught. The tests cover creating and deleting indexes, the
 * order of get, put and delete within one document call, and an error that writes nothing. They
 * also cover queries with bound parameters and full-text matches, and queries refused because they
 * fall outside the accepted subset.
 */
package com.evdazo.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdazo.app.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouchbaseLiteTest {
    private App app;

    @Before
    public void start() throws Exception {
        app = App.start();
    }

    /**
     * Wraps the argument in brackets to form the one-element JSON array that the plugin reads; the
     * single-quoted text parses because org.json's tokenizer accepts single quotes.
     */
    private App.Message call(String action, String arg) throws Exception {
        return app.await(app.exec("CouchbaseLite", action, "[" + arg + "]"));
    }

    private JSONObject document(String arg) throws Exception {
        // On an error the assertion message is the whole answer; on success the payload is the
        // result object's JSON text.
        App.Message answer = call("document", arg);
        assertTrue(answer.toString(), answer.ok);
        return new JSONObject(answer.payload);
    }

    private JSONArray query(String query, String parameters) throws Exception {
        // Always queries the messages collection; parameters is JSON object text whose keys match
        // the $names used in the query.
        App.Message answer = call("query", new JSONObject().put("collection", "messages").put("query", query)
                .put("parameters", new JSONObject(parameters)).toString());
        assertTrue(answer.toString(), answer.ok);
        return new JSONArray(answer.payload);
    }

    private void putMessages() throws Exception {
        // Three messages with dates 1, 2 and 3. Only m3 has tags, one of them null, so tests can
        // tell a missing field from a null item.
        document("{'collection': 'messages', 'get': [], 'delete': [], 'put': {"
                + "'m1': {'text': 'Hello there, Ann', 'date': 1, 'from': {'name': 'Bo'}},"
                + "'m2': {'text': 'See you at noon', 'date': 2, 'from': {'name': 'Ann'}},"
                + "'m3': {'text': 'hello again', 'date': 3, 'from': {'name': 'Bo'}, 'tags': ['a', null]}}}");
    }

    @Test
    public void indexCreatesTheListedIndexesAndDeletesTheOthersSorted() throws Exception {
        // The answer lists each kind of index sorted by name, so date comes before sender even
        // though sender was listed first.
        App.Message first = call("index", "{'collection': 'messages',"
                + " 'fullText': [{'name': 'text', 'expressions': 'text', 'language': 'en'}],"
                + " 'value': [{'name': 'sender', 'expressions': 'from.name'}, {'name': 'date', 'expressions': 'date'}]}");
        assertEquals("{\"fullText\":[\"text\"],\"value\":[\"date\",\"sender\"],\"deleted\":[]}", first.payload);

        // This call lists only text, so date and sender, created by the first call, are deleted
        // and reported in sorted order.
        App.Message second = call("index", "{'collection': 'messages', 'fullText': [],"
                + " 'value': [{'name': 'text', 'expressions': 'text'}]}");
        assertEquals("{\"fullText\":[],\"value\":[\"text\"],\"deleted\":[\"date\",\"sender\"]}", second.payload);

        // The expression carries extra statement text after a parenthesis, so the call errs
        // instead of creating an index.
        App.Message invalid = call("index", "{'collection': 'messages', 'fullText': [],"
                + " 'value': [{'name': 'bad', 'expressions': 'text) ; DROP TABLE x'}]}");
        assertFalse(invalid.ok);
    }

    @Test
    public void documentGetsThenPutsThenPurges() throws Exception {
        // get runs before put, so a is still null here. delete reports only b, which the put had
        // just created, and skips missing because it never existed.
        JSONObject first = document("{'collection': 'messages', 'get': ['a'], 'put': {'a': {'n': 1, 'o': {'p': [1, 'x']}}, 'b': {'n': 2}},"
                + " 'delete': ['b', 'missing']}");
        assertEquals("{\"get\":{\"a\":null},\"delete\":[\"b\"]}", first.toString());

        // get again runs before put, so a still shows the first call's n of 1 with its nested
        // object and array intact; b is null because the first call deleted it.
        JSONObject second = document("{'collection': 'messages', 'get': ['a', 'b'], 'put': {'a': {'n': 3, 'z': null}}, 'delete': []}");
        assertEquals(1, second.getJSONObject("get").getJSONObject("a").getInt("n"));
        assertEquals("[1,\"x\"]", second.getJSONObject("get").getJSONObject("a").getJSONObject("o").getJSONArray("p").toString());
        assertTrue(second.getJSONObject("get").isNull("b"));

        // A save replaces the whole body.
        JSONObject third = document("{'collection': 'messages', 'get': ['a'], 'put': {}, 'delete': []}");
        // Only n and z remain; o from the first body is gone. z was stored as JSON null and comes
        // back with its key kept, so the length is 2.
        JSONObject replaced = third.getJSONObject("get").getJSONObject("a");
        assertEquals(2, replaced.length());
        assertEquals(3, replaced.getInt("n"));
        assertTrue(replaced.isNull("z"));
    }

    @Test
    public void documentWithAMissingKeyErrsAndWritesNothing() throws Exception {
        // Without a delete key the call errs with org.json's missing-key message. The next get
        // finds a still null, so the put in this call did not run.
        App.Message answer = call("document", "{'collection': 'messages', 'get': [], 'put': {'a': {'n': 1}}}");
        assertFalse(answer.ok);
        assertEquals("No value for delete", answer.payload);

        JSONObject after = document("{'collection': 'messages', 'get': ['a'], 'put': {}, 'delete': []}");
        assertTrue(after.getJSONObject("get").isNull("a"));
    }

    @Test
    public void queryReturnsTheMatchingRowsWithTheParametersBound() throws Exception {
        putMessages();
        // Trace: date >= 2 leaves m2 and m3. m3 passes through the name Bo and m2 through its noon
        // text. DESC order gives m3 then m2, with META().id returned as id and m.from.name as
        // sender.
        JSONArray rows = query("SELECT META().id, m.from.name AS sender, text FROM _default.messages AS m"
                + " WHERE date >= $since AND (from.name = $name OR text LIKE '%noon%') ORDER BY date DESC LIMIT 5",
                "{'since': 2, 'name': 'Bo'}");
        assertEquals("[{\"id\":\"m3\",\"sender\":\"Bo\",\"text\":\"hello again\"},"
                + "{\"id\":\"m2\",\"sender\":\"Ann\",\"text\":\"See you at noon\"}]", rows.toString());

        // NOT date = 2 leaves m1 and m3; ordered by date and skipping one row leaves only m3.
        JSONArray paged = query("SELECT META().id FROM messages WHERE NOT date = 2 ORDER BY date LIMIT 1 OFFSET 1", "{}");
        assertEquals("[{\"id\":\"m3\"}]", paged.toString());
    }

    @Test
    public void queryMatchesEveryWordOfAFullTextIndexAndSelectsWholeDocuments() throws Exception {
        putMessages();
        // The full-text index is named words, and MATCH refers to it by that name rather than by
        // the field.
        call("index", "{'collection': 'messages', 'fullText': [{'name': 'words', 'expressions': 'text', 'language': 'en'}], 'value': []}");

        // Matching ignores case and the extra space, and every word must appear in the text. Only
        // m1 has both hello and Ann, because m2's Ann is in from.name, not in text. SELECT * nests
        // each document under the collection name.
        JSONArray rows = query("SELECT * FROM messages WHERE MATCH(words, $q) ORDER BY date", "{'q': 'HELLO  ann'}");
        assertEquals(1, rows.length());
        assertEquals("Hello there, Ann", rows.getJSONObject(0).getJSONObject("messages").getString("text"));

        JSONArray both = query("SELECT tags FROM messages WHERE MATCH(words, 'hello') ORDER BY date", "{}");
        // m1 and m3 both contain hello. m1 has no tags, which comes back as null, while m3 keeps
        // its null item inside the array.
        assertEquals("[{\"tags\":null},{\"tags\":[\"a\",null]}]", both.toString());
    }

    @Test
    public void queryOutsideTheSubsetGoesToTheErrorCallback() throws Exception {
        // In order: grouping, a statement other than SELECT, a MATCH on an index that was never
        // created, and a second statement after a semicolon.
        String[] refused = {
            "SELECT text FROM messages GROUP BY text",
            "DELETE FROM messages",
            "SELECT text FROM messages WHERE MATCH(nothing, 'x')",
            "SELECT text FROM messages WHERE text = 'a' ; DROP TABLE messages",
        };
        for (String text : refused) {
            App.Message answer = call("query", new JSONObject().put("collection", "messages").put("query", text)
                    .put("parameters", new JSONObject()).toString());
            assertFalse(text, answer.ok);
            // Every refusal's message begins with Invalid query, whatever the reason.
            assertTrue(answer.payload, answer.payload.startsWith("Invalid query"));
        }
    }
}
