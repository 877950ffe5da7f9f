/*
 * Stand-in cloud for gsctl on this machine's loopback: starts the EC2 stand-in (HTTP on the given
 * port, 8787 by default), the SSH machines (port 22) and Nomad (port 4646); Nomad starts Grafana
 * and the manager's REST service on the ports their jobs reserve. Nothing here runs a real machine.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInCloud {
    public static final String HOST = "127.0.0.1";

    private final List<HttpServer> servers = new ArrayList<>();
    private final Path folder;
    private final Ec2StandIn ec2;
    private final NomadStandIn nomad;
    private final SshStandIn ssh;

    public StandInCloud(int ec2Port) throws IOException {
        // State lives only in memory and in a fresh temporary folder, so nothing carries over to
        // the next run.
        folder = Files.createTempDirectory("stand-in-cloud");
        ec2 = new Ec2StandIn();
        nomad = new NomadStandIn(this);
        ssh = new SshStandIn(ec2, folder);
        serve(ec2Port, ec2);
        serve(4646, nomad);
        // Every instance is this one SSH server on the loopback address, where EC2 instances each
        // run their own.
        ssh.start(22);
        System.out.println("Stand-in cloud: EC2 on http://" + HOST + ":" + ec2Port + ", Nomad on http://" + HOST
                + ":4646, SSH on " + HOST + ":22, files and command log in " + folder);
    }

    public static void main(String[] args) throws IOException {
        new StandInCloud(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
    }

    public Ec2StandIn ec2() {
        return ec2;
    }

    public NomadStandIn nomad() {
        return nomad;
    }

    public SshStandIn ssh() {
        return ssh;
    }

    synchronized void serve(int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        server.createContext("/", handler);
        server.start();
        servers.add(server);
    }

    public synchronized void stop() throws IOException {
        servers.forEach(server -> server.stop(0));
        ssh.stop();
    }

    static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static Map<String, String> form(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }
}
