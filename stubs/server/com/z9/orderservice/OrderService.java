/*
 * handle reads each request body as a URL-encoded form and picks placeOrder or queryOrder by how
 * the path ends, answering 404 otherwise. Both are synchronized on the service and share the
 * orders map, while markPaid writes to a concurrent set that queryOrder only reads. Order ids
 * count up from the number of orders kept, so the first is Z9100000 and the second Z9100001.
 */
package com.z9.orderservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Z9 order service, on a free loopback port: it places orders from the form
 * ChannelSDK posts and answers queries on them. An order stays TRADE_WAIT until markPaid.
 */
public class OrderService {

    private static final String[] REQUIRED = {"appId", "partnerId", "productId", "total_fee", "sign"};

    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public OrderService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/oc_ottpay/pay/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The kept orders by their id, each the form it was placed with. */
    public synchronized Map<String, Map<String, String>> orders() {
        return new LinkedHashMap<>(orders);
    }

    public void markPaid(String orderId) {
        paid.add(orderId);
    }

    private synchronized JSONObject placeOrder(Map<String, String> form) throws JSONException {
        for (String key : REQUIRED) {
            if (form.getOrDefault(key, "").isEmpty()) {
                return new JSONObject().put("code", 60001);
            }
        }
        String orderId = "Z9" + (100000 + orders.size());
        orders.put(orderId, form);
        return new JSONObject().put("code", 20000).put("orderId", orderId);
    }

    private synchronized JSONObject queryOrder(Map<String, String> form) throws JSONException {
        String orderId = form.get("orderId");
        Map<String, String> order = orders.get(orderId);
        if (order == null) {
            return new JSONObject().put("code", 30001);
        }
        return new JSONObject().put("code", 30000)
                .put("tradeStatus", paid.contains(orderId) ? "TRADE_SUCCESS" : "TRADE_WAIT")
                .put("orderId", orderId)
                .put("partnerOrderId", order.get("partnerOrderId"))
                .put("appId", order.get("appId"))
                .put("userId", order.get("userId"))
                .put("pmUserId", order.get("pmUserId"));
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        String path = exchange.getRequestURI().getPath();
        JSONObject json;
        try {
            if (path.endsWith("/placeOrder")) {
                json = placeOrder(form);
            } else if (path.endsWith("/queryOrder")) {
                json = queryOrder(form);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
