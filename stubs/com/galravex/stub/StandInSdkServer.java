// Stand-in for the SDK's servers (authentication and log store), on 127.0.0.1; other paths echo what they got.
package com.galravex.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StandInSdkServer {
    private static final String APPRAISAL_DATA = "{\"statistical\":1,\"login\":1,\"pay\":1,\"tripartite\":1,"
            + "\"tracker\":1,\"netSampleRate\":1.0,\"vip_level\":0,\"crash\":1,\"stsToken\":{"
            + "\"accessKeyId\":\"stand-in-id\",\"accessKeySecret\":\"stand-in-secret\",\"securityToken\":\"stand-in-token\","
            + "\"logstore\":\"twltcs-events\",\"project\":\"twltcs\",\"endpoint\":\"log.stand-in.example\","
            + "\"expiration\":\"2099-12-31 00:00:00\"}}";

    /** Each request as "METHOD path body". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final String appKey;
    private HttpServer server;

    public StandInSdkServer(String appKey) {
        this.appKey = appKey;
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(method + " " + path + " " + body);
        String reply;
        if (path.equals("/sdk/appraisal")) {
            reply = signOk(body)
                    ? "{\"code\":200,\"msg\":\"ok\",\"data\":" + APPRAISAL_DATA + "}"
                    : "{\"code\":40001,\"msg\":\"sign error\"}";
        } else if (path.matches("/logstores/[^/]+/track")) {
            System.out.println("stand-in server got events: " + body);
            reply = "{}";
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("method", method);
            data.addProperty("path", path);
            data.addProperty("query", exchange.getRequestURI().getRawQuery());
            data.addProperty("body", body);
            JsonObject echo = new JsonObject();
            echo.addProperty("code", 200);
            echo.addProperty("msg", "ok");
            echo.add("data", data);
            reply = echo.toString();
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The SDK's rule: MD5 hex of the sorted k=v pairs (sign left out) joined with '&', then the app key. */
    private boolean signOk(String body) {
        Map<String, String> params = new TreeMap<>();
        JsonParser.parseString(body).getAsJsonObject().entrySet()
                .forEach(e -> params.put(e.getKey(), e.getValue().getAsString()));
        String sign = params.remove("sign");
        StringBuilder source = new StringBuilder();
        params.forEach((k, v) -> source.append(source.length() == 0 ? "" : "&").append(k).append('=').append(v));
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(source.append(appKey).toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equals(sign);
        } catch (Exception e) {
            return false;
        }
    }
}
