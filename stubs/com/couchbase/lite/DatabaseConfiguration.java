// Stand-in for Couchbase Lite's database settings (see CouchbaseLite.java in this folder): the
// database file always lies in the app's files folder.
package com.couchbase.lite;

public class DatabaseConfiguration {
}
