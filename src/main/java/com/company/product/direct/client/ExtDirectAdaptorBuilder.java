/*
 * Turns calls on a server API interface into Ext Direct JSON posts over HTTPS and decodes the
 * reply into the method's return type. build wraps the interface in a dynamic proxy whose handler
 * is call. call names the interface's simple name as action and the method name as method, posts
 * to host, port and router path, then maps the answer. Every proxy of one builder shares its
 * HttpClient, cookie handler and transaction counter. Host, port and tid are read at each call, so
 * the setters also change proxies already built.
 */
package com.company.product.direct.client;

import com.company.product.direct.client.exception.RpcException;
import com.company.product.direct.client.exception.RpcNotLoggedException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

/**
 * Builds proxies of server API interfaces whose calls are Ext Direct requests over HTTPS. One
 * builder keeps the session cookie, so every proxy it builds shares the login.
 */
public class ExtDirectAdaptorBuilder {
    /**
     * Sent on every call once tid is set; left out while tid is null.
     */
    public static final String TENANT_HEADER = "X-Tenant-Id";
    /**
     * Sent on every call with clientName as given.
     */
    public static final String CLIENT_HEADER = "X-Client-Name";

    private String host;
    private int port;
    /**
     * Null before a login, so the first call goes without a tenant header.
     */
    private String tid;
    private final String clientName;
    private final String routerPath;
    private final Duration timeout;
    private final Gson gson;
    private final HttpClient httpClient;
    // The Ext Direct transaction number of each request.
    private final AtomicInteger transaction = new AtomicInteger();

    /**
     * A null router path, timeout, cookie handler, SSL context or Gson means the default.
     */
    public ExtDirectAdaptorBuilder(String host, int port, String tid, String clientName, String routerPath, Duration timeout,
                                   CookieHandler cookieHandler, SSLContext sslContext, Gson gson) {
        this.host = host;
        this.port = port;
        this.tid = tid;
        this.clientName = clientName;
        this.routerPath = routerPath == null ? "/router" : routerPath;
        // The same value bounds connecting and each whole request; 30 seconds when null.
        this.timeout = timeout == null ? Duration.ofSeconds(30) : timeout;
        // Numbers in untyped maps stay whole, so a count of 16 is not read as 16.0.
        this.gson = gson == null ? new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create() : gson;
        // connectTimeout reuses the request timeout.
        HttpClient.Builder client = HttpClient.newBuilder().connectTimeout(this.timeout)
                .cookieHandler(cookieHandler == null ? new CookieManager() : cookieHandler);
        // Without a context the client uses the JVM's default SSL context, which honours the
        // javax.net.ssl.trustStore property.
        if (sslContext != null) {
            client.sslContext(sslContext);
        }
        this.httpClient = client.build();
    }

    public ExtDirectAdaptorBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public ExtDirectAdaptorBuilder setPort(int port) {
        this.port = port;
        return this;
    }

    public ExtDirectAdaptorBuilder setTid(String tid) {
        this.tid = tid;
        return this;
    }

    /**
     * The handler sends every method invoked on the proxy to the server, toString, equals and
     * hashCode included.
     */
    public <T> T build(Class<T> api) {
        return api.cast(Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api},
                (proxy, method, args) -> call(api, method, args)));
    }

    private Object call(Class<?> api, Method method, Object[] args) throws IOException, InterruptedException {
        JsonObject body = new JsonObject();
        body.addProperty("action", api.getSimpleName());
        body.addProperty("method", method.getName());
        // Arguments go as a JSON array in order; Proxy passes null for a method with no
        // parameters, which becomes an empty array.
        body.add("data", gson.toJsonTree(args == null ? new Object[0] : args));
        body.addProperty("type", "rpc");
        // The first request gets 1 and each later one the next number, even across threads.
        body.addProperty("tid", transaction.incrementAndGet());
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("https://" + host + ":" + port + routerPath))
                .timeout(timeout)
                .header("Content-Type", "application/json")
                .header(CLIENT_HEADER, clientName)
                .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(body)));
        // No tenant id is known before the login.
        if (tid != null) {
            request.header(TENANT_HEADER, tid);
        }
        HttpResponse<String> response = httpClient.send(request.build(), HttpResponse.BodyHandlers.ofString());
        // RpcNotLoggedException extends RpcException, so callers catching RpcException also catch
        // a 401.
        if (response.statusCode() == 401) {
            throw new RpcNotLoggedException(response.body());
        }
        JsonObject answer = gson.fromJson(response.body(), JsonObject.class);
        // An answer of type exception becomes RpcException carrying the server's message.
        if ("exception".equals(answer.get("type").getAsString())) {
            throw new RpcException(answer.get("message").getAsString());
        }
        // The generic return type lets Gson build, for example, a ListResponse whose children are
        // TenantDto objects rather than maps.
        return gson.fromJson(answer.get("result"), method.getGenericReturnType());
    }
}
