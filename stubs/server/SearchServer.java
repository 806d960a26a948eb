package server;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the online search server (not reachable here): answers GET search/1.php
 * (package, type, q, p) with {count, data[]} from the shipped word data (res/raw/words.sql),
 * loaded into its own in-memory database. Type 1 finds words that start with q, type 2 words
 * whose examples hold q; p is the page, PAGE_SIZE rows each. Started by the tests and the start
 * command on this machine, at the address of the search_server_url setting.
 */
public class SearchServer {
    public static final int PAGE_SIZE = 10;
    private final HttpServer http;
    private final SQLiteDatabase words = SQLiteDatabase.create(null);

    public SearchServer(Context context, int port) throws IOException {
        try (InputStream in = context.getResources().openRawResource(
                context.getResources().getIdentifier("words", "raw", context.getPackageName()))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            for (String statement : out.toString(StandardCharsets.UTF_8.name()).split(";\n")) {
                if (!statement.trim().isEmpty()) words.execSQL(statement);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/search/1.php", this::search);
        http.start();
    }

    public void stop() {
        http.stop(0);
        words.close();
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = parameters(exchange.getRequestURI());
        String q = query.getOrDefault("q", "");
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("p", "1")));
        String where = "2".equals(query.get("type")) ? "json_extract(i.content_data, '$.example') LIKE ?" : "i.key LIKE ?";
        String pattern = "2".equals(query.get("type")) ? "%" + q + "%" : q + "%";
        String from = " FROM items i JOIN categories_items ci ON ci.item_id = i.id JOIN categories c ON c.id = ci.category_id WHERE " + where;
        byte[] body;
        try {
            JSONObject result = new JSONObject();
            try (Cursor count = words.rawQuery("SELECT COUNT(*)" + from, new String[]{pattern})) {
                count.moveToFirst();
                result.put("count", count.getInt(0));
            }
            JSONArray data = new JSONArray();
            try (Cursor rows = words.rawQuery("SELECT i.id, c.title, i.item_type, i.key, i.content_data" + from
                    + " ORDER BY i.key LIMIT ? OFFSET ?", new String[]{pattern, String.valueOf(PAGE_SIZE), String.valueOf((page - 1) * PAGE_SIZE)})) {
                while (rows.moveToNext()) {
                    JSONObject content = new JSONObject(rows.getString(4));
                    data.put(new JSONObject().put("item_id", rows.getInt(0)).put("category", rows.getString(1))
                            .put("item_type", rows.getInt(2)).put("word", rows.getString(3))
                            .put("textview_mean", content.optString("concise").split("\n")[0])
                            .put("example", content.optString("example").split("\n")[0]));
                }
            }
            body = result.put("data", data).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parameters(URI uri) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        if (uri.getRawQuery() == null) return parameters;
        for (String pair : uri.getRawQuery().split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) parameters.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
        }
        return parameters;
    }
}
