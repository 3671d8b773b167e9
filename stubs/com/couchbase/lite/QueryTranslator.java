// Part of the Couchbase Lite stand-in (see CouchbaseLite.java in this folder): translates the
// SQL++ subset that this app uses into SQLite. Every value, literal or parameter, is bound; only
// checked property paths and the collection's name go into the SQL text.
//   SELECT *, META().id or expressions [AS name]   FROM [scope.]collection [[AS] alias]
//   WHERE comparisons, LIKE, NOT LIKE, AND, OR, NOT, $parameters, MATCH(index, 'words')
//   ORDER BY expression [ASC|DESC], ...   LIMIT n   OFFSET n
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class QueryTranslator {
    private static final Pattern TOKEN = Pattern.compile("\\s*(?:('(?:[^']|'')*'|\"(?:[^\"]|\"\")*\")"
            + "|(\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?)|\\$(\\w+)|`([^`]*)`|([A-Za-z_]\\w*)"
            + "|(<=|>=|<>|!=|==|[=<>(),.*;-]))");
    private static final String KINDS = "snpqwy";  // string, number, parameter, quoted, word, symbol
    private static final Pattern PATH = Pattern.compile("\\w+(\\.\\w+)*");
    private static final List<String> COMPARISONS = Arrays.asList("=", "==", "!=", "<>", "<", "<=", ">", ">=");

    /** The result's names and the bound values, in the order of the SQL's columns and markers. */
    final List<String> names = new ArrayList<>();
    final List<String> arguments = new ArrayList<>();

    private final Database database;
    private final String text;
    private final Parameters parameters;
    private final List<Character> kinds = new ArrayList<>();
    private final List<String> tokens = new ArrayList<>();
    private int pos;
    private String collection;
    private String alias;
    private int primaries;
    private String lastName;

    QueryTranslator(Database database, String text, Parameters parameters) {
        this.database = database;
        this.text = text;
        this.parameters = parameters;
    }

    /** A property path as SQLite reads it from the document body. */
    static String property(String path) throws CouchbaseLiteException {
        if (!PATH.matcher(path).matches()) {
            throw invalid("not a property path: '" + path + "'");
        }
        return "json_extract(body, '$." + path + "')";
    }

    String translate() throws CouchbaseLiteException {
        tokenize();
        expectWord("SELECT");
        int select = pos;
        pos = fromClause();
        expectWord("FROM");
        source();
        int afterSource = pos;

        pos = select;
        List<String> columns = new ArrayList<>();
        do {
            columns.add(selectItem(columns.size() + 1));
        } while (acceptSymbol(","));
        if (!isWord("FROM")) {
            throw unexpected();
        }

        pos = afterSource;
        StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", columns))
                .append(" FROM ").append(Database.quote(collection));
        if (acceptWord("WHERE")) {
            sql.append(" WHERE ").append(expression());
        }
        if (acceptWord("ORDER")) {
            expectWord("BY");
            String separator = " ORDER BY ";
            do {
                sql.append(separator).append(expression());
                if (acceptWord("DESC")) {
                    sql.append(" DESC");
                } else {
                    acceptWord("ASC");
                }
                separator = ", ";
            } while (acceptSymbol(","));
        }
        String limit = acceptWord("LIMIT") ? expression() : null;
        String offset = acceptWord("OFFSET") ? expression() : null;
        if (limit != null || offset != null) {
            sql.append(" LIMIT ").append(limit == null ? "-1" : limit);
            if (offset != null) {
                sql.append(" OFFSET ").append(offset);
            }
        }
        acceptSymbol(";");
        if (pos < tokens.size()) {
            throw unexpected();
        }
        return sql.toString();
    }

    private void tokenize() throws CouchbaseLiteException {
        Matcher matcher = TOKEN.matcher(text);
        int at = 0;
        while (!text.substring(at).trim().isEmpty()) {
            matcher.region(at, text.length());
            if (!matcher.lookingAt()) {
                throw invalid("unexpected character at " + text.substring(at).trim());
            }
            for (int group = 1; group <= KINDS.length(); group++) {
                if (matcher.group(group) != null) {
                    kinds.add(KINDS.charAt(group - 1));
                    tokens.add(matcher.group(group));
                }
            }
            at = matcher.end();
        }
    }

    /** Where FROM stands outside parentheses and paths; the select list is read once the source is known. */
    private int fromClause() throws CouchbaseLiteException {
        int depth = 0;
        for (int i = pos; i < tokens.size(); i++) {
            if (kind(i) == 'y' && tokens.get(i).equals("(")) {
                depth++;
            } else if (kind(i) == 'y' && tokens.get(i).equals(")")) {
                depth--;
            } else if (depth == 0 && kind(i) == 'w' && tokens.get(i).equalsIgnoreCase("FROM")
                    && !isSymbol(i - 1, ".") && !isSymbol(i + 1, ".")) {
                return i;
            }
        }
        throw invalid("no FROM clause");
    }

    private void source() throws CouchbaseLiteException {
        collection = identifier();
        if (acceptSymbol(".")) {
            collection = identifier();
        }
        if (acceptWord("AS") || (pos < tokens.size() && (kind(pos) == 'q' || (kind(pos) == 'w'
                && !Arrays.asList("WHERE", "ORDER", "LIMIT", "OFFSET").contains(upper(pos)))))) {
            alias = identifier();
        }
    }

    private String selectItem(int number) throws CouchbaseLiteException {
        if (acceptSymbol("*")) {
            names.add(alias != null ? alias : collection);
            return "body";
        }
        primaries = 0;
        lastName = null;
        String sql = expression();
        if (acceptWord("AS")) {
            names.add(identifier());
        } else {
            names.add(primaries == 1 && lastName != null ? lastName : "$" + number);
        }
        return "json_quote(" + sql + ")";
    }

    private String expression() throws CouchbaseLiteException {
        String sql = conjunction();
        while (acceptWord("OR")) {
            sql = "(" + sql + " OR " + conjunction() + ")";
        }
        return sql;
    }

    private String conjunction() throws CouchbaseLiteException {
        String sql = negation();
        while (acceptWord("AND")) {
            sql = "(" + sql + " AND " + negation() + ")";
        }
        return sql;
    }

    private String negation() throws CouchbaseLiteException {
        return acceptWord("NOT") ? "(NOT " + negation() + ")" : comparison();
    }

    private String comparison() throws CouchbaseLiteException {
        String left = primary();
        if (pos < tokens.size() && kind(pos) == 'y' && COMPARISONS.contains(tokens.get(pos))) {
            String operator = tokens.get(pos++);
            operator = operator.equals("==") ? "=" : operator.equals("!=") ? "<>" : operator;
            return "(" + left + " " + operator + " " + primary() + ")";
        }
        if (acceptWord("LIKE")) {
            return "(" + left + " LIKE " + primary() + ")";
        }
        if (isWord("NOT") && pos + 1 < tokens.size() && kind(pos + 1) == 'w' && upper(pos + 1).equals("LIKE")) {
            pos += 2;
            return "(" + left + " NOT LIKE " + primary() + ")";
        }
        return left;
    }

    private String primary() throws CouchbaseLiteException {
        primaries++;
        if (pos >= tokens.size()) {
            throw invalid("unexpected end");
        }
        char kind = kind(pos);
        String token = tokens.get(pos++);
        if (kind == 's') {
            arguments.add(unquote(token));
            return "?";
        } else if (kind == 'n') {
            return bind(token);
        } else if (kind == 'p') {
            return parameter(token);
        } else if (kind == 'y' && token.equals("-") && pos < tokens.size() && kind(pos) == 'n') {
            return bind("-" + tokens.get(pos++));
        } else if (kind == 'y' && token.equals("(")) {
            String sql = expression();
            expectSymbol(")");
            return "(" + sql + ")";
        } else if (kind == 'w') {
            switch (token.toUpperCase(Locale.ROOT)) {
                case "TRUE":
                case "FALSE":
                    return bind(token.toLowerCase(Locale.ROOT));
                case "NULL":
                case "MISSING":
                    // MISSING and NULL both become SQL NULL here, and json_extract also gives NULL
                    // for an absent property. So this stub can't tell a missing property from a
                    // null one, unlike Couchbase Lite's SQL++, where the two differ.
                    return "NULL";
                case "META":
                    return meta();
                case "MATCH":
                    return match();
                default:
                    break;
            }
        }
        if (kind == 'w' || kind == 'q') {
            return path(token);
        }
        pos--;
        throw unexpected();
    }

    /** META() or META(alias), then .id: the document's id. */
    private String meta() throws CouchbaseLiteException {
        expectSymbol("(");
        if (!acceptSymbol(")")) {
            identifier();
            expectSymbol(")");
        }
        expectSymbol(".");
        if (!identifier().equalsIgnoreCase("id")) {
            // Couchbase Lite's META() also has other properties, such as sequence and expiration,
            // but this stub rejects every one except id.
            throw invalid("only META().id is supported");
        }
        lastName = "id";
        return "id";
    }

    /** MATCH(index, 'words') holds where the index's property contains every word. */
    private String match() throws CouchbaseLiteException {
        expectSymbol("(");
        String index = identifier();
        if (acceptSymbol(".")) {
            index = identifier();
        }
        expectSymbol(",");
        String words;
        if (pos < tokens.size() && kind(pos) == 's') {
            words = unquote(tokens.get(pos++));
        } else if (pos < tokens.size() && kind(pos) == 'p') {
            Object value = parameters.values.get(tokens.get(pos++));
            words = value == null ? "" : String.valueOf(value);
        } else {
            throw unexpected();
        }
        expectSymbol(")");
        String path = Collection.fullTextProperty(database, collection, index);
        if (path == null) {
            throw invalid("no full-text index '" + index + "' on " + collection);
        }
        // Each word only has to be a case-insensitive substring of the indexed property, and the
        // index's language is never read. Couchbase Lite's full-text search instead matches whole
        // tokenized, stemmed words, so here 'cat' also matches 'concatenate'. Search operators
        // such as OR or a trailing * are looked for as literal text.
        StringBuilder sql = new StringBuilder("(1");
        for (String word : words.trim().split("\\s+")) {
            if (!word.isEmpty()) {
                arguments.add(word.toLowerCase(Locale.ROOT));
                sql.append(" AND instr(lower(").append(property(path)).append("), ?) > 0");
            }
        }
        return sql.append(")").toString();
    }

    /** A property path; a leading alias or collection name is dropped. */
    private String path(String first) throws CouchbaseLiteException {
        List<String> segments = new ArrayList<>();
        segments.add(first);
        while (acceptSymbol(".")) {
            segments.add(identifier());
        }
        if (segments.size() > 1 && segments.get(0).equals(alias != null ? alias : collection)) {
            segments.remove(0);
        }
        lastName = segments.get(segments.size() - 1);
        return property(String.join(".", segments));
    }

    /** A parameter's value; an unset one is null. Strings are bound as they are, others as JSON. */
    private String parameter(String name) {
        Object value = parameters.values.get(name);
        if (value == null || value == org.json.JSONObject.NULL) {
            return "NULL";
        } else if (value instanceof String) {
            arguments.add((String) value);
            return "?";
        }
        return bind(Json.toText(value));
    }

    /** SQLite binds text: json_extract turns the JSON text back into a number, boolean or object. */
    private String bind(String json) {
        arguments.add(json);
        return "json_extract(?, '$')";
    }

    private String identifier() throws CouchbaseLiteException {
        if (pos < tokens.size() && (kind(pos) == 'w' || kind(pos) == 'q')) {
            return tokens.get(pos++);
        }
        throw unexpected();
    }

    private char kind(int index) {
        return kinds.get(index);
    }

    private boolean isSymbol(int index, String symbol) {
        return index >= 0 && index < tokens.size() && kind(index) == 'y' && tokens.get(index).equals(symbol);
    }

    private String upper(int index) {
        return tokens.get(index).toUpperCase(Locale.ROOT);
    }

    private boolean isWord(String word) {
        return pos < tokens.size() && kind(pos) == 'w' && upper(pos).equals(word);
    }

    private boolean acceptWord(String word) {
        if (isWord(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expectWord(String word) throws CouchbaseLiteException {
        if (!acceptWord(word)) {
            throw unexpected();
        }
    }

    private boolean acceptSymbol(String symbol) {
        if (isSymbol(pos, symbol)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expectSymbol(String symbol) throws CouchbaseLiteException {
        if (!acceptSymbol(symbol)) {
            throw unexpected();
        }
    }

    private static String unquote(String literal) {
        String quote = literal.substring(0, 1);
        return literal.substring(1, literal.length() - 1).replace(quote + quote, quote);
    }

    private CouchbaseLiteException unexpected() {
        return invalid(pos < tokens.size() ? "unexpected '" + tokens.get(pos) + "'" : "unexpected end");
    }

    private static CouchbaseLiteException invalid(String detail) {
        return new CouchbaseLiteException("Invalid query: " + detail, CBLError.Code.INVALID_QUERY);
    }
}
