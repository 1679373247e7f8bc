/*
 * Stand-in for the fleet API server, which can't be had here: a small working replacement on the
 * JDK's HTTP server and Gson. It loads users, drivers, owners, customers, orders and ratings from a
 * JSON data file, keeps every update in memory while it runs, and serves the routes of the app's
 * Network/APIInterface. It also takes the push messages of MapsActivity at /fcm/send, records each
 * one and prints it.
 *
 * Start: java fleetapi.FleetApiServer DATA_FILE PORT
 */
package fleetapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FleetApiServer implements HttpHandler {

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final HttpServer server;
    /** The push messages received, each with to, title and body. */
    public final List<JsonObject> messages = new ArrayList<>();

    public FleetApiServer(Reader data, int port) throws IOException {
        this.data = gson.fromJson(data, JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        FleetApiServer api = new FleetApiServer(new FileReader(args[0]), Integer.parseInt(args[1]));
        System.out.println("Fleet API at http://127.0.0.1:" + api.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] p = exchange.getRequestURI().getPath().substring(1).split("/");
        JsonObject body = method.equals("GET") ? null
                : gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        int code = 200;
        JsonElement answer = null;
        String route = method + " " + (p.length > 1 ? p[1] : p[0]) + (p.length > 3 ? "/" + p[2] : "");

        switch (route) {
            // A push message gets an empty JSON object back, and no Authorization key is checked
            // in this stub. Firebase Cloud Messaging's legacy send endpoint works differently: it
            // refuses a request without a valid server key with status 401. Otherwise it answers
            // with success and failure counts and a result for each target.
            case "POST send":
                JsonObject notification = body.getAsJsonObject("notification");
                JsonObject message = new JsonObject();
                message.add("to", body.get("to"));
                message.add("title", notification.get("title"));
                message.add("body", notification.get("body"));
                messages.add(message);
                System.out.println("Push message: " + message);
                answer = new JsonObject();
                break;
            case "GET user/check":
                answer = find("users", "cellphone", p[3]);
                code = answer == null ? 204 : 200;
                break;
            case "GET user/login":
                String pass = query(exchange, "pass");
                for (JsonElement user : data.getAsJsonArray("users")) {
                    JsonObject u = user.getAsJsonObject();
                    if ((p[3].equals(text(u, "cellphone")) || p[3].equals(text(u, "email"))) && pass.equals(text(u, "password"))) {
                        answer = u;
                    }
                }
                break;
            case "GET user":
            case "PUT user":
                answer = update(find("users", "user_id", p[2]), body);
                break;
            case "GET driver":
            case "PUT driver":
                answer = update(find("drivers", "user_id", p[2]), body);
                break;
            case "GET customer":
                answer = find("customers", "user_id", p[2]);
                break;
            case "GET Owner/Driver":
                JsonObject driver = find("drivers", "user_id", p[3]);
                answer = driver == null ? null : find("owners", "owner_id", text(driver, "owner_id"));
                break;
            case "GET order/driver":
                for (JsonObject order : driverOrders(p[3])) {
                    if (answer == null || pickup(order).compareTo(pickup(answer.getAsJsonObject())) > 0) {
                        answer = order;
                    }
                }
                break;
            case "GET order/Driver":
                answer = list(driverOrders(p[3]));
                break;
            case "PUT trip":
                for (JsonElement order : data.getAsJsonArray("orders")) {
                    JsonObject trip = order.getAsJsonObject().getAsJsonObject("trip_item");
                    if (p[2].equals(text(trip, "id"))) {
                        answer = update(trip, body);
                    }
                }
                break;
            case "GET rating/Driver":
                List<JsonObject> ratings = new ArrayList<>();
                for (JsonObject order : driverOrders(p[3])) {
                    for (JsonElement rating : data.getAsJsonArray("ratings")) {
                        if (text(order.getAsJsonObject("trip_item"), "id").equals(text(rating.getAsJsonObject(), "trip_id"))) {
                            ratings.add(rating.getAsJsonObject());
                        }
                    }
                }
                answer = list(ratings);
                break;
            case "POST rating":
                body.addProperty("id", data.getAsJsonArray("ratings").size() + 1);
                data.getAsJsonArray("ratings").add(body);
                answer = body;
                break;
            default:
                code = 404;
        }
        if (answer == null && code == 200) {
            code = 404;
        }
        byte[] out = answer == null ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, answer == null ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String text(JsonObject record, String key) {
        JsonElement value = record.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String pickup(JsonObject order) {
        return text(order.getAsJsonObject("trip_item"), "pickup_time");
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonElement record : data.getAsJsonArray(table)) {
            if (value.equals(text(record.getAsJsonObject(), key))) {
                return record.getAsJsonObject();
            }
        }
        return null;
    }

    /** Writes the fields the body carries into the record, and answers the record. */
    private static JsonObject update(JsonObject record, JsonObject body) {
        if (record != null && body != null) {
            for (String key : body.keySet()) {
                record.add(key, body.get(key));
            }
        }
        return record;
    }

    private List<JsonObject> driverOrders(String driverId) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement order : data.getAsJsonArray("orders")) {
            if (driverId.equals(text(order.getAsJsonObject(), "driver_id"))) {
                orders.add(order.getAsJsonObject());
            }
        }
        return orders;
    }

    private JsonArray list(List<JsonObject> records) {
        if (records.isEmpty()) {
            return null;
        }
        JsonArray array = new JsonArray();
        for (JsonObject record : records) {
            array.add(record);
        }
        return array;
    }
}
