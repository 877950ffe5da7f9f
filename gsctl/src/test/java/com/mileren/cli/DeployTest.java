package com.mileren.cli;

import static com.mileren.cli.CreateDestroyTest.status;
import static com.mileren.cli.GsctlRun.gsctl;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInCloud;

class DeployTest {
    private static final String PU_URL = "http://127.0.0.1:9/processor.jar";
    private static Path folder;
    private static StandInCloud cloud;

    @BeforeAll
    static void createCluster() throws Exception {
        cloud = new StandInCloud(GsctlRun.EC2_PORT);
        folder = Files.createTempDirectory("gsctl-deploy");
        assertEquals(0, gsctl(folder, "init", "--cluster-name", "deploy").exitCode);
        GsctlRun create = gsctl(folder, "create");
        assertEquals(0, create.exitCode, create.output);
    }

    @AfterAll
    static void stopCloud() throws Exception {
        cloud.stop();
    }

    @Test
    void deployStatefulRunsBackedUpPartitionsAndAddsBothDashboards() throws Exception {
        GsctlRun run = gsctl(folder, "deploy", "stateful", "orders", PU_URL, "--partitions", "2", "--ha", "-p", "k1=v1", "-p", "k2=v2");

        assertEquals(0, run.exitCode, run.output);
        assertEquals(4, runningScripts("orders"));
        String job = cloud.nomad().job("orders").toString();
        for (String value : new String[]{PU_URL, "\"MemoryMB\":512", "\"GS_LICENSE\":\"tryme\"", "k1=v1;k2=v2",
                "mileren-xap-enterprise-15.2.0-m6-ci-18.zip"}) {
            assertTrue(job.contains(value), value + " in " + job);
        }
        assertTrue(cloud.nomad().grafana().titles().containsAll(List.of("ProcessingUnit-orders", "Space-orders")));
    }

    @Test
    void deployStatelessRunsInstancesWithProcessingUnitDashboardOnly() throws Exception {
        GsctlRun run = gsctl(folder, "deploy", "stateless", "web", PU_URL, "--instances", "2");

        assertEquals(0, run.exitCode, run.output);
        assertEquals(2, runningScripts("web"));
        assertTrue(cloud.nomad().grafana().titles().contains("ProcessingUnit-web"));
        assertFalse(cloud.nomad().grafana().titles().contains("Space-web"));
    }

    @Test
    void deployRefusesOptionsOfTheOtherTemplate() throws Exception {
        GsctlRun statelessHa = gsctl(folder, "deploy", "stateless", "wrong1", PU_URL, "--ha");
        assertEquals(1, statelessHa.exitCode);
        assertTrue(statelessHa.output.contains("cannot set parameters --partitions and --ha for stateless job"), statelessHa.output);

        GsctlRun statefulInstances = gsctl(folder, "deploy", "stateful", "wrong2", PU_URL, "--instances", "2");
        assertEquals(1, statefulInstances.exitCode);
        assertTrue(statefulInstances.output.contains("cannot set parameter --instances for stateful job"), statefulInstances.output);

        assertNull(cloud.nomad().job("wrong1"));
        assertNull(cloud.nomad().job("wrong2"));
    }

    @Test
    void serviceAddressPrintsUrlsThatAnswer() throws Exception {
        assertEquals(200, status(address("grafana") + "/api/search"));
        assertEquals(200, status(address("manager") + "/v2/pus"));
        assertEquals(200, status(address("nomad") + "/v1/nodes"));
        assertEquals("Service foo is unknown", address("foo"));
    }

    @Test
    void undeployStopsTheJobAndRemovesItsDashboards() throws Exception {
        assertEquals(0, gsctl(folder, "deploy", "stateful", "gone", PU_URL).exitCode);

        GsctlRun run = gsctl(folder, "undeploy", "gone");

        assertEquals(0, run.exitCode, run.output);
        assertEquals("dead", cloud.nomad().job("gone").get("Status").getAsString());
        assertEquals(0, runningScripts("gone"));
        assertFalse(cloud.nomad().grafana().titles().contains("ProcessingUnit-gone"));
        assertFalse(cloud.nomad().grafana().titles().contains("Space-gone"));

        GsctlRun again = gsctl(folder, "undeploy", "gone");
        assertEquals(1, again.exitCode);
        assertTrue(again.output.contains("gone is not a running job - could not stop it"), again.output);
    }

    private static String address(String service) throws Exception {
        GsctlRun run = gsctl(folder, "service-address", service);
        assertEquals(0, run.exitCode, run.output);
        String[] lines = run.output.trim().split("\n");
        return lines[lines.length - 1];
    }

    private static long runningScripts(String job) {
        return CreateDestroyTest.runningTasks(cloud, job, "script");
    }
}
