package com.dralatro.famousteachervideo;

import com.dralatro.common.Encryption;
import com.dralatro.famousteachervideo.play.UrlFetcher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A video url service whose answer the test sets: /msvideos/time gives the clock, every url request gets
 * errorCode and videoUrl, encrypted with the request's time as the real service does. Keeps the queries.
 */
class FakeVideoService implements HttpHandler {
    volatile int errorCode;
    volatile String videoUrl;
    /** When set, the plain text of every url answer instead of the JSON. */
    volatile String text;
    final List<String> queries = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    FakeVideoService() throws IOException {
        // Port 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        // Every url fetch in the process now goes to this server, because BASE_URL is static.
        UrlFetcher.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/msvideos";
    }

    FakeVideoService answer(int code, String url) {
        errorCode = code;
        videoUrl = url;
        return this;
    }

    void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        // A request without a query is stored ending in "?null", since concatenation turns a null
        // into "null".
        queries.add(ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getQuery());
        String path = ex.getRequestURI().getPath();
        byte[] body;
        if (path.endsWith("/time")) {
            // The clock is given in seconds.
            body = ("{\"time\":\"" + System.currentTimeMillis() / 1000 + "\"}").getBytes(StandardCharsets.UTF_8);
        } else {
            // The last path segment is the time the request carries. It is the key used to encrypt
            // the answer, as in "/123" gives "123".
            String time = path.substring(path.lastIndexOf('/') + 1);
            // A null videoUrl is sent as a JSON null rather than the string "null".
            byte[] plain = (text != null ? text : "{\"videoUrl\":" + (videoUrl == null ? "null" : "\"" + videoUrl + "\"")
                    + ",\"errorCode\":" + errorCode + "}").getBytes(StandardCharsets.UTF_8);
            byte[] enc = new byte[plain.length];
            Encryption.desEncryption(enc, plain, time);
            // The encrypted bytes are sent as URL-safe Base64.
            body = Base64.getUrlEncoder().encode(enc);
        }
        // The exact body length is sent, so the response has a fixed length.
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
