/*
 * Stand-in for the app's servers (home config, shop, makeup, events, channels, contest, feedback, push
 * registration and country, ad config and switches, app wall, update): one small HTTP server on this
 * machine, at the base URL of com.cydelor.common.network.NetworkConfig (system property stycam.server.url,
 * default http://127.0.0.1:8765/). The start harness and the tests that need it start it.
 *
 * GET  PATH?a=1&b=2  answers the first of data/PATH/a=1.json, data/PATH/b=2.json, data/PATH.json, data/PATH
 *                    (lists and downloads ship as files under stubs/server/data);
 * POST PATH          keeps what is posted (see posted(PATH)), reads a form-encoded body as fields, and answers
 *                    data/PATH.json, else a plain success;
 * a route added with route(PATH, handler) answers PATH instead.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    /** Answers one request: returns the body to send, or null for 404. */
    public interface Route {
        String answer(String method, Map<String, String> query, byte[] body) throws IOException;
    }

    public static final String DATA_DIR = System.getProperty("stub.data", "stubs/server/data");

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, List<byte[]>> posted = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private StubServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server at the app's base URL (NetworkConfig's setting). */
    public static StubServer start() throws IOException {
        URI base = URI.create(System.getProperty("stycam.server.url", "http://127.0.0.1:8765/"));
        HttpServer http = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        StubServer stub = new StubServer(http);
        http.createContext("/", stub::handle);
        http.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public StubServer route(String path, Route route) {
        routes.put(path, route);
        return this;
    }

    /** The bodies posted to PATH, oldest first. */
    public List<byte[]> posted(String path) {
        List<byte[]> list = posted.get(path);
        return list == null ? Collections.<byte[]>emptyList() : list;
    }

    /** Every request so far, as "METHOD PATH?QUERY". */
    public List<String> requests() {
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            URI uri = exchange.getRequestURI();
            String path = uri.getPath().replaceAll("^/+|/+$", "");
            requests.add(method + " " + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            Map<String, String> query = parseQuery(uri.getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            if ("POST".equals(method)) {
                posted.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<byte[]>())).add(body);
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    query.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
                }
            }
            Route route = routes.get(path);
            if (route != null) {
                String answer = route.answer(method, query, body);
                send(exchange, answer == null ? 404 : 200, answer == null ? new byte[0]
                        : answer.getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            File file = find(path, query);
            if (file != null) {
                send(exchange, 200, Files.readAllBytes(file.toPath()),
                        file.getName().endsWith(".json") ? "application/json"
                        : file.getName().endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
            } else if ("POST".equals(method)) {
                send(exchange, 200, "{\"code\":0,\"message\":\"ok\",\"success\":true}".getBytes(StandardCharsets.UTF_8),
                        "application/json");
            } else {
                send(exchange, 404, new byte[0], "text/plain");
            }
        } finally {
            exchange.close();
        }
    }

    private static File find(String path, Map<String, String> query) {
        for (Map.Entry<String, String> e : query.entrySet()) {
            File f = new File(DATA_DIR, path + "/" + e.getKey() + "=" + e.getValue() + ".json");
            if (f.isFile()) {
                return f;
            }
        }
        File json = new File(DATA_DIR, path + ".json");
        if (json.isFile()) {
            return json;
        }
        File raw = new File(DATA_DIR, path);
        return raw.isFile() ? raw : null;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new java.util.LinkedHashMap<>();
        if (raw == null || raw.isEmpty() || raw.startsWith("{") || raw.startsWith("[")) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
