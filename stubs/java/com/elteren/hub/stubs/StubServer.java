package com.elteren.hub.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's API server, which is not part of this repository. It answers
 * get_category.php, get_subcategory.php?category_id=N and get_services.php?category_id=N or
 * ?subcategory_id=M from data.json in its folder, read again on every request, and serves the
 * image files that the data names. A missing or non-numeric id answers success false.
 */
public final class StubServer {
    private final Path folder;
    private final HttpServer server;

    public StubServer(Path folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/get_category.php", exchange -> answer(exchange, categories()));
        server.createContext("/get_subcategory.php", exchange -> answer(exchange,
                listUnder("subcategories", "category_id", query(exchange))));
        server.createContext("/get_services.php", exchange -> {
            Map<String, String> query = query(exchange);
            String key = query.containsKey("subcategory_id") ? "subcategory_id" : "category_id";
            answer(exchange, listUnder("services", key, query));
        });
        server.createContext("/", this::file);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject data() throws IOException {
        try (Reader reader = Files.newBufferedReader(folder.resolve("data.json"))) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    /** Every category, with has_subcategories true where a subcategory names it. */
    private JsonObject categories() throws IOException {
        JsonObject data = data();
        JsonArray categories = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject().deepCopy();
            int id = category.get("id").getAsInt();
            category.addProperty("has_subcategories",
                    under(data.getAsJsonArray("subcategories"), "category_id", id).size() > 0);
            categories.add(category);
        }
        return success("categories", categories);
    }

    /** The entries of list whose key field is the id that the query gives for key. */
    private JsonObject listUnder(String list, String key, Map<String, String> query)
            throws IOException {
        try {
            int id = Integer.parseInt(query.getOrDefault(key, ""));
            return success(list, under(data().getAsJsonArray(list), key, id));
        } catch (NumberFormatException e) {
            JsonObject failure = new JsonObject();
            failure.addProperty("success", false);
            failure.addProperty("message", key + " must be a number");
            return failure;
        }
    }

    private static JsonArray under(JsonArray entries, String key, int id) {
        JsonArray found = new JsonArray();
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.has(key) && entry.get(key).getAsInt() == id) {
                JsonObject shown = entry.deepCopy();
                shown.remove("category_id");
                shown.remove("subcategory_id");
                found.add(shown);
            }
        }
        return found;
    }

    private static JsonObject success(String list, JsonArray entries) {
        JsonObject response = new JsonObject();
        response.addProperty("success", true);
        response.add(list, entries);
        return response;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void answer(HttpExchange exchange, JsonObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An image path from the data, relative to this folder. */
    private void file(HttpExchange exchange) throws IOException {
        Path path = folder.resolve(exchange.getRequestURI().getPath().substring(1));
        if (Files.isRegularFile(path)) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            send(exchange, 200, Files.readAllBytes(path));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
