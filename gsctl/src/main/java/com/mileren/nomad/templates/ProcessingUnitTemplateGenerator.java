/*
 * Completes the settings for a processing-unit job and renders a template tree from source to
 * target with them. generate first chooses a stateful or stateless mode: pu.partitions makes it
 * stateful, pu.instances stateless, and exactly one must be set. It then fills mode-specific and
 * shared defaults into the caller's Properties object, in an order where each derived value reads
 * keys already filled. Finally it passes a HashMap copy to TemplateUtils.evaluateTree. Name, data
 * centers, resource URL and product URL are required.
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

public class ProcessingUnitTemplateGenerator {

    private static final String PU_DATA_CENTERS = "pu.datacenters";
    private static final String MANAGER_SERVERS = "manager.servers";
    private static final String MANAGER_REPLICAS = "manager.replicas";
    private static final String PU_MEMORY = "pu.memory";
    private static final String GS_LICENSE = "gs.license";
    private static final String GS_PRODUCT_URL = "gs.productUrl";
    private static final String GS_HOMEDIR = "gs.homedir";
    private static final String PU_NAME = "pu.name";
    private static final String PU_INSTANCES = "pu.instances";
    private static final String PU_RESOURCE_URL = "pu.resourceUrl";


    /**
     * The stateful count; generate stores the expanded ids under pu.partitionIds.
     */
    public static final String PU_PARTITIONS = "pu.partitions";
    public static final String PU_PARTITION_IDS = "pu.partitionIds";

    public static final String PU_HA = "pu.ha";
    private final Path source;
    private final Path target;
    private final Properties values;

    /**
     * Keeps the caller's Properties object itself; generate adds defaults and derived values to
     * it.
     */
    public ProcessingUnitTemplateGenerator(Path source, Path target, Properties values) {
        this.source = source;
        this.target = target;
        this.values = values;
    }

    public void generate() throws IOException {
        // Checks only whether the key exists, not its value.
        boolean stateless = values.containsKey(PU_INSTANCES);
        boolean stateful = values.containsKey(PU_PARTITIONS);

        // Neither key set: there is no mode to render.
        if( !stateless && !stateful)
            throw new MissingVariableException(PU_INSTANCES + " | "+PU_PARTITIONS, "Either variable must be defined");

        // Both keys set: the mode is ambiguous, so generate rejects it.
        if( stateless && stateful )
            throw new IllegalArgumentException("Both " + PU_INSTANCES + " and " + PU_PARTITIONS + " are defined" );

        // getPuName throws when the name is absent, so putIfAbsent never actually supplies a
        // default here.
        values.putIfAbsent(PU_NAME, getPuName());
        // Replaced, not just defaulted, because the comma string becomes a list. A second generate
        // on the same object would then throw, since this key no longer holds a String value.
        values.put(PU_DATA_CENTERS, getDataCenters());
        values.putIfAbsent(PU_RESOURCE_URL, getResourceUrl());
        if( stateful ) {
            values.putIfAbsent(PU_HA, "false");
            values.putIfAbsent(PU_MEMORY, "512");
            // A non-integer value throws NumberFormatException.
            final int numberOfPartitions = Integer.valueOf(values.getProperty(PU_PARTITIONS));
            // Two partitions give [1, 2]; zero gives an empty array.
            final int[] partitionIds = IntStream.rangeClosed(1,numberOfPartitions).toArray();
            // Stored as an int array, so getProperty on this key returns null; only the template
            // map reads it.
            values.put(PU_PARTITION_IDS, partitionIds);
        }
        else {
            // Stateless units default to 128 instead of the stateful 512.
            values.putIfAbsent(PU_MEMORY, "128");
        }
        // Must precede the servers default, which reads the replica count.
        values.putIfAbsent(MANAGER_REPLICAS, "1");
        values.putIfAbsent(MANAGER_SERVERS, getManagerServers());
        values.putIfAbsent(GS_LICENSE, "tryme");
        // Throws if the URL is missing, before getHomedir calls endsWith on it.
        values.putIfAbsent(GS_PRODUCT_URL, getProductUrl());
        values.putIfAbsent(GS_HOMEDIR, getHomedir());


        TemplateUtils.evaluateTree(source, target, new HashMap<>(values));
    }

    private String getResourceUrl() {
        String val = values.getProperty(PU_RESOURCE_URL);
        if( val == null)
            throw new MissingVariableException(PU_RESOURCE_URL, "URL of downloadable service jar/war");
        return val;
    }

    private String getPuName() {
        String val = values.getProperty(PU_NAME);
        if( val == null)
            throw new MissingVariableException(PU_NAME, "Name of the service");
        return val;
    }

    private String getHomedir() {
        String gsHomedir = values.getProperty(GS_HOMEDIR);
        if( gsHomedir != null) {
            return gsHomedir;
        }
        String val = values.getProperty(GS_PRODUCT_URL);
        if( !val.endsWith(".zip")) throw new IllegalArgumentException("expected .zip file in: " + val);
        int lastSeparator = val.lastIndexOf('/')+1;
        final String folderName = val.substring(lastSeparator, val.length() - ".zip".length());
        return "local" + File.separator + folderName;
    }

    private String getProductUrl() {
        String val = values.getProperty(GS_PRODUCT_URL);
        if( val == null)
            throw new MissingVariableException(GS_PRODUCT_URL, "URL to a downloadable product zip file");
        return val;
    }

    private String getManagerServers() {
        String val = values.getProperty(MANAGER_SERVERS);
        if( val == null) {
            // Two replicas give "manager-rest-0.service.consul,manager-rest-1.service.consul";
            // zero gives an empty string.
            int replicas = Integer.valueOf(values.getProperty(MANAGER_REPLICAS));
            StringBuilder builder = new StringBuilder();
            IntStream.range(0,replicas).forEach((i)-> {
                builder.append("manager-rest-").append(i).append(".service.consul");
                builder.append(i+1 < replicas ? "," : "");
            });
            return builder.toString();
        }
        return val;
    }

    private DecoratedCollection getDataCenters() {
        String val = values.getProperty(PU_DATA_CENTERS);
        if( val == null)
            throw new MissingVariableException(PU_DATA_CENTERS, "A list of val in the region which are eligible for task placement. This must be provided, and does not have a default.");
        // "dc1, dc2" becomes ["dc1", "dc2"]; the mustache DecoratedCollection marks the first and
        // last items for templates.
        String[] list = val.replaceAll(" ", "").split(",");
        return new DecoratedCollection<>( Arrays.asList(list));
    }



}
