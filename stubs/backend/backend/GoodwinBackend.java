// Stand-in for the Goodwin backend (outside code that can't be had): a small HTTP server on the JDK's own
// HttpServer that serves what GoodwinAPI declares from a data folder.
//   GET  /feeds, /menu, /recognition_targets/{uuid}  -> DATA/feeds.json, DATA/menu.json, DATA/recognition_targets/{uuid}.json
//   GET  /files/{name}                                -> DATA/files/{name} (bundles, images, pages)
//   POST /device_tokens, /analytics/event             -> kept; GET on the same path gives them back as a JSON array
//   POST /files/upload                                -> the base64 "file" is stored; the answer's "url" fetches it
// "{{base}}" in a data file stands for this server's own address. Anything else is 404.
// Run: java stubs/backend/backend/GoodwinBackend.java PORT DATA_DIR
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoodwinBackend {
    private static final Pattern FILE_FIELD = Pattern.compile("\"file\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern ESCAPE = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)");

    private final Path dataDir;
    private final HttpServer server;
    private final Map<String, List<String>> posted = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    public GoodwinBackend(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.contains("..")) {
                send(exchange, 404, null);
            } else if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (path.equals("/files/upload")) {
                    String name = "/files/uploads/" + (uploads.size() + 1);
                    uploads.put(name, upload(body));
                    send(exchange, 200, ("{\"url\":\"" + base + name + "\"}").getBytes(StandardCharsets.UTF_8));
                } else {
                    posted.computeIfAbsent(path, key -> new ArrayList<>()).add(body);
                    send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
                }
            } else if (uploads.containsKey(path)) {
                send(exchange, 200, uploads.get(path));
            } else if (posted.containsKey(path)) {
                send(exchange, 200, ("[" + String.join(",", posted.get(path)) + "]").getBytes(StandardCharsets.UTF_8));
            } else {
                Path json = dataDir.resolve(path.substring(1) + ".json");
                Path file = dataDir.resolve(path.substring(1));
                if (Files.isRegularFile(json)) {
                    send(exchange, 200, Files.readString(json).replace("{{base}}", base).getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/files/") && Files.isRegularFile(file)) {
                    send(exchange, 200, Files.readAllBytes(file));
                } else {
                    send(exchange, 404, null);
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 400, null);
        }
    }

    // The base64 "file" of a posted FileUpload, its JSON string escapes undone
    private static byte[] upload(String body) {
        Matcher field = FILE_FIELD.matcher(body);
        if (!field.find()) {
            throw new IllegalArgumentException("no file");
        }
        Matcher escape = ESCAPE.matcher(field.group(1));
        StringBuilder encoded = new StringBuilder();
        while (escape.find()) {
            String code = escape.group(1);
            char c = code.length() == 5 ? (char) Integer.parseInt(code.substring(1), 16) : code.charAt(0);
            escape.appendReplacement(encoded, Matcher.quoteReplacement(String.valueOf(c == 'n' && code.length() == 1 ? '\n' : c)));
        }
        escape.appendTail(encoded);
        return Base64.getMimeDecoder().decode(encoded.toString());
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        new GoodwinBackend(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Goodwin backend stand-in on http://127.0.0.1:" + args[0]);
    }
}
