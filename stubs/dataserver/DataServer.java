// Stand-in for the app's data server (model.Constants): serves the files of a data folder under
// /app/ and stores the events POSTed to /app/api/insert_event.php.
// Run: java stubs/dataserver/DataServer.java PORT DATA_FOLDER
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataServer {

    public static final String EVENT_PATH = "/app/api/insert_event.php";

    private final HttpServer server;
    private final Path dataFolder;
    private final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<>());

    public DataServer(int port, Path dataFolder) throws IOException {
        this.dataFolder = dataFolder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/", this::handle);
        server.start();
    }

    /** The address of the folder that the app's Constants name, e.g. http://127.0.0.1:8080/app/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
    }

    /** The events received so far, oldest first, each with its form fields decoded. */
    public List<Map<String, String>> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && EVENT_PATH.equals(path)) {
            Map<String, String> event = decodeForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            events.add(event);
            System.out.println("event: " + event);
            reply(exchange, 200, event.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = dataFolder.resolve(path.substring("/app/".length())).normalize();
        if ("GET".equals(exchange.getRequestMethod()) && file.startsWith(dataFolder) && Files.isRegularFile(file)) {
            reply(exchange, 200, Files.readAllBytes(file));
        } else {
            reply(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> decodeForm(String body) {
        Map<String, String> fields = new TreeMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        DataServer server = new DataServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Data server at " + server.baseUrl() + " serving " + args[1]);
    }
}
