/*
 * `main` requests a fixed URL and prints the HTTP status code. The private helpers read a hosts
 * YAML file to print the Grafana and manager service URLs through `NomadUtils`, and join a map
 * into key=value pairs.
 */
package com.mileren.cli;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.mileren.cli.model.DSOException;
import com.mileren.cli.model.Hosts;
import com.mileren.cli.utils.NomadUtils;
import com.hashicorp.nomad.javasdk.NomadException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Map;

public class MyMain {

    public static void main(String[] args) throws Exception {
        URL url = new URL("https://files.example/tools/raw/test/feeder.jar");
        HttpURLConnection huc = (HttpURLConnection) url.openConnection();
        // `getResponseCode` sends the request and blocks until the status line arrives.
        System.out.println(huc.getResponseCode());
    }

    private static void getManagerAndGrafanaUrl() throws IOException, NomadException, DSOException {
        ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
        Hosts hosts = mapper.readValue(Paths.get("/home/user/nomad-workspace/.universe/hosts.yml").toFile(), Hosts.class);
        System.out.println(NomadUtils.getServiceUrl(hosts, "grafana", "grafana", "grafana", "http"));
        System.out.println(NomadUtils.getServiceUrl(hosts, "manager", "1", "script", "_REST_PORT"));
    }

    /**
     * Joins entries as key=value separated by semicolons in the map's iteration order; {a=1, b=2}
     * gives "a=1;b=2". For an empty map `lastIndexOf` returns -1 and `substring(0, -1)` throws
     * `StringIndexOutOfBoundsException`.
     */
    private static String generatePropsString(Map<String, String> properties){
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append(";");
        }
        // Cuts the semicolon that follows the last entry.
        int index = sb.lastIndexOf(";");
        return sb.substring(0, index);
    }
}
