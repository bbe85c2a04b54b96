/*
 * Serves the CLI's Ext Direct calls as JSON over HTTPS on the loopback address, with answers drawn
 * from a data file read once at construction. A login whose username and password match a user
 * gets a fresh session cookie and the user's tid, while a wrong pair comes back as an exception
 * answer. Any other call gets 401 unless its whole Cookie header equals a stored session. Tenant
 * calls filter by name, and every remaining method is answered from the license keyed by the
 * tenant header.
 */
package com.company.product.stub;

import com.company.product.direct.client.ExtDirectAdaptorBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A plain stand-in for the product's management server, not the server itself: it answers the
 * Ext Direct calls of this CLI (login, licensing, tenants) over HTTPS on loopback, computing each
 * answer from a JSON data file. For the README's tries and the tests.
 */
public class ManagementServerStub {
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final JsonObject data;
    private final HttpsServer server;
    // Cookie values of the logged sessions.
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    /**
     * Arguments: port (default 4443), data file (default stubs/server.json).
     */
    public static void main(String[] args) throws Exception {
        new ManagementServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 4443,
                Path.of(args.length > 1 ? args[1] : "stubs/server.json"));
    }

    public ManagementServerStub(int port, Path dataFile) throws Exception {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of("stubs/server.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray args = request.getAsJsonArray("data");
        String method = request.get("method").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("type", "rpc");
        answer.add("tid", request.get("tid"));
        if ("login".equals(method)) {
            JsonObject user = null;
            for (JsonElement candidate : data.getAsJsonArray("users")) {
                JsonObject u = candidate.getAsJsonObject();
                if (u.get("username").equals(args.get(0)) && u.get("password").equals(args.get(1))) {
                    user = u;
                }
            }
            if (user == null) {
                answer.addProperty("type", "exception");
                answer.addProperty("message", "Invalid user name or password");
            } else {
                String session = "SESSION=" + UUID.randomUUID();
                sessions.add(session);
                exchange.getResponseHeaders().add("Set-Cookie", session + "; Path=/");
                answer.add("result", user.get("tid"));
            }
        } else if (!sessions.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")))) {
            send(exchange, 401, "Not logged in");
            return;
        } else if ("getTenants".equals(method)) {
            JsonArray tenants = new JsonArray();
            for (JsonElement tenant : data.getAsJsonArray("tenants")) {
                if (args.get(0).isJsonNull() || tenant.getAsJsonObject().get("name").equals(args.get(0))) {
                    tenants.add(tenant);
                }
            }
            JsonObject list = new JsonObject();
            list.add("children", tenants);
            answer.add("result", list);
        } else {
            // Licensing: the license of the tenant the call is made for; none means not installed.
            JsonObject license = data.getAsJsonObject("licenses")
                    .getAsJsonObject(exchange.getRequestHeaders().getFirst(ExtDirectAdaptorBuilder.TENANT_HEADER));
            if ("getStateSnapshot".equals(method)) {
                answer.add("result", license != null ? license.get("state") : JsonParser.parseString("{\"installed\": false}"));
            } else {
                answer.add("result", license != null ? license.get("info") : JsonNull.INSTANCE);
            }
        }
        send(exchange, 200, answer.toString());
    }

    private void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
