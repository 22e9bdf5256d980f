// Stand-in for the app's own web servers (terms-of-use pages, notice list, and the endpoints other parts add):
// a JDK HttpServer on 127.0.0.1 that serves the files of a data folder (stubs/server-data) and answers added paths.
package jp.go.cydetia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalServer {
    /** Data folder. */
    public static final File DATA_DIR = new File("stubs/server-data");

    /** "METHOD /path?query" of every request received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** Form fields of every experiment registration accepted by /experiment/registration, in order. */
    public final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** Form fields of every privacy-policy result posted to /policy/result, in order. */
    public final List<Map<String, String>> policyResults = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final HttpServer server;
    private final File dataDir;

    private LocalServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        on("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange);
            }
        });
        on("/experiment/registration", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                registerExperiment(exchange);
            }
        });
        on("/policy/result", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                policyResults.add(params(readBody(exchange)));
                reply(exchange, 200, "{\"result\":\"success\"}");
            }
        });
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1 serving DATA_DIR. */
    public static LocalServer start() throws IOException {
        return start(DATA_DIR);
    }

    public static LocalServer start(File dataDir) throws IOException {
        return new LocalServer(dataDir);
    }

    /** "http://127.0.0.1:port", the value for the app's server URL setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers requests under path (longest matching prefix wins) with handler instead of a file. */
    public LocalServer on(String path, final HttpHandler handler) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                try {
                    handler.handle(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(dataDir, path.endsWith("/") ? path + "index.html" : path).getCanonicalFile();
        if (!file.getPath().startsWith(dataDir.getCanonicalPath() + File.separator) || !file.isFile()) {
            reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream";
        reply(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    /**
     * Experiment registration (POST form: experimentId, additionalInfo, the user's identity): an id listed in
     * experiment/ids.txt of the data folder is kept and answered {"result":"success"}, any other {"result":"invalid"}.
     */
    private void registerExperiment(HttpExchange exchange) throws IOException {
        Map<String, String> form = params(readBody(exchange));
        File ids = new File(dataDir, "experiment/ids.txt");
        boolean valid = ids.isFile() && Files.readAllLines(ids.toPath(), StandardCharsets.UTF_8).contains(form.get("experimentId"));
        if (valid) {
            registrations.add(form);
        }
        reply(exchange, 200, "{\"result\":\"" + (valid ? "success" : "invalid") + "\"}");
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void reply(HttpExchange exchange, int status, String json) throws IOException {
        reply(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Parameters of a query string or form body ("a=1&b=x"), URL-decoded. */
    public static Map<String, String> params(String encoded) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    public static void main(String[] args) throws IOException {
        LocalServer server = start(args.length > 0 ? new File(args[0]) : DATA_DIR);
        System.out.println(server.baseUrl());
    }
}
