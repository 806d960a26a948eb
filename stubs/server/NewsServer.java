package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the news server of the briefing (not reachable here): answers
 * GET /collections/<name>?limit=n with {collection, articles[]}, the first n articles (all of them
 * without a limit) that the collections file it is given holds for that collection
 * ({"<name>": [article, ...]}, read at each request; stubs/server/briefing-news.json), and 404 for a
 * collection the file lacks. Started by the tests and the start command on this machine, at the
 * address of the briefing_news_url setting.
 */
public class NewsServer {
    private final HttpServer http;
    private final File collections;

    public NewsServer(File collections, int port) throws IOException {
        this.collections = collections;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/collections/", this::collection);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void collection(HttpExchange exchange) throws IOException {
        String name = URLDecoder.decode(exchange.getRequestURI().getPath().substring("/collections/".length()),
                StandardCharsets.UTF_8.name());
        String query = exchange.getRequestURI().getQuery();
        int limit = query != null && query.startsWith("limit=") ? Integer.parseInt(query.substring(6)) : Integer.MAX_VALUE;
        int status = 404;
        String body = "{\"error\":\"no collection " + name + "\"}";
        try {
            JSONArray all = new JSONObject(new String(Files.readAllBytes(collections.toPath()), StandardCharsets.UTF_8))
                    .optJSONArray(name);
            if (all != null) {
                JSONArray articles = new JSONArray();
                for (int i = 0; i < all.length() && i < limit; i++) articles.put(all.get(i));
                body = new JSONObject().put("collection", name).put("articles", articles).toString();
                status = 200;
            }
        } catch (JSONException e) {
            status = 500;
            body = "{\"error\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
