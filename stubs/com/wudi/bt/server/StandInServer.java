// Stand-in for the game's server: the S API and, through DalApi, the DAL API, on this machine's loopback (127.0.0.1:18080).
package com.wudi.bt.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * S API: {@code /s/<shortName>/<path>/<platformKey>}, form or query params signed with stime/stoken
 * as SHttpUtils signs them; every answer is {"errno", "errmsg", "data"}, errno 0 = success.
 * Paths: login, activate, idcardadd, order, pay; any other path is an analytics label.
 * Everything under /dal/ goes to DalApi. State lives in the static maps below.
 */
public final class StandInServer {

    public static final int PORT = 18080;

    /** DAL login tokens, uid -> token: DalApi fills it when it issues one, login (from=heitao) checks it. */
    public static final Map<String, String> dalTokens = new ConcurrentHashMap<>();
    /** Test control: path -> raw JSON answered once instead of the normal answer (after the stoken check). */
    public static final Map<String, String> nextAnswer = new ConcurrentHashMap<>();
    /** Activation codes the server accepts (each once); tests fill it. */
    public static final Set<String> activationCodes = ConcurrentHashMap.newKeySet();
    /** "from:puid" -> uid of the users it verified. */
    public static final Map<String, String> users = new ConcurrentHashMap<>();
    /** uid -> the token it issued at login (order requests carry it). */
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** uid -> real-name status idcardadd recorded (1 minor, 2 adult). */
    public static final Map<String, Integer> realNames = new ConcurrentHashMap<>();
    /** orderno -> the order it made: uid, sku, type, amount, sid, paid ("0"/"1"), purchase_token. */
    public static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** analytics label -> the params of every record sent to it. */
    public static final Map<String, List<Map<String, String>>> analytics = new ConcurrentHashMap<>();

    private static final int ERR_PATH = 10000, ERR_STOKEN = 10001, ERR_PARAMS = 10002;
    private static final int ERR_TOKEN = 30000; // SLoginVerify.LOGIN_TOKEN_TIME_OUT
    private static final int ERR_ACTIVATE = 30003, ERR_PAY_VERIFY = 30020;

    private static final AtomicLong seq = new AtomicLong(10000);
    private static HttpServer server;
    private static ExecutorService executor;

