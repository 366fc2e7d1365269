/*
 * Stand-in for the partners' host that FWClient's ROOT_URL names (the production storage can't be
 * reached here). It serves the files of a folder (the partner list, each partner's data.json,
 * images and terms.html), keeps the feats posted to <partner>/missions/<id>/feats.json and lists
 * them back on GET there, and answers any other POST, PUT or DELETE with what it received.
 */
package stubs.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request goes through handle, which merges the form-encoded body and query fields (the query
 * wins on a shared name) and tries the feats path first. Otherwise a GET is served from the root
 * folder only for a file whose canonical path lies inside it, and any other method is echoed back.
 * Feats live in one map guarded by the instance lock, which feats() also takes, and json writes
 * every scalar, numbers included, as a quoted string.
 */
public class PartnersHost {
    public static final int PORT = 8765;
    private static final Pattern FEATS = Pattern.compile("/(\\d+)/missions/(\\d+)/feats\\.json");

    private final File root;
    private final HttpServer server;
    /** Feats kept per "partner/mission", in the order they came */
    private final Map<String, List<Map<String, String>>> feats = new LinkedHashMap<>();

    public PartnersHost(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        // The app asks for several images at once: each request gets a thread of its own
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public void start() {
        server.start();
    }

    public synchronized List<Map<String, String>> feats(int partnerId, int missionId) {
        return feats.getOrDefault(partnerId + "/" + missionId, new ArrayList<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        String method = exchange.getRequestMethod();
        Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (exchange.getRequestURI().getRawQuery() != null)
            params.putAll(form(exchange.getRequestURI().getRawQuery()));
        Matcher feat = FEATS.matcher(path);
        if (feat.matches()) {
            List<Map<String, String>> kept;
            synchronized (this) {
                kept = feats.computeIfAbsent(feat.group(1) + "/" + feat.group(2), k -> new ArrayList<>());
                if (method.equals("POST"))
                    kept.add(params);
            }
            send(exchange, method.equals("POST") ? 201 : 200, json(method.equals("POST") ? params : kept), "application/json");
        } else if (method.equals("GET")) {
            File file = new File(root, path);
            if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath()))
                send(exchange, 404, "not found", "text/plain");
            else
                send(exchange, 200, Files.readAllBytes(file.toPath()), Files.probeContentType(file.toPath()));
        } else {
            Map<String, Object> echo = new LinkedHashMap<>();
            echo.put("method", method);
            echo.put("path", path);
            echo.put("params", params);
            send(exchange, 200, json(echo), "application/json");
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) value)
                sb.append(sb.length() > 1 ? "," : "").append(json(item));
            return sb.append(']').toString();
        }
        return '"' + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void send(HttpExchange exchange, int status, String body, String type) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
