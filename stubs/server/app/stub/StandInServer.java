package app.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stands in for the app's remote hosts: the config host that BaseActivity.baseUrl names
 * (update.json and the splash ad image) and the version-check API that UpdateChecker.infoUrl
 * names (POST api/android_app.php). Listens on 127.0.0.1 only and answers from the files in
 * stubs/server/data, read relative to the project directory (the working directory).
 */
public class StandInServer {
    /**
     * Placeholder in update.json replaced by this server's base URL when served.
     */
    public static final String BASE_PLACEHOLDER = "{{base}}";

    public final Path dataDir = Paths.get(System.getProperty("user.dir"), "stubs", "server", "data");
    public final HttpServer server;
    public final Map<String, Integer> counts = new HashMap<>();

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server on the port; 0 takes any free port.
     */
    public static StandInServer start(int port) throws IOException {
        StandInServer stub = new StandInServer(port);
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Number of requests received for the path, e.g. "/update.json".
     */
    public synchronized int requests(String path) {
        Integer n = counts.get(path);
        return n == null ? 0 : n;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            counts.put(path, requests(path) + 1);
        }
        String method = exchange.getRequestMethod();
        try {
            if (method.equals("GET") && path.equals("/update.json")) {
                String json = new String(Files.readAllBytes(dataDir.resolve("update.json")), StandardCharsets.UTF_8);
                send(exchange, 200, "application/json; charset=utf-8", json.replace(BASE_PLACEHOLDER, baseUrl()).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.equals("/ad.png")) {
                send(exchange, 200, "image/png", Files.readAllBytes(dataDir.resolve("ad.png")));
            } else if (method.equals("POST") && path.equals("/api/android_app.php")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(exchange, 200, "application/json; charset=utf-8", versionAnswer(formValue(body, "version")).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", ("no " + method + " " + path).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * UpdateChecker's answer: status "N" with the newest version of version.properties when it
     * is newer than the posted one, status "Y" otherwise.
     */
    public String versionAnswer(String postedVersion) throws IOException {
        Properties newest = new Properties();
        try (InputStream in = new FileInputStream(dataDir.resolve("version.properties").toFile())) {
            newest.load(in);
        }
        String version = newest.getProperty("version");
        if (compareVersions(version, postedVersion) <= 0) {
            return "{\"status\":\"Y\"}";
        }
        return "{\"status\":\"N\",\"NewVersionCode\":" + newest.getProperty("version_code")
                + ",\"NewVersion\":\"" + version + "\",\"url\":\"" + newest.getProperty("url") + "\"}";
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" is above "1.9"); a missing or
     * non-numeric part counts as 0.
     */
    public static int compareVersions(String a, String b) {
        String[] left = a == null ? new String[0] : a.split("\\.");
        String[] right = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = Integer.compare(number(left, i), number(right, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    public static int number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * Value of one field of a URL-encoded form body, or null when absent.
     */
    public static String formValue(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Starts on the port given as the first argument (default 8787) and blocks.
     */
    public static void main(String[] args) throws Exception {
        StandInServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println(stub.baseUrl());
        Thread.currentThread().join();
    }
}