    /** Binds 127.0.0.1:18080 once per JVM; later calls (or the port already taken) do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return; // already served on this machine (e.g. by this class in another class loader)
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/s/", StandInServer::handleS);
        server.createContext("/dal/", new DalApi());
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdown();
        server = null;
    }

    /** Query string plus form body, URL-decoded. */
    public static Map<String, String> readParams(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        try (InputStream in = ex.getRequestBody()) {
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return params;
    }

    /** 200, application/json; charset=utf-8. */
    public static void reply(HttpExchange ex, String json) {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        try {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void handleS(HttpExchange ex) {
        Map<String, String> p = readParams(ex);
        String[] parts = ex.getRequestURI().getPath().split("/"); // "", "s", shortName, path..., platformKey
        String answer;
        try {
            if (parts.length < 5) {
                answer = envelope(ERR_PATH, "unknown path", null);
            } else if (!signedBy(p, parts[2])) {
                answer = envelope(ERR_STOKEN, "stoken error", null);
            } else {
                String path = String.join("/", Arrays.copyOfRange(parts, 3, parts.length - 1));
                answer = nextAnswer.remove(path);
                if (answer == null) answer = serve(path, p);
            }
        } catch (Exception e) {
            answer = "{\"errno\":" + ERR_PARAMS + ",\"errmsg\":" + JSONObject.quote("param error: " + e) + "}";
        }
        reply(ex, answer);
    }

    /** SHttpUtils: stoken = md5(the other params sorted by key as "k=v&k=v" + md5(shortName + stime)). */
    private static boolean signedBy(Map<String, String> params, String shortName) {
        TreeMap<String, String> sorted = new TreeMap<>(params);
        String stoken = sorted.remove("stoken");
        StringJoiner joined = new StringJoiner("&");
        for (Map.Entry<String, String> e : sorted.entrySet()) joined.add(e.getKey() + "=" + e.getValue());
        return md5(joined + md5(shortName + sorted.get("stime"))).equals(stoken);
    }

    private static String serve(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "login": return login(p);
            case "activate": return activate(p);
            case "idcardadd": return idCardAdd(p);
            case "order": return order(p);
            case "pay": return pay(p);
            default:
                analytics.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(p);
                return envelope(0, "", null);
        }
    }

    /** from=heitao: uid/token as DalApi issued; google: an id_token; facebook: an access_token. */
    private static String login(Map<String, String> p) throws JSONException {
        String from = p.getOrDefault("from", ""), puid;
        boolean tokenOk;
        int pfid; // platform id: 1 heitao, 2 google, 3 facebook
        if ("heitao".equals(from)) {
            puid = p.get("uid");
            tokenOk = puid != null && p.getOrDefault("token", "").equals(dalTokens.get(puid));
            pfid = 1;
        } else if ("google".equals(from)) {
            puid = empty(p.get("id")) ? p.get("account_name") : p.get("id");
            tokenOk = !empty(p.get("id_token"));
            pfid = 2;
        } else if ("facebook".equals(from)) {
            puid = p.get("id");
            tokenOk = !empty(p.get("access_token"));
            pfid = 3;
        } else {
            return envelope(ERR_PARAMS, "unknown from: " + from, null);
        }
        if (!tokenOk || empty(puid)) return envelope(ERR_TOKEN, "token invalid", null);

        String uid = users.computeIfAbsent(from + ":" + puid, k -> String.valueOf(seq.incrementAndGet()));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(uid, token);
        return envelope(0, "", json("uid", uid, "puid", puid, "pfid", pfid, "token", token,
                "custom", new JSONObject(), "show_certification", 0,
                "real_name_status", realNames.getOrDefault(uid, 0)));
    }

    private static String activate(Map<String, String> p) throws JSONException {
        if (!activationCodes.remove(p.getOrDefault("cardno", ""))) {
            return envelope(ERR_ACTIVATE, "activation code invalid", null);
        }
        return envelope(0, "", null);
    }

    /** Real name: a name and an 18-character id (17 digits, then a digit or X) whose birth date is a date. */
    private static String idCardAdd(Map<String, String> p) throws JSONException {
        String uid = p.get("uid"), id = p.getOrDefault("idcard", "");
        if (empty(uid) || empty(p.get("name")) || !id.matches("\\d{17}[\\dX]")) {
            return envelope(ERR_PARAMS, "name or id number invalid", null);
        }
        LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        int status = Period.between(birth, LocalDate.now()).getYears() >= 18 ? 2 : 1;
        realNames.put(uid, status);
        return envelope(0, "", json("real_name_status", status));
    }

    /** Pay order for a logged-in user; amount = productPrice x productCount, sku = productId. */
    private static String order(Map<String, String> p) throws JSONException {
        String uid = p.get("userId");
        if (uid == null || !p.getOrDefault("token", "").equals(tokens.get(uid))) {
            return envelope(ERR_TOKEN, "token invalid", null);
        }
        double amount = Double.parseDouble(p.getOrDefault("productPrice", "0"))
                * Integer.parseInt(p.getOrDefault("productCount", "1"));
        String orderno = "HT" + System.currentTimeMillis() + seq.incrementAndGet();
        Map<String, String> order = new HashMap<>();
        order.put("uid", uid);
        order.put("sku", p.getOrDefault("productId", ""));
        order.put("type", p.getOrDefault("productType", "0"));
        order.put("amount", String.valueOf(amount));
        order.put("sid", p.getOrDefault("zoneId", ""));
        order.put("paid", "0");
        orders.put(orderno, order);
        return envelope(0, "", json("orderno", orderno, "sid", order.get("sid"), "sdk",
                json("sku", order.get("sku"), "type", Integer.parseInt(order.get("type")), "amount", amount)));
    }

    /** Google purchase verify: the order exists, is unpaid, and the purchase is for its sku and order id. */
    private static String pay(Map<String, String> p) throws JSONException {
        String orderno = p.getOrDefault("order_number", "");
        Map<String, String> order = orders.get(orderno);
        if (order == null) return envelope(ERR_PAY_VERIFY, "order not found", null);
        if ("1".equals(order.get("paid"))) return envelope(ERR_PAY_VERIFY, "order already paid", null);
        JSONObject purchase = new JSONObject(p.getOrDefault("original_json", "{}"));
        if (!order.get("sku").equals(p.get("sku")) || !order.get("sku").equals(purchase.optString("productId"))
                || !orderno.equals(purchase.optString("developerPayload")) || purchase.optInt("purchaseState", -1) != 0) {
            return envelope(ERR_PAY_VERIFY, "purchase does not match the order", null);
        }
        order.put("paid", "1");
        order.put("purchase_token", p.getOrDefault("token", ""));
        return envelope(0, "", json("orderno", orderno, "amount", Double.parseDouble(order.get("amount"))));
    }

    private static String envelope(int errno, String errmsg, JSONObject data) throws JSONException {
        return json("errno", errno, "errmsg", errmsg, "data", data == null ? new JSONObject() : data).toString();
    }

    private static JSONObject json(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Run by hand: starts the server and waits until the process is ended. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in server on http://127.0.0.1:" + PORT + "/s/ and /dal/");
        new CountDownLatch(1).await();
    }
}
