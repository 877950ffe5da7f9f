/*
 * End-to-end tests of gsctl create and destroy against StandInCloud, whose EC2, SSH and Nomad
 * views record what gsctl did. Each test gets a fresh cloud and a folder set up by init, runs
 * gsctl in that folder and checks the cloud's resources, the YAML state files under .gsctl and the
 * UI addresses printed in the output. A refused create must exit 1 before it makes any VPC or
 * instance. destroy must remove every resource and file it recorded and leave provision.yml as it
 * was, and a destroy that fails must keep the ids it did not remove so that a later run can
 * finish.
 */
package com.mileren.cli;

import static com.mileren.cli.GsctlRun.gsctl;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.mileren.cli.model.AWSDynamicResources;
import com.mileren.cli.model.Hosts;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.ec2.Ec2Client;
import standin.StandInCloud;

class CreateDestroyTest {
    /**
     * Reads the YAML state files that gsctl writes.
     */
    private static final ObjectMapper YAML = new ObjectMapper(new YAMLFactory());

    @TempDir
    Path folder;
    /**
     * Created before each test and stopped after it, so one test's resources do not carry over.
     */
    private StandInCloud cloud;

    @BeforeEach
    void startCloud() throws Exception {
        cloud = new StandInCloud(GsctlRun.EC2_PORT);
        // A dot in the name goes into the key pair's and its pem file's names.
        assertEquals(0, gsctl(folder, "init", "--cluster-name", "demo.1").exitCode);
    }

    @AfterEach
    void stopCloud() throws Exception {
        cloud.stop();
    }

    @Test
    void createProvisionsInstallsAndRunsBuiltInJobs() throws Exception {
        // Runs with the provision.yml that init wrote, unchanged.
        GsctlRun run = gsctl(folder, "create");

        assertEquals(0, run.exitCode, run.output);
        Hosts hosts = YAML.readValue(folder.resolve(".gsctl/hosts.yml").toFile(), Hosts.class);
        // The default provision gives three servers and one client.
        assertEquals(3, hosts.getServers().size());
        assertEquals(1, hosts.getClients().size());
        AWSDynamicResources resources = YAML.readValue(folder.resolve(".gsctl/resources.yml").toFile(), AWSDynamicResources.class);
        // Each id recorded in resources.yml must name a resource of its type in the cloud.
        assertTrue(cloud.ec2().resources("vpc").containsKey(resources.getVpc()));
        assertTrue(cloud.ec2().resources("internet-gateway").containsKey(resources.getGateway()));
        assertTrue(cloud.ec2().resources("subnet").containsKey(resources.getSubnet()));
        assertTrue(cloud.ec2().resources("route-table").containsKey(resources.getRouteTable()));
        assertTrue(cloud.ec2().resources("security-group").containsKey(resources.getSecurityGroup()));
        assertTrue(cloud.ec2().resources("image").containsKey(resources.getAmi()));
        // Exactly one key pair exists, and it is the one that was recorded.
        assertEquals(cloud.ec2().keyNames(), List.of(resources.getKeyPair().getKeyName()));
        // The pem file must be readable by its owner only.
        assertEquals(Set.of(PosixFilePermission.OWNER_READ), Files.getPosixFilePermissions(Path.of(resources.getKeyPair().getKeyPath())));
        // The SSH command log shows a node set up with NODE_MODE='client'.
        assertTrue(Files.readString(cloud.ssh().log()).contains("NODE_MODE='client'"));

        // telegraf runs on all four machines and manager three times; influxdb and grafana run
        // once each.
        assertRunning("influxdb", "influxdb", 1);
        assertRunning("grafana", "grafana", 1);
        assertRunning("telegraf", "telegraf", 4);
        assertRunning("manager", "script", 3);
        // Each UI address is taken from the printed output and must answer 200.
        assertEquals(200, status(printedUrl(run.output, "Nomad UI") + "/v1/jobs"));
        assertEquals(200, status(printedUrl(run.output, "Manager UI") + "/v2/pus"));
        assertEquals(200, status(printedUrl(run.output, "Grafana UI") + "/api/search"));
    }

    @Test
    void createDevRunsOneManager() throws Exception {
        // With --dev only one manager allocation runs, and the output ends with Done.
        GsctlRun run = gsctl(folder, "create", "--dev");

        assertEquals(0, run.exitCode, run.output);
        assertTrue(run.output.trim().endsWith("Done"), run.output);
        assertRunning("manager", "script", 1);
    }

    @Test
    void createRefusesBeforeMakingResources() throws Exception {
        // Each refused run changes one thing in provision.yml, and the file is restored
        // afterwards.
        String provision = Files.readString(folder.resolve("provision.yml"));

        // Lowering count: 3 to 2 must be refused by the servers count rule.
        Files.writeString(folder.resolve("provision.yml"), provision.replace("count: 3", "count: 2"));
        GsctlRun twoServers = gsctl(folder, "create");
        assertTrue(twoServers.output.contains("Servers count must be 3"), twoServers.output);

        // An instance type that the cloud does not know, used by the clients, must be refused.
        Files.writeString(folder.resolve("provision.yml"), provision.replace("t2.xlarge", "t2.giant"));
        GsctlRun unknownType = gsctl(folder, "create");
        assertTrue(unknownType.output.contains("Unknown instance types for clients: [t2.giant]"), unknownType.output);

        Files.writeString(folder.resolve("provision.yml"), provision);
        // provision.yml is valid again, but an extra file in .gsctl must make create refuse.
        Files.writeString(folder.resolve(".gsctl/leftover"), "");
        GsctlRun notEmpty = gsctl(folder, "create");
        assertTrue(notEmpty.output.contains("Universe directory is not empty"), notEmpty.output);

        // All three runs exit 1 and leave no VPC or instance behind.
        for (GsctlRun refused : new GsctlRun[]{twoServers, unknownType, notEmpty}) assertEquals(1, refused.exitCode);
        assertTrue(cloud.ec2().resources("vpc").isEmpty());
        assertTrue(cloud.ec2().resources("instance").isEmpty());
    }

