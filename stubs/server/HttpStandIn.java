// Stand-in for the app's HTTP servers (update files, log upload), which can't be had: serves on
// 127.0.0.1 the files of a data folder (GET) and stores what is uploaded (POST/PUT, appended to the
// file at the request path). Run: java stubs/server/HttpStandIn.java [port] [dataDir]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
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
import java.nio.file.StandardOpenOption;

public final class HttpStandIn {
    private HttpStandIn() {}

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        HttpServer server = start(port, dir);
        System.out.println("HTTP stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + dir.toAbsolutePath());
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one); stop it with server.stop(0). */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        Path root = dataDir.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex, root);
            } catch (IOException e) {
                reply(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex, Path root) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
        Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(root)) {
            reply(ex, 403, "outside the data folder".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        String method = ex.getRequestMethod();
        if (method.equals("POST") || method.equals("PUT")) {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            Files.createDirectories(file.getParent());
            Files.write(file, body, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            reply(ex, 200, ("stored " + body.length + " bytes in " + root.relativize(file)).getBytes(StandardCharsets.UTF_8), "text/plain");
        } else if (method.equals("GET") || method.equals("HEAD")) {
            if (Files.isRegularFile(file)) {
                reply(ex, 200, Files.readAllBytes(file), contentType(file.toString()));
            } else {
                reply(ex, 404, ("no file " + path).getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        } else {
            reply(ex, 405, ("method " + method + " not served").getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".ver") || name.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    private static void reply(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(body);
        }
    }
}
