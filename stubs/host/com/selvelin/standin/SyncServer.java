/*
 * Stand-in for the remote sync servers the app posts to (attendance, malpractice, device tracker).
 * Not the real servers: it accepts a POST of JSON on any path, keeps and prints each body, and
 * answers {"Message": N}, N the number of records in the body. HTTP on 127.0.0.1:80, HTTPS on
 * 127.0.0.1:443 with the build's self-signed certificate (-Dsync.keystore); the app's host names
 * reach it through the JVM hosts file stubs/hosts.
 */
package com.selvelin.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SyncServer {

    private static SyncServer instance;

    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private volatile int status = 200;

    /** Starts the server once; later calls give the running one. */
    public static synchronized SyncServer start() throws Exception {
        if (instance == null) {
            SyncServer server = new SyncServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer s : new HttpServer[] {http, https}) {
                s.createContext("/", server::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "sync-server");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
            }
            instance = server;
        }
        return instance;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("sync.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** The bodies received on host + path, e.g. "sync.example/sync/attendance", oldest first. */
    public List<String> bodies(String hostAndPath) {
        return received.getOrDefault(hostAndPath, new ArrayList<>());
    }

    /** Every body received, by host + path. */
    public Map<String, List<String>> received() {
        return received;
    }

    public void clear() {
        received.clear();
        status = 200;
    }

    /** The HTTP status of the following answers to good JSON (200 unless set). */
    public void answerWith(int status) {
        this.status = status;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String key = host + exchange.getRequestURI().getPath();
        int code;
        String reply;
        try {
            JsonElement json = JsonParser.parseString(body);
            if (!json.isJsonArray() && !json.isJsonObject()) {
                throw new IllegalArgumentException("not JSON");
            }
            received.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(body);
            System.out.println("[sync-server] " + exchange.getRequestMethod() + " " + key + " "
                    + (body.length() > 400 ? body.substring(0, 400) + "... (" + body.length() + " chars)" : body));
            code = status;
            reply = "{\"Message\": " + count(json) + "}";
        } catch (RuntimeException e) {
            code = 400;
            reply = "{\"Message\": 0}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Records in a body: an array's length, an envelope's first array, else one object. */
    private static int count(JsonElement json) {
        if (json.isJsonArray()) {
            return json.getAsJsonArray().size();
        }
        for (Entry<String, JsonElement> member : json.getAsJsonObject().entrySet()) {
            if (member.getValue().isJsonArray()) {
                return member.getValue().getAsJsonArray().size();
            }
        }
        return 1;
    }
}