    @Test
    void destroyTakesDownWhatCreateMade() throws Exception {
        String provision = Files.readString(folder.resolve("provision.yml"));
        assertEquals(0, gsctl(folder, "create").exitCode);
        AWSDynamicResources resources = YAML.readValue(folder.resolve(".gsctl/resources.yml").toFile(), AWSDynamicResources.class);

        GsctlRun run = gsctl(folder, "destroy");

        assertEquals(0, run.exitCode, run.output);
        // Instances stay listed in the cloud as terminated, while every other recorded type is
        // removed.
        assertEquals(4, cloud.ec2().resources("instance").size());
        cloud.ec2().resources("instance").values().forEach(instance -> assertEquals("terminated", instance.get("state")));
        for (String type : new String[]{"vpc", "internet-gateway", "subnet", "route-table", "security-group", "association"}) {
            assertTrue(cloud.ec2().resources(type).isEmpty(), type);
        }
        assertTrue(cloud.ec2().keyNames().isEmpty());
        assertFalse(Files.exists(folder.resolve(".gsctl/hosts.yml")));
        assertFalse(Files.exists(folder.resolve(".gsctl/resources.yml")));
        assertFalse(Files.exists(Path.of(resources.getKeyPair().getKeyPath())));
        // destroy leaves the user's provision.yml as it was.
        assertEquals(provision, Files.readString(folder.resolve("provision.yml")));
    }

    @Test
    void createDeletesTheKeyPairWhosePemCannotBeWritten() throws Exception {
        String provision = Files.readString(folder.resolve("provision.yml"));
        // A slash in the cluster name puts the pem path where it cannot be written; create must
        // exit 1 and delete the key pair it had already made.
        Files.writeString(folder.resolve("provision.yml"), provision.replace("demo.1", "team/a"));

        GsctlRun run = gsctl(folder, "create");

        assertEquals(1, run.exitCode, run.output);
        assertTrue(cloud.ec2().keyNames().isEmpty());
    }

    @Test
    void destroyThatFailsKeepsWhatIsLeftForTheNextRun() throws Exception {
        String provision = Files.readString(folder.resolve("provision.yml"));
        assertEquals(0, gsctl(folder, "create").exitCode);
        String vpc = YAML.readValue(folder.resolve(".gsctl/resources.yml").toFile(), AWSDynamicResources.class).getVpc();
        try (Ec2Client ec2 = Ec2Client.builder().endpointOverride(URI.create(GsctlRun.EC2)).region(Region.US_EAST_1)
                .credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create("stand-in", "stand-in"))).build()) {
            // An extra subnet, made outside gsctl in the recorded VPC, keeps that VPC from being
            // deleted, so destroy fails partway through.
            String otherSubnet = ec2.createSubnet(request -> request.vpcId(vpc).cidrBlock("172.31.16.0/20")).subnet().subnetId();

            GsctlRun failed = gsctl(folder, "destroy");

            assertEquals(1, failed.exitCode, failed.output);
            AWSDynamicResources left = YAML.readValue(folder.resolve(".gsctl/resources.yml").toFile(), AWSDynamicResources.class);
            // resources.yml is rewritten with what remains: the VPC id stays, the removed subnet
            // is cleared and the key pair still exists.
            assertEquals(vpc, left.getVpc());
            assertNull(left.getSubnet());
            assertEquals(1, cloud.ec2().keyNames().size());
            // Removing the extra subnet lets the retried destroy finish.
            ec2.deleteSubnet(request -> request.subnetId(otherSubnet));
        }

        GsctlRun retried = gsctl(folder, "destroy");

        assertEquals(0, retried.exitCode, retried.output);
        assertTrue(cloud.ec2().resources("vpc").isEmpty());
        assertTrue(cloud.ec2().keyNames().isEmpty());
        assertEquals(provision, Files.readString(folder.resolve("provision.yml")));
    }

    private void assertRunning(String job, String task, int allocations) {
        assertEquals("running", cloud.nomad().job(job).get("Status").getAsString(), job);
        assertEquals(allocations, runningTasks(cloud, job, task), job);
    }

    static long runningTasks(StandInCloud cloud, String job, String task) {
        // Counts the job's allocations whose given task reports running; an allocation that lacks
        // that task is skipped.
        return cloud.nomad().allocations(job).stream().map(a -> a.getAsJsonObject("TaskStates").getAsJsonObject(task))
                .filter(state -> state != null && state.get("State").getAsString().equals("running")).count();
    }

    static String printedUrl(String output, String name) {
        Matcher matcher = Pattern.compile(name + ": (http://\\S+)").matcher(output);
        assertTrue(matcher.find(), output);
        return matcher.group(1);
    }

    static int status(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Sends a basic auth header; getResponseCode returns 4xx and 5xx statuses without
        // throwing.
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes()));
        return connection.getResponseCode();
    }
}
