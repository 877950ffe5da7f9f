/*
 * Completes a manager settings map with defaults and renders a template tree from source to target
 * with it. generate writes into the caller's Properties object, then passes a HashMap copy to
 * TemplateUtils.evaluateTree. Order matters: replicas must be set before the server list is
 * derived from it, and the product URL is checked before the home folder is derived from it. Data
 * centers and the product URL are required; all other keys have defaults.
 */
package com.mileren.nomad.templates;

import com.github.mustachejava.util.DecoratedCollection;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.stream.IntStream;

import org.mileren.blueprints.TemplateUtils;

public class ManagerTemplateGenerator {
    private static final String MANAGER_NAME = "manager.name";
    private static final String MANAGER_SERVERS = "manager.servers";
    private static final String MANAGER_REPLICAS = "manager.replicas";
    private static final String MANAGER_NETWORK_MBITS = "manager.network-mbits";
    private static final String MANAGER_MEMORY = "manager.memory";
    private static final String MANAGER_DATA_CENTERS = "manager.datacenters";
    private static final String MANAGER_REST_PORT = "manager.rest-port";
    private static final String MANAGER_ZK_PORT = "manager.zk-port";
    private static final String GS_PRODUCT_URL = "gs.productUrl";
    private static final String GS_HOMEDIR = "gs.homedir";

    private final Path source;
    private final Path target;
    private final Properties values;

    /**
     * Keeps the caller's Properties object itself, so values added by generate are visible to the
     * caller.
     */
    public ManagerTemplateGenerator(Path source, Path target, Properties values) {
        this.source = source;
        this.target = target;
        this.values = values;
    }

    public void generate() throws IOException {
        values.putIfAbsent(MANAGER_NAME, "manager");
        // Uses put rather than putIfAbsent because the comma string is replaced by a list. A
        // second generate on the same object would then find no String value under this key and
        // would throw.
        values.put(MANAGER_DATA_CENTERS, getDataCenters());
        // Must come before the servers default, since getManagerServers reads this value. A value
        // that is not an integer fails there with NumberFormatException.
        values.putIfAbsent(MANAGER_REPLICAS, "1");
        values.putIfAbsent(MANAGER_MEMORY, "256");
        values.putIfAbsent(MANAGER_NETWORK_MBITS, "10");
        // The argument is evaluated even when servers are already set; getManagerServers then
        // returns the existing value unchanged.
        values.putIfAbsent(MANAGER_SERVERS, getManagerServers());
        values.putIfAbsent(MANAGER_REST_PORT, "8090");
        values.putIfAbsent(MANAGER_ZK_PORT, "2181");

        // Throws if the URL is missing, before getHomedir calls endsWith on it.
        values.putIfAbsent(GS_PRODUCT_URL, getProductUrl());
        values.putIfAbsent(GS_HOMEDIR, getHomedir());

        // Templates see a plain map holding both String and list values.
        TemplateUtils.evaluateTree(source, target, new HashMap<>(values));
    }

    private String getHomedir() {
        String gsHomedir = values.getProperty(GS_HOMEDIR);
        if (gsHomedir != null) {
            return gsHomedir;
        }
        String val = values.getProperty(GS_PRODUCT_URL);
        if (!val.endsWith(".zip")) throw new IllegalArgumentException("expected .zip file in: " + val);
        int lastSeparator = val.lastIndexOf('/') + 1;
        final String folderName = val.substring(lastSeparator, val.length() - ".zip".length());
        return "local" + File.separator + folderName;
    }

    private String getProductUrl() {
        String val = values.getProperty(GS_PRODUCT_URL);
        if (val == null)
            throw new MissingVariableException(GS_PRODUCT_URL, "URL to a downloadable product zip file");
        return val;
    }

    private String getManagerServers() {
        String val = values.getProperty(MANAGER_SERVERS);
        if (val == null) {
            // Three replicas give
            // "manager-rest-0.service.consul,manager-rest-1.service.consul,manager-rest-2.service.consul";
            // zero or a negative count gives an empty string.
            int replicas = Integer.valueOf(values.getProperty(MANAGER_REPLICAS));
            StringBuilder managerServers = new StringBuilder();
            IntStream.range(0, replicas).forEach((i) -> {
                managerServers.append("manager-rest-").append(i).append(".service.consul");
                // A comma is added after every name except the last.
                managerServers.append(i + 1 < replicas ? "," : "");
            });
            return managerServers.toString();
        }
        return val;
    }

    private DecoratedCollection getDataCenters() {
        String val = values.getProperty(MANAGER_DATA_CENTERS);
        if (val == null)
            throw new MissingVariableException(MANAGER_DATA_CENTERS, "A list of val in the region which are eligible for task placement. This must be provided, and does not have a default.");
        // " dc1, dc2" becomes ["dc1", "dc2"]; an empty string yields a single empty element. The
        // mustache DecoratedCollection marks the first and last items for templates.
        String[] list = val.replaceAll(" ", "").split(",");
        return new DecoratedCollection<>(Arrays.asList(list));
    }

}
