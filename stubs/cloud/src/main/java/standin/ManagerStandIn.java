/*
 * Stand-in for the manager's REST service: GET /v2/pus lists each running processing-unit job of the
 * Nomad stand-in (a job whose Meta carries its topology) with one instance for each running
 * allocation of its "script" task.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class ManagerStandIn implements HttpHandler {
    private final NomadStandIn nomad;

    ManagerStandIn(NomadStandIn nomad) {
        this.nomad = nomad;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/v2/pus")) {
            StandInCloud.respond(exchange, 404, "text/plain", "not found");
            return;
        }
        JsonArray pus = new JsonArray();
        for (JsonObject job : nomad.jobs()) {
            JsonObject meta = job.has("Meta") && job.get("Meta").isJsonObject() ? job.getAsJsonObject("Meta") : new JsonObject();
            if (!job.get("Status").getAsString().equals("running") || !(meta.has("partitions") || meta.has("instances"))) continue;
            JsonObject topology = new JsonObject();
            for (String key : new String[]{"partitions", "backupsPerPartition", "instances"}) {
                if (meta.has(key)) topology.addProperty(key, meta.get(key).getAsInt());
            }
            JsonArray instances = new JsonArray();
            for (JsonObject allocation : nomad.allocations(job.get("ID").getAsString())) {
                JsonObject script = allocation.getAsJsonObject("TaskStates").getAsJsonObject("script");
                if (script != null && script.get("State").getAsString().equals("running")) {
                    JsonObject instance = new JsonObject();
                    instance.addProperty("id", allocation.get("Name").getAsString());
                    instances.add(instance);
                }
            }
            JsonObject pu = new JsonObject();
            pu.addProperty("name", job.get("ID").getAsString());
            pu.add("topology", topology);
            pu.add("instances", instances);
            pus.add(pu);
        }
        StandInCloud.respond(exchange, 200, "application/json", pus.toString());
    }
}
