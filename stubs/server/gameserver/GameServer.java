// Stand-in of the game's server, for local runs and tests: a plain in-process HTTP server
// (com.sun.net.httpserver) that keeps its state in memory. It speaks the client's wire format
// (a form POST whose "cmd" field is the command as JSON, each value URL-encoded twice, with the
// member's mid, ucid and session fields beside it) and answers with the envelope JsonResultModel
// reads. Once startWebSocket() turns it on (versioninfo then names it), it answers the same
// commands over a websocket too. This file is the core: routing, sessions,
// uploads and files.
// Each part adds the routes its jobs need in its own XxxRoutes file; the core registers them all.
package gameserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.zip.GZIPOutputStream;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class GameServer {
    /** ecode of a request without a valid session: the client logs out (6001-6099). */
    public static final int ECODE_SESSION = 6001;
    /** ecode of a request the server can't serve (unknown path, bad input). */
    public static final int ECODE_FAIL = 9000;

    static final ObjectMapper JSON = new ObjectMapper();

    /** Answers one RPC: returns its resultData (null for none) or throws RpcError. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A refused request: success false with this ecode and a message the client shows. */
    public static class RpcError extends RuntimeException {
        public final int ecode;

        public RpcError(int ecode, String message) {
            super(message);
            this.ecode = ecode;
        }
    }

    private static class Route {
        final Handler handler;
        final boolean auth;

        Route(Handler handler, boolean auth) {
            this.handler = handler;
            this.auth = auth;
        }
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Object> states = new ConcurrentHashMap<>();
    /** Members by mid. */
    public final Map<Integer, User> users = new ConcurrentHashMap<>();
    /** Sessions: userkey to mid. */
    public final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    /** Uploaded files by path (e.g. "upload/COLONYPHOTO/203/1203.png"). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private int nextMid = 1001;
    /** Non-null while the game is under maintenance: the message the client shows. */
    public volatile String maintenance;
    /** The oldest client version the server still serves; an older client must update. */
    public volatile int minVersionCode = 1;
    /** The free trial of the shops (their rental) the server grants a member, in seconds; 0: none. */
    public volatile long freeTrialSeconds;

    private HttpServer http;
    private String host;
    private String base;
    private WebSocketServer webSocket;

    /** Starts the server on "host:port" (the app's R.string.STARTUP_HOST). */
    public static GameServer start(String hostAndPort) throws IOException {
        GameServer server = new GameServer();
        int colon = hostAndPort.lastIndexOf(':');
        server.host = hostAndPort.substring(0, colon);
        int port = Integer.parseInt(hostAndPort.substring(colon + 1));
        server.http = HttpServer.create(new InetSocketAddress(server.host, port), 0);
        server.base = "http://" + hostAndPort;
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.createContext("/", server::serve);
        server.registerAll();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        try {
            if (webSocket != null)
                webSocket.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Turns the websocket on, on a free port of this host: from now on versioninfo names it
     * (websocketActive, websocketUrl). Each message is a command {payload, moduleName, mid,
     * userkey, cmd}; the answer is its envelope with the same payload.
     */
    public synchronized void startWebSocket() throws InterruptedException {
        java.util.concurrent.CountDownLatch started = new java.util.concurrent.CountDownLatch(1);
        webSocket = new WebSocketServer(new InetSocketAddress(host, 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onMessage(WebSocket conn, String message) {
                try {
                    Map<String, Object> msg = JSON.readValue(message, Map.class);
                    Map<String, String> form = new HashMap<>();
                    form.put("mid", String.valueOf(msg.get("mid")));
                    Object cmd = msg.get("cmd");
                    Call call = new Call(GameServer.this, String.valueOf(msg.get("moduleName")).replaceAll("/{2,}", "/"),
                            cmd instanceof Map ? (Map<String, Object>) cmd : new HashMap<>(), form);
                    call.user = sessionUser((String) msg.get("userkey"), msg.get("mid"));
                    Map<String, Object> env = answer(call);
                    env.put("payload", msg.get("payload"));
                    conn.send(JSON.writeValueAsString(env));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        webSocket.setReuseAddr(true);
        webSocket.start();
        started.await();
    }

    /** "ws://host:port" while the websocket is on, else null. */
    public String webSocketUrl() {
        return webSocket == null ? null : "ws://" + host + ":" + webSocket.getPort();
    }

    /** "http://host:port", the root every URL the server hands out starts with. */
    public String base() {
        return base;
    }

    private void registerAll() {
        NetRoutes.register(this);
        AccountRoutes.register(this);
        MainRoutes.register(this);
        ShopsRoutes.register(this);
        DialogsRoutes.register(this);
        ListsRoutes.register(this);
        OtherRoutes.register(this);
        TalkRoutes.register(this);
        BillingRoutes.register(this);
    }

    /** A path answered for a signed-in member only (a session from /rpc/secure/reqheader). */
    public void route(String path, Handler handler) {
        routes.put(path, new Route(handler, true));
    }

    /** A path answered before sign-in too; call.user is the member when a session comes along. */
    public void noAuth(String path, Handler handler) {
        routes.put(path, new Route(handler, false));
    }

    /** Per-server state of a part, made on first use (e.g. state("talk.messages", HashMap::new)). */
    @SuppressWarnings("unchecked")
    public <T> T state(String name, Supplier<T> init) {
        return (T) states.computeIfAbsent(name, k -> init.get());
    }

    public synchronized User newUser() {
        User user = new User(nextMid++);
        users.put(user.mid, user);
        return user;
    }

    public User user(int mid) {
        return users.get(mid);
    }

    // ------------------------------------------------------------ the request and its answer

    /** One RPC as the route sees it: the command, the member and the envelope's extra fields. */
    public static class Call {
        public final GameServer server;
        public final String path;
        /** The command map the client built (moduleName and its parameters). */
        public final Map<String, Object> cmd;
        /** The form fields beside it (mid, ucid, userkey ...). */
        public final Map<String, String> form;
        /** The signed-in member, or null. */
        public User user;
        final Map<String, Object> extra = new LinkedHashMap<>();

        Call(GameServer server, String path, Map<String, Object> cmd, Map<String, String> form) {
            this.server = server;
            this.path = path;
            this.cmd = cmd;
            this.form = form;
        }

        public Object get(String key) {
            return cmd.get(key);
        }

        public String str(String key) {
            Object v = cmd.get(key);
            return v == null ? null : String.valueOf(v);
        }

        public long lng(String key) {
            Object v = cmd.get(key);
            if (v instanceof Number)
                return ((Number) v).longValue();
            try {
                return v == null ? 0 : Long.parseLong(String.valueOf(v).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public int integer(String key) {
            return (int) lng(key);
        }

        public boolean bool(String key) {
            Object v = cmd.get(key);
            return v instanceof Boolean ? (Boolean) v : v != null && ("true".equals(String.valueOf(v)) || "Y".equals(v));
        }

        @SuppressWarnings("unchecked")
        public List<Object> list(String key) {
            Object v = cmd.get(key);
            return v instanceof List ? (List<Object>) v : new ArrayList<>();
        }

        /** A top-level field of the answer's envelope (e.g. "commonMessageList"). */
        public void put(String key, Object value) {
            extra.put(key, value);
        }

        /** The member, or a refusal when there is none. */
        public User me() {
            if (user == null)
                throw new RpcError(ECODE_SESSION, "Your session has ended. Please log in again.");
            return user;
        }
    }

    /** The plain picture (a light blue rounded square) answered for a picture path with no file. */
    static final byte[] PICTURE = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAMAAACdt4HsAAAABlBMVEUAAACfxehLdA9DAAAAAnRSTlMA/1uRIrUAAABBSURBVHja7dexCQAwDANBa/+lAy4yQEwIhPte16uqy0G1y3nTfQvJUHgOBAAAAAAAAAAAAAAA94APfuP8Ow/f+wKlHA/ffR7USgAAAABJRU5ErkJggg==");

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if ("POST".equals(ex.getRequestMethod())) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] body = ex.getRequestBody().readAllBytes();
                if (type != null && type.startsWith("multipart/form-data"))
                    upload(ex, type, body);
                else
                    rpc(ex, path, new String(body, StandardCharsets.UTF_8));
            } else if ("/maintenance.android.txt".equals(path)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("success", maintenance != null);
                m.put("message", maintenance == null ? "" : maintenance);
                m.put("messagehtml", maintenance == null ? "" : maintenance);
                send(ex, 200, JSON.writeValueAsBytes(m), "application/json; charset=UTF-8");
            } else {
                byte[] file = files.get(path.substring(1));
                // a picture it holds no file for (an item's, a banner's) is a plain placeholder
                if (file == null && path.endsWith(".png"))
                    file = PICTURE;
                if (file == null)
                    send(ex, 404, new byte[0], "text/plain");
                else
                    send(ex, 200, file, path.endsWith(".png") ? "image/png" : "application/octet-stream");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0], "text/plain");
        } finally {
            ex.close();
        }
    }

    static Map<String, String> decodeForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // the client encodes each value once itself and once more as a form
            form.put(key, URLDecoder.decode(URLDecoder.decode(value, StandardCharsets.UTF_8), StandardCharsets.UTF_8));
        }
        return form;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> parseCmd(String json) throws IOException {
        Map<String, Object> cmd = json == null || json.isEmpty() ? new HashMap<>() : JSON.readValue(json, Map.class);
        // a command that was wrapped twice (a web page's request) carries the real one inside
        if (!cmd.containsKey("moduleName") && cmd.get("cmd") instanceof String)
            return parseCmd((String) cmd.get("cmd"));
        return cmd;
    }

    private void rpc(HttpExchange ex, String path, String body) throws IOException {
        Map<String, String> form = decodeForm(body);
        Call call = new Call(this, path, parseCmd(form.get("cmd")), form);
        call.user = sessionUser(form.get("userkey"), form.get("mid"));
        send(ex, 200, JSON.writeValueAsBytes(answer(call)), "application/json; charset=UTF-8");
    }

    User sessionUser(String userkey, Object mid) {
        Integer sessionMid = userkey == null ? null : sessions.get(userkey);
        if (sessionMid == null || !String.valueOf(sessionMid).equals(String.valueOf(mid)))
            return null;
        return users.get(sessionMid);
    }

    /** Runs the route and wraps its result in the envelope (also for the websocket). */
    Map<String, Object> answer(Call call) {
        Map<String, Object> env = new LinkedHashMap<>();
        Route route = routes.get(call.path);
        try {
            if (route == null)
                throw new RpcError(ECODE_FAIL, "Unknown request: " + call.path);
            if (route.auth)
                call.me();
            Object result;
            synchronized (this) {
                // a copy: the answer is written after the lock, while other requests change the state
                result = JSON.readValue(JSON.writeValueAsBytes(route.handler.handle(call)), Object.class);
            }
            env.put("success", true);
            env.put("ecode", 0);
            env.put("message", "");
            env.put("resultData", result);
            if (call.user != null && users.containsKey(call.user.mid))
                call.user.common(env);
            env.putAll(call.extra);
        } catch (RpcError e) {
            env.put("success", false);
            env.put("ecode", e.ecode);
            env.put("message", e.getMessage());
            env.put("disptp", "T");
        } catch (Exception e) {
            e.printStackTrace();
            env.put("success", false);
            env.put("ecode", ECODE_FAIL);
            env.put("message", "The server could not handle the request.");
            env.put("disptp", "T");
        }
        Object module = call.cmd.get("moduleName");
        env.put("moduleName", module == null ? call.path : module);
        env.put("time", System.currentTimeMillis());
        return env;
    }

    // ------------------------------------------------------------ uploads

    /**
     * A multipart upload (UploadUtil, the client log): the "file" part is kept under the key its
     * ca_cmd header names, when the header's member has that session and the md5 matches. Answers
     * the key.
     */
    @SuppressWarnings("unchecked")
    private void upload(HttpExchange ex, String type, byte[] body) throws Exception {
        Map<String, Object> cmd = JSON.readValue(ex.getRequestHeaders().getFirst("ca_cmd"), Map.class);
        byte[] file = multipartFile(type.substring(type.indexOf("boundary=") + 9).split(";")[0], body);
        String key = String.valueOf(cmd.get("key"));
        if (ex.getRequestURI().getPath().endsWith("/rpc/uploadclientlog"))
            key = "log/" + key;
        if (file == null || sessionUser(String.valueOf(cmd.get("userkey")), cmd.get("mid")) == null
                || !md5(file).equals(cmd.get("md5")) || key.contains("..")) {
            send(ex, 403, new byte[0], "text/plain");
            return;
        }
        files.put(key, file);
        send(ex, 200, key.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
    }

    /** The content of the part named "file". */
    static byte[] multipartFile(String boundary, byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.substring(0, headEnd).contains("name=\"file\""))
                continue;
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n"))
                content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data))
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    /** Sends the answer, gzipped when the client accepts it (its HTTP client reads only gzip bodies after the fact). */
    private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        String acceptEncoding = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (acceptEncoding != null && acceptEncoding.contains("gzip") && data.length > 0) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(data);
            }
            data = bytes.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
