package com.mileren.nomad.templates;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Renders the templates shipped in the templates folder. */
class TemplateGeneratorsTest {
    private static final Path TEMPLATES = Paths.get("templates");

    @TempDir
    Path output;

    @Test
    void managerDefaultsFillTheFileAndGivenValuesWin() throws Exception {
        String defaults = manager(properties("manager.datacenters", "dc1, dc2", "gs.productUrl", Main.PRODUCT_URL));
        for (String value : new String[]{"job \"manager\"", "[\"dc1\", \"dc2\"]", "count = 1", "\"manager-rest-0.service.consul\"",
                "static = 8090", "static = 2181", "memory = 256", "mbits = 10", "source      = \"" + Main.PRODUCT_URL + "\"",
                "\"local/mileren-xap-enterprise-15.2.0-m6-ci-18/bin/gs.sh\""}) {
            assertTrue(defaults.contains(value), value + " in " + defaults);
        }

        String given = manager(properties("manager.datacenters", "dc1", "gs.productUrl", Main.PRODUCT_URL, "manager.replicas", "2",
                "manager.rest-port", "9090", "gs.homedir", "/opt/gs"));
        for (String value : new String[]{"count = 2", "manager-rest-0.service.consul,manager-rest-1.service.consul", "static = 9090", "\"/opt/gs/bin/gs.sh\""}) {
            assertTrue(given.contains(value), value + " in " + given);
        }
    }

    @Test
    void statefulHasAGroupPerPartitionAndHa() throws Exception {
        String job = processingUnit("stateful", properties("pu.name", "orders", "pu.datacenters", "dc1", "pu.partitions", "3", "pu.ha", "true",
                "pu.resourceUrl", "https://artifacts.example/orders.jar", "gs.productUrl", Main.PRODUCT_URL));

        for (String value : new String[]{"group \"partition-1\"", "group \"partition-2\"", "group \"partition-3\"", "\"ha=true\"",
                "\"id=3\"", "memory = 512", "GS_LICENSE         = \"tryme\"", "https://artifacts.example/orders.jar"}) {
            assertTrue(job.contains(value), value + " in " + job);
        }
        assertFalse(job.contains("partition-4"), job);
    }

    @Test
    void statelessRunsItsInstances() throws Exception {
        String job = processingUnit("stateless", properties("pu.name", "web", "pu.datacenters", "dc1", "pu.instances", "4",
                "pu.resourceUrl", "https://artifacts.example/web.jar", "gs.productUrl", Main.PRODUCT_URL));

        assertTrue(job.contains("count = 4"), job);
        assertTrue(job.contains("memory = 128"), job);
    }

    @Test
    void missingOrConflictingVariablesAreRefused() {
        assertThrows(MissingVariableException.class, () -> processingUnit("stateless", properties("pu.name", "web", "pu.datacenters", "dc1",
                "pu.resourceUrl", "https://a/web.jar", "gs.productUrl", Main.PRODUCT_URL)));
        assertThrows(IllegalArgumentException.class, () -> processingUnit("stateless", properties("pu.name", "web", "pu.datacenters", "dc1",
                "pu.instances", "1", "pu.partitions", "1", "pu.resourceUrl", "https://a/web.jar", "gs.productUrl", Main.PRODUCT_URL)));
        assertThrows(MissingVariableException.class, () -> manager(properties("gs.productUrl", Main.PRODUCT_URL)));
        assertThrows(MissingVariableException.class, () -> manager(properties("manager.datacenters", "dc1")));
        IllegalArgumentException notZip = assertThrows(IllegalArgumentException.class,
                () -> manager(properties("manager.datacenters", "dc1", "gs.productUrl", "http://releases.example/xap.tar.gz")));
        assertTrue(notZip.getMessage().startsWith("expected .zip file"));
    }

    private String manager(Properties properties) throws Exception {
        Path target = output.resolve("manager.nomad");
        new ManagerTemplateGenerator(TEMPLATES.resolve("manager.template"), target, properties).generate();
        return Files.readString(target);
    }

    private String processingUnit(String template, Properties properties) throws Exception {
        Path target = output.resolve(template + ".nomad");
        new ProcessingUnitTemplateGenerator(TEMPLATES.resolve(template + ".template"), target, properties).generate();
        return Files.readString(target);
    }

    private static Properties properties(String... pairs) {
        Properties properties = new Properties();
        for (int i = 0; i < pairs.length; i += 2) properties.put(pairs[i], pairs[i + 1]);
        return properties;
    }
}
