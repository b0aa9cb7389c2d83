/*
 * Stand-in for the app's API server, which can't be had here. It serves, from the plain data files
 * of one folder per app code (menu.json, notices.json, deleted.json, news.json), what the app asks
 * for: device registration (/user/insert, /user/update), the menu and config (/api/v1/menu), the
 * notice list, the list of withdrawn content ids and the bookmark details for the ids asked for.
 * Every URL in the menu that the app calls back gets this server's own address in place of
 * {SERVER}. It listens on 127.0.0.1 only.
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {

    private final HttpServer http;
    private final Path data;
    private final String baseUrl;
    private final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();

    /** Starts a server on the port of baseUrl (http://127.0.0.1:PORT) serving the app folders in data. */
    public AppServer(String baseUrl, Path data) throws IOException {
        this.baseUrl = baseUrl;
        this.data = data;
        int port = URI.create(baseUrl).getPort();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/user/insert", exchange -> register(exchange, true));
        http.createContext("/user/update", exchange -> register(exchange, false));
        http.createContext("/api/v1/menu", this::menu);
        http.createContext("/api/v1/notice", this::notices);
        http.createContext("/api/v1/push/deleted", this::deleted);
        http.createContext("/api/v1/news", this::news);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The form fields of the device's last accepted registration or update, or null. */
    public Map<String, String> registration(String deviceId) {
        return registrations.get(deviceId);
    }

    private void register(HttpExchange exchange, boolean insert) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String deviceId = form.get("deviceid");
        JsonObject reply = new JsonObject();
        int status;
        if (isEmpty(form.get("appcode")) || isEmpty(deviceId)) {
            status = 400;
            reply.addProperty("resultMsg", "appcode and deviceid are required");
        } else if (!Files.isDirectory(appFolder(form.get("appcode")))) {
            status = 404;
            reply.addProperty("resultMsg", "unknown appcode " + form.get("appcode"));
        } else if (!insert && !registrations.containsKey(deviceId)) {
            status = 404;
            reply.addProperty("resultMsg", "device " + deviceId + " is not registered");
        } else {
            status = 200;
            registrations.put(deviceId, form);
            reply.addProperty("resultMsg", insert ? "registered" : "updated");
            reply.addProperty("responseData", deviceId);
        }
        reply.addProperty("returnCd", status == 200);
        send(exchange, status, reply);
    }

    private void menu(HttpExchange exchange) throws IOException {
        Path menu = appFolder(query(exchange).get("appcode")).resolve("menu.json");
        if (!Files.isRegularFile(menu)) {
            refuse(exchange, "unknown appcode");
            return;
        }
        send(exchange, 200, new JsonParser().parse(Files.readString(menu).replace("{SERVER}", baseUrl)));
    }

    /** The open notices of the app, only those of the popup type asked for when one is given. */
    private void notices(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        JsonArray all = read(query.get("appcode"), "notices.json");
        if (all == null) {
            refuse(exchange, "unknown appcode");
            return;
        }
        JsonArray open = new JsonArray();
        for (JsonElement element : all) {
            JsonObject notice = element.getAsJsonObject();
            if ("Y".equals(text(notice, "OPEN_YN")) && !"Y".equals(text(notice, "DELETE_YN"))
                    && (query.get("popup") == null || query.get("popup").equals(text(notice, "POPUP_TYPE")))) {
                open.add(notice);
            }
        }
        send(exchange, 200, model(open));
    }

    /** The content ids that were withdrawn: the app drops them from its stored pushes and bookmarks. */
    private void deleted(HttpExchange exchange) throws IOException {
        JsonArray ids = read(query(exchange).get("appcode"), "deleted.json");
        if (ids == null) {
            refuse(exchange, "unknown appcode");
            return;
        }
        JsonArray rows = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject row = new JsonObject();
            row.add("CID", id);
            rows.add(row);
        }
        send(exchange, 200, model(rows));
    }

    /** The details of exactly the content ids asked for, in that order; unknown ids are left out. */
    private void news(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        JsonArray all = read(query.get("appcode"), "news.json");
        if (all == null || query.get("ids") == null) {
            refuse(exchange, "appcode and ids are required");
            return;
        }
        Map<String, JsonElement> byId = new HashMap<>();
        for (JsonElement news : all) {
            byId.put(text(news.getAsJsonObject(), "CID"), news);
        }
        JsonArray rows = new JsonArray();
        List<String> ids = Arrays.asList(query.get("ids").split(","));
        for (String id : ids) {
            if (byId.containsKey(id)) {
                rows.add(byId.get(id));
            }
        }
        send(exchange, 200, model(rows));
    }

    private Path appFolder(String appCode) {
        return data.resolve(appCode == null ? "" : appCode);
    }

    private JsonArray read(String appCode, String file) throws IOException {
        Path path = appFolder(appCode).resolve(file);
        return Files.isRegularFile(path) ? new JsonParser().parse(Files.readString(path)).getAsJsonArray() : null;
    }

    private static JsonObject model(JsonArray rows) {
        JsonObject model = new JsonObject();
        model.add("DATA", rows);
        return model;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        return parse(exchange.getRequestURI().getRawQuery());
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void refuse(HttpExchange exchange, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("returnCd", false);
        reply.addProperty("resultMsg", message);
        send(exchange, 404, reply);
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
