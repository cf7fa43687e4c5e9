// Stand-in for the platform's server (entry.php, p_pay.php, googleplay_callback.php): one small
// JDK HTTP server on a loopback port, with its accounts and orders in memory. It replies
// {code, msg} or {code, data} as the app reads them. Start it alone with its port as the argument,
// then point the app at it with -Djedi.platform.url=http://127.0.0.1:PORT.
package com.almevia.platform.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {
    private final HttpServer server;
    private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
    private final Map<String, String> uidByLogin = new HashMap<String, String>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private int nextUid = 10001;
    private int nextOrderId = 1;

    private interface Handler {
        JSONObject handle(Map<String, String> params) throws JSONException;
    }

    public PlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("/platform/v2/entry.php", this::entry);
        route("/platform/v2/p_pay.php", this::pay);
        route("/platform/v2/googleplay_callback.php", this::googlePlayCallback);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void route(String path, Handler handler) {
        server.createContext(path, exchange -> {
            byte[] body;
            try {
                body = handler.handle(form(exchange)).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                body = ("{\"code\":0,\"msg\":\"bad request\"}").getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", msg);
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 1).put("data", data);
    }

    // One entry for every login: a bind (uid), Google (open_id), guest (device_uuid) or account
    // (account and password, registered on first use). Guests are asked to bind.
    private JSONObject entry(Map<String, String> params) throws JSONException {
        String account = params.get("account");
        String password = params.get("password");
        if (params.containsKey("uid")) {
            JSONObject user = users.get(params.get("uid"));
            if (user == null || account == null || password == null) {
                return fail("unknown user");
            }
            if (uidByLogin.containsKey("account:" + account)) {
                return fail("account already exists");
            }
            uidByLogin.put("account:" + account, user.getString("uid"));
            passwords.put(account, password);
            return login(user.put("account", account).put("bind", 0));
        }
        if (params.containsKey("open_id")) {
            if (params.getOrDefault("id_token", "").isEmpty()) {
                return fail("invalid id token");
            }
            return login(findOrCreate("google:" + params.get("open_id"), "google_", 0));
        }
        if (params.containsKey("device_uuid")) {
            return login(findOrCreate("device:" + params.get("device_uuid"), "guest_", 1));
        }
        if (account == null || account.isEmpty() || password == null) {
            return fail("account and password are required");
        }
        if (passwords.containsKey(account) && !passwords.get(account).equals(password)) {
            return fail("wrong password");
        }
        passwords.put(account, password);
        JSONObject user = findOrCreate("account:" + account, "", 0);
        return login(user.put("account", account));
    }

    private JSONObject findOrCreate(String login, String accountPrefix, int bind) throws JSONException {
        String uid = uidByLogin.get(login);
        if (uid == null) {
            uid = String.valueOf(nextUid++);
            uidByLogin.put(login, uid);
            users.put(uid, new JSONObject().put("uid", uid).put("account", accountPrefix + uid).put("phone", "")
                    .put("nick_name", "player" + uid).put("jifen", 0).put("charge", "0").put("bind", bind));
        }
        return users.get(uid);
    }

    private static JSONObject login(JSONObject user) throws JSONException {
        return ok(user.put("token", UUID.randomUUID().toString()));
    }

    // A pay request from a logged-in user makes an order and names its pay page.
    private JSONObject pay(Map<String, String> params) throws JSONException {
        if (!users.containsKey(params.get("uid"))) {
            return fail("please login first");
        }
        int orderId = nextOrderId++;
        return ok(getUrl() + "/platform/v2/pay_page.php?order_id=" + orderId + "&cp_order_id=" + params.get("cp_order_id"));
    }

    // Each Google Play purchase is answered with its developerPayload and orderState 1; one without
    // a purchase token can't be checked (orderState 0), and when none can, the request fails.
    private JSONObject googlePlayCallback(Map<String, String> params) throws JSONException {
        JSONArray purchases = new JSONArray(params.getOrDefault("json", ""));
        JSONArray orders = new JSONArray();
        int checked = 0;
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject purchase = purchases.getJSONObject(i);
            int orderState = purchase.optString("purchaseToken").isEmpty() ? 0 : 1;
            checked += orderState;
            orders.put(new JSONObject().put("orderId", purchase.optString("orderId"))
                    .put("developerPayload", purchase.optString("developerPayload")).put("orderState", orderState));
        }
        return checked == 0 ? fail("invalid purchase") : ok(orders);
    }

    public static void main(String[] args) throws IOException {
        PlatformServer server = new PlatformServer(Integer.parseInt(args[0]));
        System.out.println("platform server at " + server.getUrl());
    }
}
