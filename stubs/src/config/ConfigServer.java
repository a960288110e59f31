/*
 * Any method on that path gets status 200 and the value in UTF-8; port 0 picks a free port.
 */
package config;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the game's ad config server: answers GET /api/config/getAndroidAdConfig with the
 * value it is started with. The app keeps its URL; -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
 * points it here. Run: java stubs/src/config/ConfigServer.java PORT VALUE
 */
public class ConfigServer {
    public static HttpServer start(int port, String value) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/config/getAndroidAdConfig", exchange -> {
            byte[] body = value.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("config server on 127.0.0.1:" + args[0] + " answers " + args[1]);
    }
}
