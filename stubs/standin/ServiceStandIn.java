/*
 * Stand-in for the SDK maker's own servers (account, order, statistics and notice service),
 * which are not rebuilt here; see the README. A server on loopback ports that the SDK reaches as
 * its HTTP proxy (http.proxyHost / http.proxyPort), so that no URL in the SDK changes: plain
 * requests are answered as they come, and a CONNECT tunnel (an https URL) is answered over TLS
 * with the certificate for *.sdk.example that the build makes (system property standin.keystore).
 * It keeps accounts, tokens and orders in memory, answers each path the SDK calls with the JSON
 * its code reads, and records every call it receives.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import com.peldalin.sdk.lib.util.FileUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ServiceStandIn {

    /** One request as the stand-in received it. */
    public static final class Call {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;
        /** Whether it came over TLS. */
        public final boolean secure;

        Call(String method, String host, String path, Map<String, String> params, Map<String, String> headers,
             boolean secure) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.secure = secure;
        }
    }

    private static final class Account {
        String uid;
        String userName;
        String password;
        String nickName;
        String openId;
        String phone = "";
        long registerTime = System.currentTimeMillis() / 1000;
    }

    private final HttpServer server;
    private final HttpsServer secureServer;
    private final ServerSocket proxy;
    private final ExecutorService tunnels = Executors.newCachedThreadPool();
    private final List<Socket> connections = new ArrayList<Socket>();
    private final List<Call> calls = new ArrayList<Call>();
    private final Map<String, Account> accountsByKey = new HashMap<String, Account>();
    private final Map<String, Account> authCodes = new HashMap<String, Account>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
    private final Map<String, Integer> failures = new HashMap<String, Integer>();
    private final AtomicInteger nextUid = new AtomicInteger(10000);
    private String announcement;
    private String announcementButton;
    private JSONObject latest;
    private byte[] apk;
    private boolean rangesIgnored;

    private ServiceStandIn() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        secureServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        secureServer.setExecutor(Executors.newCachedThreadPool());
        secureServer.createContext("/", this::handle);
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    private static SSLContext tlsContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Starts the stand-in and points the JVM's HTTP proxy setting at it.
     */
    public static ServiceStandIn start() throws Exception {
        final ServiceStandIn standIn = new ServiceStandIn();
        standIn.server.start();
        standIn.secureServer.start();
        standIn.tunnels.execute(standIn::acceptProxyConnections);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(standIn.proxy.getLocalPort()));
        return standIn;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        tunnels.shutdownNow();
        synchronized (connections) {
            for (Socket connection : connections) {
                try {
                    connection.close();
                } catch (IOException ignored) {
                }
            }
        }
        server.stop(0);
        secureServer.stop(0);
    }

    /**
     * The proxy port: a CONNECT request is tunnelled to the TLS server, any other request is
     * passed whole to the plain one.
     */
    private void acceptProxyConnections() {
        while (!proxy.isClosed()) {
            try {
                final Socket client = proxy.accept();
                tunnels.execute(() -> relay(client));
            } catch (Exception e) {
                return;
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1 && b != '\n') {
                head.write(b);
            }
            head.write('\n');
            boolean connect = head.toString("ISO-8859-1").startsWith("CONNECT ");
            InetSocketAddress target = connect ? secureServer.getAddress() : server.getAddress();
            try (Socket upstream = new Socket(target.getAddress(), target.getPort())) {
                synchronized (connections) {
                    connections.add(c);
                    connections.add(upstream);
                }
                if (connect) {
                    // The rest of the CONNECT request's head, then the tunnel is open.
                    int last = '\n';
                    while ((b = in.read()) != -1 && !(b == '\n' && last == '\n')) {
                        last = b == '\r' ? last : b;
                    }
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
                } else {
                    upstream.getOutputStream().write(head.toByteArray());
                }
                tunnels.execute(() -> copy(upstream, c));
                copy(c, upstream);
            }
        } catch (Exception ignored) {
            // the connection ended
        }
    }

    /** Copies one side's bytes to the other until it ends, then ends the other's output. */
    private static void copy(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
            // the connection ended
        }
    }

    /** The calls received whose path ends with the suffix, oldest first. */
    public synchronized List<Call> calls(String pathSuffix) {
        List<Call> result = new ArrayList<Call>();
        for (Call call : calls) {
            if (call.path.endsWith(pathSuffix)) {
                result.add(call);
            }
        }
        return result;
    }

    /** The announcement that get.php returns from now on; null for none. */
    public synchronized void setAnnouncement(String content, String buttonType) {
        announcement = content;
        announcementButton = buttonType;
    }

    /**
     * The newest version that check_update offers from now on, and the APK served at its url.
     */
    public synchronized void setLatestVersion(String gameVersion, String sdkVersion, boolean force,
                                              boolean wifiDownload, String msg, byte[] apk) throws Exception {
        latest = new JSONObject().put("game_version", gameVersion).put("sdk_version", sdkVersion)
                .put("is_install", true).put("is_force", force).put("is_wifi_download", wifiDownload)
                .put("url", "http://download.sdk.example/update/game-" + gameVersion + ".apk")
                .put("msg", msg == null ? JSONObject.NULL : msg);
        this.apk = apk;
    }

    /** Serves the whole APK from now on, whatever Range the request asks for, as some servers do. */
    public synchronized void ignoreRanges() {
        rangesIgnored = true;
    }

    /** Makes the calls to paths ending with the suffix answer with that HTTP status; 0 ends it. */
    public synchronized void failWith(String pathSuffix, int status) {
        failures.put(pathSuffix, status);
    }

    /** The orders created so far, by order_sn, and the offline orders reported, by theirs. */
    public synchronized Map<String, JSONObject> orders() {
        return new LinkedHashMap<String, JSONObject>(orders);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            Map<String, String> params = new HashMap<String, String>();
            parseForm(uri.getRawQuery(), params);
            parseForm(new String(FileUtils.toByteArray(exchange.getRequestBody()), "UTF-8"), params);
            Map<String, String> headers = new HashMap<String, String>();
            for (String name : new String[]{"Authorization-Info", "Basic-Info", "Range"}) {
                String value = exchange.getRequestHeaders().getFirst(name);
                if (value != null) {
                    headers.put(name, value);
                }
            }
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            String path = uri.getPath();
            Call call = new Call(exchange.getRequestMethod(), host, path, params, headers,
                    exchange instanceof HttpsExchange);
            Integer failure;
            synchronized (this) {
                calls.add(call);
                failure = failureFor(path);
            }
            if (failure != null) {
                send(exchange, failure, "{\"err_code\":" + failure + ",\"err_msg\":\"failed by the stand-in\"}");
                return;
            }
            if (path.endsWith(".apk")) {
                sendApk(exchange, headers.get("Range"));
                return;
            }
            send(exchange, 200, answer(call).toString());
        } catch (Exception e) {
            send(exchange, 500, "{\"err_code\":500,\"err_msg\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
    }

    private Integer failureFor(String path) {
        for (Map.Entry<String, Integer> entry : failures.entrySet()) {
            if (path.endsWith(entry.getKey()) && entry.getValue() != 0) {
                return entry.getValue();
            }
        }
        return null;
    }

    private synchronized JSONObject answer(Call call) throws Exception {
        String path = call.path;
        if (path.endsWith("/get.php")) {
            JSONObject result = announcement == null ? null
                    : new JSONObject().put("content", announcement).put("buttonType", announcementButton);
            return ok(result == null ? JSONObject.NULL : result.toString());
        }
        if (path.startsWith("/v1/") && (call.host.startsWith("open.") || call.host.startsWith("oauth.")
                || call.host.startsWith("pay.")) && (!call.headers.containsKey("Authorization-Info")
                || !call.headers.containsKey("Basic-Info"))) {
            return error(401, "the request carries no Authorization-Info or Basic-Info");
        }
        Map<String, String> p = call.params;
        switch (path) {
            case "/v1/user/register":
                return register(p);
            case "/v1/oauth2/authorize":
                return authorize(p, call.headers.get("Basic-Info"));
            case "/v1/oauth2/access_token": {
                Account account = authCodes.remove(p.get("code"));
                return account == null ? error(1003, "unknown authorization code") : token(account);
            }
            case "/v1/user/third_login": {
                String openId = p.get("openid");
                if (openId == null || openId.isEmpty()) {
                    return error(1005, "openid is required");
                }
                String nick = p.containsKey("nickName") ? p.get("nickName") : p.get("nickname");
                Account account = account(p.get("type") + ":" + openId, openId, nick);
                return token(account);
            }
            case "/v1/user/get_basic_info": {
                Account account = tokens.get(p.get("access_token"));
                if (account == null) {
                    return error(1004, "invalid access token");
                }
                JSONObject user = new JSONObject().put("uid", account.uid).put("userName", account.userName)
                        .put("nickName", account.nickName).put("openId", account.openId)
                        .put("register_time", String.valueOf(account.registerTime)).put("phone", account.phone);
                return ok(new JSONObject().put("user", user)
                        .put("client", new JSONObject().put("name", p.get("client_id") == null ? "game" : p.get("client_id")).put("des", "")));
            }
            case "/v1/order/create":
                return createOrder(call);
            case "/v1/version/check_update":
                return checkUpdate(p);
            case "/v1/order/create_abnormity": {
                JSONObject order = new JSONObject(p);
                order.put("abnormity", true);
                orders.put(p.get("order_sn"), order);
                return ok(JSONObject.NULL);
            }
            default:
                // statistics (data2) and role data: recorded above, nothing to answer
                return ok(JSONObject.NULL);
        }
    }

    private JSONObject register(Map<String, String> p) throws Exception {
        String name = p.get("userName");
        if ("1".equals(p.get("register_type")) && (name == null || name.isEmpty())) {
            name = "guest" + nextUid.get();
        }
        if (name == null || name.isEmpty() || p.get("password") == null || p.get("password").isEmpty()) {
            return error(1001, "user name and password are required");
        }
        if (accountsByKey.containsKey("name:" + name)) {
            return error(1002, "the user name is taken");
        }
        Account account = account("name:" + name, null, name);
        account.userName = name;
        account.password = p.get("password");
        if (p.get("phone") != null) {
            account.phone = p.get("phone");
        }
        return ok(new JSONObject().put("uid", account.uid).put("userName", name));
    }

    private JSONObject authorize(Map<String, String> p, String basicInfo) throws Exception {
        Account account;
        if ("device".equals(p.get("type"))) {
            String udid = field(basicInfo, "udid");
            account = account("device:" + udid, udid, p.get("nickname"));
        } else {
            account = accountsByKey.get("name:" + p.get("userName"));
            if (account == null || !account.password.equals(p.get("password"))) {
                return error(1006, "wrong user name or password");
            }
        }
        String code = UUID.randomUUID().toString();
        authCodes.put(code, account);
        return ok(new JSONObject().put("auth_code", code));
    }

    /** Offers the latest version when it is newer than the caller's game or SDK version. */
    private JSONObject checkUpdate(Map<String, String> p) throws Exception {
        JSONObject answer = latest != null ? new JSONObject(latest.toString())
                : new JSONObject().put("game_version", p.get("game_version")).put("sdk_version", p.get("sdk_version"));
        boolean isLatest = compareVersions(p.get("game_version"), answer.getString("game_version")) >= 0
                && compareVersions(p.get("sdk_version"), answer.getString("sdk_version")) >= 0;
        return ok(answer.put("is_latest", isLatest));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length ? Long.parseLong(x[i]) : 0;
            long v = i < y.length ? Long.parseLong(y[i]) : 0;
            if (u != v) {
                return u < v ? -1 : 1;
            }
        }
        return 0;
    }

    /** Serves the APK, from the offset of a "Range: bytes=N-" header when there is one and ranges are served. */
    private void sendApk(HttpExchange exchange, String range) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = apk;
            range = rangesIgnored ? null : range;
        }
        if (bytes == null) {
            send(exchange, 404, "{\"err_code\":404,\"err_msg\":\"no such file\"}");
            return;
        }
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes, from, bytes.length - from);
        out.close();
    }

    private JSONObject createOrder(Call call) throws Exception {
        Map<String, String> p = call.params;
        if (p.get("goods_name") == null || p.get("pay_amount") == null) {
            return error(1007, "goods_name and pay_amount are required");
        }
        if (tokens.get(field(call.headers.get("Authorization-Info"), "access_token")) == null) {
            return error(1004, "invalid access token");
        }
        String orderSn = "SN" + System.currentTimeMillis() + orders.size();
        JSONObject order = new JSONObject().put("order_id", orders.size() + 1).put("pay_status", 0)
                .put("order_sn", orderSn).put("create_time", System.currentTimeMillis() / 1000)
                .put("ext", new JSONObject());
        orders.put(orderSn, new JSONObject(p).put("order_sn", orderSn));
        return ok(order.toString());
    }

    private Account account(String key, String openId, String nickName) {
        Account account = accountsByKey.get(key);
        if (account == null) {
            account = new Account();
            account.uid = String.valueOf(nextUid.getAndIncrement());
            account.userName = "user" + account.uid;
            account.openId = openId != null ? openId : "open" + account.uid;
            account.nickName = nickName;
            accountsByKey.put(key, account);
        }
        return account;
    }

    private JSONObject token(Account account) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return ok(new JSONObject().put("access_token", token).put("expires", 7200)
                .put("openid", account.openId).put("extra", new JSONObject()));
    }

    /** Reads name=value or name="value" out of a comma-separated header value. */
    private static String field(String header, String name) throws Exception {
        if (header != null) {
            for (String part : header.split(",")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                    return URLDecoder.decode(part.substring(eq + 1).replace("\"", ""), "UTF-8");
                }
            }
        }
        return null;
    }

    private static JSONObject ok(Object result) throws Exception {
        return new JSONObject().put("err_code", 0).put("err_msg", "").put("result", result);
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("err_code", code).put("err_msg", message);
    }

    private static void parseForm(String form, Map<String, String> into) throws Exception {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
