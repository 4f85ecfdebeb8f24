/*
 * Stand-in for the companion app's update server, on the JDK's HTTP server bound to 127.0.0.1.
 * GET /api/update.json answers the update check for one APK file, its md5 computed from that
 * file; GET /quavavel.apk serves the file, honouring a Range request.
 * Arguments: port apkFile versionName versionCode title msg forcedToUpgrade.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpdateServer {
    /** Each request's path and query, and its Range header if any, in the order received. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public static void main(String[] args) throws Exception {
        System.out.println("update server on port " + start(args).server.getAddress().getPort());
    }

    public static UpdateServer start(String... args) throws Exception {
        return new UpdateServer(args);
    }

    private UpdateServer(String[] args) throws Exception {
        byte[] apk = Files.readAllBytes(Paths.get(args[1]));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        JSONObject update = new JSONObject()
                .put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/quavavel.apk")
                .put("md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))))
                .put("versionName", args[2])
                .put("versionCode", Integer.parseInt(args[3]))
                .put("title", args[4])
                .put("msg", args[5])
                .put("forcedToUpgrade", Integer.parseInt(args[6]));
        byte[] answer = new JSONObject().put("code", 0).put("message", "ok").put("quavavel", update)
                .toString().getBytes(StandardCharsets.UTF_8);
        server.createContext("/api/update.json", exchange -> send(exchange, 200, answer, 0));
        server.createContext("/quavavel.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            if (from >= apk.length) {
                send(exchange, 416, new byte[0], 0);
            } else if (range != null) {
                exchange.getResponseHeaders().add("Content-Range",
                        "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
                send(exchange, 206, apk, from);
            } else {
                send(exchange, 200, apk, 0);
            }
        });
        server.start();
    }

    private void send(HttpExchange exchange, int status, byte[] body, int from) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(exchange.getRequestURI() + (range == null ? "" : " " + range));
        exchange.sendResponseHeaders(status, body.length == from ? -1 : body.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body, from, body.length - from);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
