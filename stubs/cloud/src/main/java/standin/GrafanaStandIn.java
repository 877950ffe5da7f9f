/*
 * Stand-in for Grafana's HTTP API as gsctl uses it: store a dashboard, search them, delete one by
 * uid; every call needs the basic authentication admin:admin.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GrafanaStandIn implements HttpHandler {
    /**
     * Only admin:admin passes here; a real Grafana server also accepts its other users and API
     * tokens.
     */
    private static final String AUTHORIZATION = "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes());
    /** Each dashboard's title by uid. */
    private final Map<String, String> dashboards = new LinkedHashMap<>();

    public synchronized List<String> titles() {
        return new ArrayList<>(dashboards.values());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (!AUTHORIZATION.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            StandInCloud.respond(exchange, 401, "application/json", "{\"message\":\"Unauthorized\"}");
            return;
        }
        synchronized (this) {
            if (method.equals("POST") && path.startsWith("/api/dashboards/db")) {
                JsonObject dashboard = JsonParser.parseString(StandInCloud.body(exchange)).getAsJsonObject().getAsJsonObject("dashboard");
                String title = dashboard.get("title").getAsString();
                String uid = dashboard.has("uid") && !dashboard.get("uid").isJsonNull() ? dashboard.get("uid").getAsString()
                        : UUID.randomUUID().toString().substring(0, 9);
                // A dashboard with the same title is replaced whatever its folder, and any
                // overwrite flag is ignored; Grafana answers 412 for a title already in that
                // folder or an existing uid unless overwrite is set.
                dashboards.values().remove(title);
                dashboards.put(uid, title);
                StandInCloud.respond(exchange, 200, "application/json", "{\"status\":\"success\",\"uid\":\"" + uid + "\"}");
            } else if (method.equals("GET") && path.equals("/api/search")) {
                JsonArray found = new JsonArray();
                // Query parameters are ignored and every dashboard is listed; Grafana filters by
                // query, type and tag.
                dashboards.forEach((uid, title) -> {
                    JsonObject item = new JsonObject();
                    item.addProperty("uid", uid);
                    item.addProperty("title", title);
                    item.addProperty("type", "dash-db");
                    found.add(item);
                });
                StandInCloud.respond(exchange, 200, "application/json", found.toString());
            } else if (method.equals("DELETE") && path.startsWith("/api/dashboards/uid/")
                    && dashboards.remove(path.substring("/api/dashboards/uid/".length())) != null) {
                StandInCloud.respond(exchange, 200, "application/json", "{\"message\":\"Dashboard deleted\"}");
            } else {
                StandInCloud.respond(exchange, 404, "application/json", "{\"message\":\"Not found\"}");
            }
        }
    }
}
