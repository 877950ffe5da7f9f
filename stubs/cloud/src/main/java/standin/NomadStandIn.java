/*
 * Stand-in for a Nomad server: the HTTP API calls gsctl makes through nomad-sdk (jobs, a job's
 * allocations, nodes, one allocation). Its nodes are the EC2 stand-in's running instances.
 * Registering a job places its allocations as running, and starts Grafana or the manager's REST
 * service on the ports their tasks reserve; deregistering stops the job.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class NomadStandIn implements HttpHandler {
    private final StandInCloud cloud;
    private final Map<String, JsonObject> jobs = new LinkedHashMap<>();
    private final List<JsonObject> allocations = new ArrayList<>();
    private final Set<Integer> servedPorts = new HashSet<>();
    private final GrafanaStandIn grafana = new GrafanaStandIn();
    private long index = 1;

    NomadStandIn(StandInCloud cloud) {
        this.cloud = cloud;
    }

    public GrafanaStandIn grafana() {
        return grafana;
    }

    public synchronized JsonObject job(String id) {
        return jobs.get(id);
    }

    public synchronized List<JsonObject> jobs() {
        return new ArrayList<>(jobs.values());
    }

    public synchronized List<JsonObject> allocations(String jobId) {
        return allocations.stream().filter(a -> a.get("JobID").getAsString().equals(jobId)).collect(Collectors.toList());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        JsonElement answer;
        synchronized (this) {
            if (path.equals("/v1/jobs") && method.equals("GET")) {
                answer = new JsonArray();
                // Each job stub carries only ID, Name, Type and Status; Nomad's job list also
                // gives fields such as Priority, JobSummary and the create and modify indexes.
                jobs.values().forEach(job -> answer.getAsJsonArray().add(stub(job, "ID", "Name", "Type", "Status")));
            } else if (path.equals("/v1/jobs")) {
                answer = register(JsonParser.parseString(StandInCloud.body(exchange)).getAsJsonObject().getAsJsonObject("Job"));
            } else if (path.matches("/v1/job/[^/]+/allocations")) {
                answer = new JsonArray();
                allocations(path.split("/")[3]).forEach(answer.getAsJsonArray()::add);
            } else if (path.startsWith("/v1/job/") && method.equals("DELETE") && jobs.containsKey(path.substring(8))) {
                answer = deregister(path.substring(8));
            } else if (path.equals("/v1/nodes")) {
                answer = new JsonArray();
                for (Map<String, String> instance : cloud.ec2().runningInstances()) {
                    JsonObject node = new JsonObject();
                    node.addProperty("ID", nodeId(instance.get("id")));
                    node.addProperty("Name", instance.get("id"));
                    node.addProperty("Address", instance.get("privateIp"));
                    node.addProperty("Datacenter", "dc1");
                    node.addProperty("Status", "ready");
                    answer.getAsJsonArray().add(node);
                }
            } else {
                answer = allocations.stream().filter(a -> path.equals("/v1/allocation/" + a.get("ID").getAsString())).findFirst().orElse(null);
            }
        }
        // One counter serves as the index for every endpoint, and query parameters are never read,
        // so a blocking query with ?index returns at once instead of waiting as it does on Nomad.
        exchange.getResponseHeaders().set("X-Nomad-Index", String.valueOf(index));
        exchange.getResponseHeaders().set("X-Nomad-LastContact", "0");
        exchange.getResponseHeaders().set("X-Nomad-KnownLeader", "true");
        if (answer == null) StandInCloud.respond(exchange, 404, "text/plain", "not found: " + path);
        else StandInCloud.respond(exchange, 200, "application/json", answer.toString());
    }

    /** Places Count allocations of each group spread over the nodes, or one a node for a system job. */
    private JsonObject register(JsonObject job) throws IOException {
        String id = job.get("ID").getAsString();
        job.addProperty("Status", "running");
        jobs.put(id, job);
        // Registering again always drops and replaces the job's allocations, where Nomad leaves
        // the allocations of an unchanged job running.
        allocations.removeIf(a -> a.get("JobID").getAsString().equals(id));
        List<Map<String, String>> nodes = cloud.ec2().runningInstances();
        boolean system = job.has("Type") && job.get("Type").getAsString().equals("system");
        int placed = 0;
        for (JsonElement groupElement : job.getAsJsonArray("TaskGroups")) {
            JsonObject group = groupElement.getAsJsonObject();
            int count = system ? nodes.size() : group.has("Count") ? group.get("Count").getAsInt() : 1;
            // Resources, constraints and datacenters are not checked, and allocations start
            // running at once; Nomad places them as pending, and with no nodes it queues them,
            // where this places none.
            for (int i = 0; i < count && !nodes.isEmpty(); i++) {
                place(job, group, nodes.get((system ? i : placed++) % nodes.size()).get("id"), i);
            }
        }
        return evaluation();
    }

    private void place(JsonObject job, JsonObject group, String instanceId, int i) throws IOException {
        JsonObject allocation = new JsonObject();
        allocation.addProperty("ID", UUID.randomUUID().toString());
        allocation.addProperty("Name", job.get("ID").getAsString() + "." + group.get("Name").getAsString() + "[" + i + "]");
        allocation.addProperty("JobID", job.get("ID").getAsString());
        allocation.addProperty("TaskGroup", group.get("Name").getAsString());
        allocation.addProperty("NodeID", nodeId(instanceId));
        allocation.addProperty("DesiredStatus", "run");
        allocation.addProperty("ClientStatus", "running");
        JsonObject states = new JsonObject();
        JsonObject resources = new JsonObject();
        for (JsonElement taskElement : group.getAsJsonArray("Tasks")) {
            JsonObject task = taskElement.getAsJsonObject();
            JsonObject state = new JsonObject();
            state.addProperty("State", "running");
            states.add(task.get("Name").getAsString(), state);
            JsonObject taskResources = task.has("Resources") ? task.getAsJsonObject("Resources") : new JsonObject();
            resources.add(task.get("Name").getAsString(), taskResources);
            if (taskResources.has("Networks") && !taskResources.get("Networks").isJsonNull()) {
                for (JsonElement network : taskResources.getAsJsonArray("Networks")) {
                    if (network.getAsJsonObject().has("ReservedPorts")) {
                        for (JsonElement port : network.getAsJsonObject().getAsJsonArray("ReservedPorts")) {
                            serve(job.get("ID").getAsString(), port.getAsJsonObject());
                        }
                    }
                }
            }
        }
        allocation.add("TaskStates", states);
        allocation.add("TaskResources", resources);
        allocations.add(allocation);
    }

    /** Grafana on the grafana job's "http" port, the manager's REST service on each "_REST_PORT". */
    private void serve(String jobId, JsonObject port) throws IOException {
        String label = port.get("Label").getAsString();
        int value = port.get("Value").getAsInt();
        if (servedPorts.contains(value)) return;
        if (label.equals("_REST_PORT")) cloud.serve(value, new ManagerStandIn(this));
        else if (jobId.equals("grafana") && label.equals("http")) cloud.serve(value, grafana);
        else return;
        servedPorts.add(value);
    }

    private JsonObject deregister(String id) {
        // The job turns dead at once, and the services that serve started stay up, unlike the
        // tasks of a stopped Nomad job.
        jobs.get(id).addProperty("Status", "dead");
        for (JsonObject allocation : allocations(id)) {
            allocation.addProperty("DesiredStatus", "stop");
            allocation.addProperty("ClientStatus", "complete");
            allocation.getAsJsonObject("TaskStates").entrySet().forEach(e -> e.getValue().getAsJsonObject().addProperty("State", "dead"));
        }
        return evaluation();
    }

    private JsonObject evaluation() {
        index++;
        JsonObject answer = new JsonObject();
        answer.addProperty("EvalID", UUID.randomUUID().toString());
        answer.addProperty("JobModifyIndex", index);
        return answer;
    }

    private static JsonObject stub(JsonObject job, String... fields) {
        JsonObject stub = new JsonObject();
        for (String field : fields) if (job.has(field)) stub.add(field, job.get(field));
        return stub;
    }

    private static String nodeId(String instanceId) {
        return UUID.nameUUIDFromBytes(instanceId.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
