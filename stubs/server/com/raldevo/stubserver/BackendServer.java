package com.raldevo.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's own API server, which can't be had: a JDK HttpServer on 127.0.0.1 that
 * answers the AppConstants URLs from the in-memory {@link State}, seeded from stubs/server/seed.json.
 */
public class BackendServer {

    public interface Route {
        JsonElement handle(Req r) throws Exception;
    }

    /** One request: method, path, merged params (query, form body, top-level JSON body fields), headers, session. */
    public static class Req {
        public String method, path, body;
        public final Map<String, String> params = new HashMap<>();
        public Headers headers;
        public JsonObject json;
        public State.Session session;
        /** The signed-in user of an active session, or null. */
        public State.User user;
        public int code = 200;

        public String p(String name) {
            return p(name, "");
        }

        public String p(String name, String def) {
            String v = params.get(name);
            return v == null ? def : v;
        }

        public long l(String name) {
            try {
                return Long.parseLong(p(name).trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        public String header(String name) {
            String v = headers.getFirst(name);
            return v == null ? "" : v;
        }

        /** {status:"fail", reason} with the given HTTP code. */
        public JsonObject fail(int code, String reason) {
            this.code = code;
            JsonObject o = new JsonObject();
            o.addProperty("status", "fail");
            o.addProperty("reason", reason);
            return o;
        }
    }

    public static final Gson GSON = new Gson();
    private static BackendServer server;

    public final State state;
    private final Map<String, Route> routes = new HashMap<>();

    private BackendServer(State state) {
        this.state = state;
    }

    /** Starts the stand-in once per JVM and returns its base URL (http://127.0.0.1:PORT/). */
    public static synchronized String start() {
        String base = System.getProperty("raldevo.baseUrl", "");
        if (server != null || (base.startsWith("http://127.0.0.1:") && answers(base))) return base;
        try {
            server = new BackendServer(State.load(System.getProperty("raldevo.seed", "stubs/server/seed.json")));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            System.setProperty("raldevo.baseUrl", base);
            System.setProperty("raldevo.placesUrl", base + "maps/");
            // One line per area of the app.
            HomeRoutes.register(server);
            CallRoutes.register(server);
            ChatRoutes.register(server);
            FreeCallRoutes.register(server);
            ContentRoutes.register(server);
            PlaceRoutes.register(server);
            WalletRoutes.register(server);
            LoginRoutes.register(server);
            QuestionRoutes.register(server);
            ReportRoutes.register(server);
            ReportDetailsRoutes.register(server);
            SearchRoutes.register(server);
            StoryRoutes.register(server);
            PoojaRoutes.register(server);
            CartRoutes.register(server);
            ChatListRoutes.register(server);
            IntakeRoutes.register(server);
            PreLoginIntakeRoutes.register(server);
            OrderRoutes.register(server);
            http.createContext("/", server::serve);
            // The image host (AppConstants.IMAGE_BASE_URL): the pictures and the tutorial video in stubs/server/images.
            http.createContext("/images/", ex -> {
                java.io.File f = new java.io.File("stubs/server/images", new java.io.File(ex.getRequestURI().getPath()).getName());
                byte[] bytes = f.isFile() ? java.nio.file.Files.readAllBytes(f.toPath()) : new byte[0];
                ex.sendResponseHeaders(bytes.length > 0 ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
                ex.getResponseBody().write(bytes);
                ex.close();
            });
            // The dispatcher thread inherits daemon status from the thread that starts it.
            Thread t = new Thread(http::start);
            t.setDaemon(true);
            t.start();
            t.join();
            return base;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    /** The state of the stand-in started in this JVM (tests read what the app changed). */
    public static State state() {
        return server.state;
    }

    private static boolean answers(String base) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", URI.create(base).getPort()), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Registers a route under the path of an AppConstants URL (base URL and any query stripped). */
    public void on(String url, Route route) {
        String path = URI.create(url.split("\\?")[0]).getPath();
        if (routes.putIfAbsent(path, route) != null) throw new IllegalStateException("already registered: " + path);
    }

    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        return o;
    }

    /** {status:"success", data}. */
    public static JsonObject ok(JsonElement data) {
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.headers = ex.getRequestHeaders();
        r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement out;
        try {
            parse(ex.getRequestURI().getRawQuery(), r.params);
            if (r.body.trim().startsWith("{")) {
                r.json = JsonParser.parseString(r.body).getAsJsonObject();
                r.json.entrySet().forEach(e -> r.params.put(e.getKey(),
                        e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
            } else {
                parse(r.body, r.params);
            }
            String token = r.header("Authorization").replaceFirst("^Bearer\\s+", "").trim();
            synchronized (state) {
                r.session = state.sessions.get(token);
                if (r.session != null && r.session.active) r.user = state.users.get(r.session.userId);
            }
            Route route = routes.get(r.path);
            // URLs that end in "/" take an id after it (APPOINTMENT_DETAILS_URL + id).
            if (route == null) route = routes.get(r.path.substring(0, r.path.lastIndexOf('/') + 1));
            out = route == null ? r.fail(404, "no such endpoint") : route.handle(r);
        } catch (Exception e) {
            e.printStackTrace();
            out = r.fail(500, String.valueOf(e));
        }
        // A route that answers a bare string (e.g. a key) is sent as plain text.
        boolean text = out.isJsonPrimitive();
        byte[] bytes = (text ? out.getAsString() : GSON.toJson(out)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (text ? "text/plain" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(r.code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
