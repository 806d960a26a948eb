package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for the app store's page of the app (not reachable here): answers
 * /store/apps/details?id=<package> with a page whose ".content[itemprop=softwareVersion]" holds the
 * version that the listing file store-listing.properties (beside this class) gives for that package.
 * Started by the tests and the start command on this machine, at the address of the store_page_url
 * setting.
 */
public class StoreServer {
    private final HttpServer http;
    private final Properties listing = new Properties();

    public StoreServer(int port) throws IOException {
        try (InputStream in = StoreServer.class.getResourceAsStream("store-listing.properties")) {
            listing.load(in);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/store/apps/details", this::details);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void details(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String id = query != null && query.startsWith("id=") ? query.substring(3) : "";
        String version = listing.getProperty(id);
        int status = version == null ? 404 : 200;
        byte[] body = (version == null ? "<html><body>Not found</body></html>"
                : "<html><body><div class=\"content\" itemprop=\"softwareVersion\"> " + version + " </div></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
