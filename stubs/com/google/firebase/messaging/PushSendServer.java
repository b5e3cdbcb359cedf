// Stand-in for FCM's HTTP send server, run on this machine: it takes the POST, refuses one without its key,
// logs the notification that it would send and answers with a message id.
package com.google.firebase.messaging;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PushSendServer {
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public PushSendServer(String serverKey) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/fcm/send", exchange -> {
            String key = exchange.getRequestHeaders().getFirst("Authorization");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer = "{\"error\":\"MissingAuthorization\"}";
            int code = 401;
            // Only the key is checked and any body is accepted, while the real FCM send endpoint
            // also rejects malformed JSON with 400.
            if (("key=" + serverKey).equals(key)) {
                System.out.println("PushSendServer would send: " + body);
                received.add(body);
                answer = "{\"message_id\":" + System.nanoTime() + "}";
                code = 200;
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/fcm/send";
    }

    public void stop() {
        server.stop(0);
    }
}
