// Stand-in backend: the HTTP server the app talks to in tests (replaces the app's unavailable real backend).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StubServer {
    /** A 1x1 PNG served for every image path that has no uploaded file. */
    static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private volatile Store store;
    private final Map<String, Api.Fn> routes = new HashMap<>();
    private final Set<String> needUser = new HashSet<>();
    /** Endpoints whose data type is String: their errors carry data "". */
    private final Set<String> stringData = new HashSet<>();

    private StubServer(int port) throws IOException {
        store = Store.load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::handleApi);
        http.createContext("/files/", this::handleFile);
        StartApi.register(this);
        HomeApi.register(this);
        CourseApi.register(this);
        PayApi.register(this);
        ActivityApi.register(this);
        KitApi.register(this);
        AppraisalApi.register(this);
        MineApi.register(this);
        stringData.add("common/upload");
    }

    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return host() + "/api/";
    }

    String host() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    public void reset() {
        Store fresh = Store.load();
        synchronized (this) {
            store = fresh;
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("toob.server.port", 8080);
        StubServer s = start(port);
        System.out.println("stub server: " + s.baseUrl());
    }

    /** Registers an endpoint; path as in ApiService (matched case-insensitively). */
    void route(String path, boolean auth, Api.Fn fn) {
        String key = path.toLowerCase();
        routes.put(key, fn);
        if (auth) needUser.add(key);
    }

    // ---- HTTP ----

    private void handleApi(HttpExchange ex) throws IOException {
        String json;
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length()).toLowerCase();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> form = new LinkedHashMap<>();
            List<Api.Part> parts = new ArrayList<>();
            parseQuery(ex.getRequestURI().getRawQuery(), form);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, type, form, parts);
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8), form);
            }
            Api.Reply reply;
            synchronized (this) {
                reply = dispatch(path, ex.getRequestHeaders().getFirst("token"), form, parts);
            }
            json = toJson(reply);
        } catch (Exception e) {
            e.printStackTrace();
            json = toJson(Api.err("服务器错误"));
        }
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Api.Reply dispatch(String path, String token, Map<String, String> form, List<Api.Part> parts) {
        boolean str = stringData.contains(path);
        Api.Fn fn = routes.get(path);
        if (fn == null) return new Api.Reply(0, "接口不存在", str ? "" : Api.m());
        Store st = store;
        if (token == null || token.isEmpty()) token = form.get("token");
        Store.User user = st.userByToken(token);
        if (user == null && needUser.contains(path)) return new Api.Reply(40001, "请先登录", str ? "" : Api.m());
        try {
            Object res = fn.call(new Api.Req(this, st, form, parts, user));
            Api.Reply reply = res instanceof Api.Reply ? (Api.Reply) res : Api.ok("ok", res);
            if (reply.code != 200 && str && !(reply.data instanceof String)) reply = new Api.Reply(reply.code, reply.msg, "");
            return reply;
        } catch (Exception e) {
            e.printStackTrace();
            return new Api.Reply(0, "参数错误", str ? "" : Api.m());
        }
    }

    /** Serialises a reply: relative "/files/…" paths become absolute URLs; no null survives. */
    String toJson(Api.Reply reply) {
        JsonObject o = new JsonObject();
        o.addProperty("code", reply.code);
        o.addProperty("msg", reply.msg == null ? "" : reply.msg);
        o.add("data", fix(GSON.toJsonTree(reply.data)));
        return GSON.toJson(o);
    }

    private JsonElement fix(JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonPrimitive("");
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(fix(x));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) o.add(en.getKey(), fix(en.getValue()));
            return o;
        }
        if (e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("/files/")) return new JsonPrimitive(host() + s);
            if (s.contains("=\"/files/")) return new JsonPrimitive(s.replace("=\"/files/", "=\"" + host() + "/files/"));
        }
        return e;
    }

    /** Absolute URL of a stored file name. */
    String fileUrl(String name) {
        return host() + "/files/" + name;
    }

    private void handleFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] data = store.files.get(name);
        if (data == null) data = PLACEHOLDER_PNG;
        ex.getResponseHeaders().set("Content-Type", data == PLACEHOLDER_PNG ? "image/png" : guessType(name));
        ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static String guessType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    // ---- parsing ----

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    private static void parseQuery(String q, Map<String, String> out) throws IOException {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            out.put(k, v);
        }
    }

    /** multipart/form-data: parts with a filename go to parts, the others to form. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> form, List<Api.Part> parts) {
        String boundary = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            Api.Part part = new Api.Part();
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    part.name = attr(line, "name");
                    part.filename = attr(line, "filename");
                }
            }
            part.data = data;
            if (part.filename.isEmpty()) form.put(part.name, new String(data, StandardCharsets.UTF_8));
            else parts.add(part);
            pos = next;
        }
    }

    private static String attr(String line, String key) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
        }
        return "";
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
