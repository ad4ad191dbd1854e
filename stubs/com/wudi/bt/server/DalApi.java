// Stand-in for the DAL account server (the "/dal/" API the account screens call: user/reg, user/login, user/quicklogin, app/active); keeps accounts and tokens in memory.
package com.wudi.bt.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DalApi implements HttpHandler {

    /** Support contact sent with the active data. */
    public static final String CONTACT = "service@wudi-bt.local";

    /** Test control: the paths asked, in order (e.g. "user/login"). StandInServer.nextAnswer also serves these paths. */
    public static final List<String> requests = new CopyOnWriteArrayList<String>();

    /** user name -> password, user name -> uid, uid -> ltoken (quick login); login tokens go to StandInServer.dalTokens. */
    static final Map<String, String> PASSWORDS = new ConcurrentHashMap<String, String>();
    static final Map<String, String> USER_IDS = new ConcurrentHashMap<String, String>();
    static final Map<String, String> LTOKENS = new ConcurrentHashMap<String, String>();
    static final AtomicInteger NEXT_UID = new AtomicInteger(100001);

    public DalApi() {
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.readParams(exchange);
        String path = exchange.getRequestURI().getPath();
        path = path.substring(path.indexOf("/dal/") + "/dal/".length());
        requests.add(path);
        String once = StandInServer.nextAnswer.remove(path);
        try {
            StandInServer.reply(exchange, once != null ? once : answer(path, params).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject answer(String path, Map<String, String> params) throws JSONException {
        String userName = params.get("username");
        String password = params.get("password");
        switch (path) {
            case "user/reg":
                if (isEmpty(userName) || isEmpty(password)) {
                    return error(1001, "username and password are required");
                }
                synchronized (PASSWORDS) {
                    if (PASSWORDS.containsKey(userName)) {
                        return error(1002, "this account is already registered");
                    }
                    PASSWORDS.put(userName, password);
                    USER_IDS.put(userName, String.valueOf(NEXT_UID.getAndIncrement()));
                }
                return login(userName);
            case "user/login":
                if (isEmpty(userName) || isEmpty(password) || !password.equals(PASSWORDS.get(userName))) {
                    return error(1003, "wrong account or password");
                }
                return login(userName);
            case "user/quicklogin":
                String uid = USER_IDS.get(userName == null ? "" : userName);
                String ltoken = params.get("qltoken");
                if (uid == null || !uid.equals(params.get("uid")) || ltoken == null || !ltoken.equals(LTOKENS.get(uid))) {
                    return error(1004, "login expired, please log in again");
                }
                return login(userName);
            case "app/active":
                JSONArray loginInfo = new JSONArray();
                loginInfo.put(new JSONObject().put("id", 5).put("name", "google"));
                loginInfo.put(new JSONObject().put("id", 6).put("name", "facebook"));
                return ok(new JSONObject().put("contact", CONTACT).put("login_info", loginInfo));
            default:
                return error(404, "unknown path " + path);
        }
    }

    /** Issues a new login token and quick-login token for the account. */
    private static JSONObject login(String userName) throws JSONException {
        String uid = USER_IDS.get(userName);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String token = UUID.randomUUID().toString().replace("-", "");
        String ltoken = UUID.randomUUID().toString().replace("-", "");
        StandInServer.dalTokens.put(uid, token);
        LTOKENS.put(uid, ltoken);
        return ok(new JSONObject().put("uid", uid).put("username", userName).put("token", token).put("time", time)
                .put("ltime", time).put("ltoken", ltoken).put("mobile", ""));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("errno", 0).put("errmsg", "").put("data", data);
    }

    private static JSONObject error(int errno, String errmsg) throws JSONException {
        return new JSONObject().put("errno", errno).put("errmsg", errmsg);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
