/*
 * Deploys a stateful or stateless service as a Nomad job and then waits until it is fully running.
 * The flow is fixed: validate fills in defaults and checks the local files. Execute then reads the
 * hosts and provision YAML, renders a StringTemplate job from a StatefulData or StatelessData bean
 * and submits it. It then waits first for the Nomad allocations and then for the manager's REST
 * view to report every instance. Grafana dashboards are added last. Picocli fills the fields
 * before execute runs, and validate rewrites several of them (partitions, instances, productType,
 * productVersion, url), so later steps read the adjusted values.
 */
package com.mileren.cli;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.mileren.cli.model.Constants;
import com.mileren.cli.model.DSOException;
import com.mileren.cli.model.Hosts;
import com.mileren.cli.model.JobAllocation;
import com.mileren.cli.model.ProvisionYaml;
import com.mileren.cli.model.StatefulData;
import com.mileren.cli.model.StatelessData;
import com.mileren.cli.utils.DSOCliUtils;
import com.mileren.cli.utils.GrafanaUtils;
import com.mileren.cli.utils.NomadUtils;
import com.mileren.internal.version.PlatformVersion;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hashicorp.nomad.javasdk.NomadException;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.mileren.cli.CliCommand;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

import picocli.CommandLine;

@CommandLine.Command(name = "deploy", header = "Run built in GS-DSO jobs")
public class DeployCommand extends CliCommand {

    @CommandLine.Parameters(index = "0", description = "Name of template (stateful/stateless)")
    private String templateName;
    @CommandLine.Parameters(index = "1", description = "Name of the service")
    private String name;
    @CommandLine.Parameters(index = "2", description = "URL of the service's jar file")
    private String url;
    @CommandLine.Option(names = "--ha", description = "High availability (add one backup per partition)")
    private boolean ha;
    /**
     * -1 means the option was not given; validate replaces it with 1 for stateful jobs.
     */
    @CommandLine.Option(names = "--partitions", description = "Specify the number of partitions")
    private int partitions = -1;
    /**
     * -1 means the option was not given; validate raises any value below 1 to 1 for stateless
     * jobs.
     */
    @CommandLine.Option(names = "--instances", description = "Specify the number of stateless Processing Unit instances")
    int instances = -1;
    @CommandLine.Option(names = "--memory", description = "Specify the amount of memory to allocate per instance", defaultValue = "512")
    private String memory;
    @CommandLine.Option(names = "--license", description = "Product license (default is tryme license)", defaultValue = "tryme")
    private String license;
    @CommandLine.Option(names = {"-p", "--property"}, description = "Service properties (for example: -p k1=v1 -p k2=v2)")
    private Map<String, String> properties;
    @CommandLine.Option(names = "--product", description = "Product to deploy - xap / insightedge", defaultValue = "xap")
    private String productType;
    @CommandLine.Option(names = "--version", description = "Product version to deploy")
    private String productVersion;
    /**
     * An empty path resolves against the process's current directory, so every project file is
     * looked up relative to where the command was run.
     */
    private Path workDir;

    @Override
    protected void execute() throws Exception {
        workDir = Paths.get("");
        // Must come before the YAML reads because it checks that the hosts file exists and settles
        // partitions, instances, product and URL, which the data beans below copy.
        validate();
        ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
        Hosts hosts = mapper.readValue(DSOCliUtils.getHostsFile(workDir).toFile(), Hosts.class);
        ProvisionYaml provisionYaml = mapper.readValue(DSOCliUtils.getProvisionFile(workDir).toFile(), ProvisionYaml.class);
        // The first listed server is used as the Nomad server for every later call, including the
        // readiness wait, job submission and allocation checks.
        String nomadServerIP = hosts.getServers().get(0).getPublicIp();
        if (!NomadUtils.awaitNomadServer(nomadServerIP, 20000)) {
            throw new IllegalArgumentException("Nomad UI: http://" + nomadServerIP + ":4646/ is unreachable");
        }
        System.out.println("Deploying " + name + " job");
        boolean isStateful = templateName.equals("stateful");
        if (isStateful) {
            StatefulData statefulData = new StatefulData();
            statefulData.setName(name);
            statefulData.setPartitions(partitions);
            statefulData.setHa(ha);
            statefulData.setManagerReplicas(DSOCliUtils.genList(provisionYaml.getGsManagers()));
            // productType and productVersion are non-empty here because validate fills them from
            // system properties or defaults.
            statefulData.setProductURL(PlatformVersion.getProductDownloadUrl(productType, productVersion));
            statefulData.setFolderName(PlatformVersion.getProductFolderName(productType, productVersion));
            statefulData.setPuURL(url);
            statefulData.setMemory(memory);
            statefulData.setLicense(license);
            if (properties != null && !properties.isEmpty()) {
                statefulData.setProperties(generatePropsString(properties));
            }
            NomadUtils.runJob(nomadServerIP, getStatefulJsonAsString(statefulData));
        } else {
            StatelessData statelessData = new StatelessData();
            statelessData.setName(name);
            statelessData.setInstances(instances);
            statelessData.setManagerReplicas(DSOCliUtils.genList(provisionYaml.getGsManagers()));
            statelessData.setProductURL(PlatformVersion.getProductDownloadUrl(productType, productVersion));
            statelessData.setFolderName(PlatformVersion.getProductFolderName(productType, productVersion));
            statelessData.setPuURL(url);
            statelessData.setMemory(memory);
            statelessData.setLicense(license);
            if(properties != null && !properties.isEmpty()) {
                statelessData.setProperties(generatePropsString(properties));
            }
            NomadUtils.runJob(nomadServerIP, getStatelessJsonAsString(statelessData));
        }

        // Only the single job just submitted is checked, with 60000 ms allowed for the expected
        // number of running allocations.
        List<JobAllocation> allocations = new ArrayList<>(1);
        allocations.add(new JobAllocation(name, "script", getExpectedAllocations(isStateful)));
        NomadUtils.assertRunningAllocations(nomadServerIP, allocations, 60000);

        // The manager REST address is looked up from Nomad's service registration, and
        // waitForPuInstances then polls that address.
        String managerUrl = NomadUtils.getServiceUrl(hosts, "manager", "1", "script", "_REST_PORT");
        waitForPuInstances(name, managerUrl, isStateful);
        addGrafanaDashboards(hosts, name, isStateful);
    }

    /**
     * Stateful jobs run one allocation per partition, or two with --ha for primary plus backup.
     * For example, 3 partitions with --ha gives 6 and without it gives 3. Stateless jobs expect
     * exactly the instance count, so 4 instances gives 4.
     */
    private int getExpectedAllocations(boolean isStateful) {
        return isStateful ? (ha ? 2 : 1) * partitions : instances;
    }

    /**
     * Joins entries as key=value with ';' between them and then cuts the trailing ';'. For
     * example, {a=1, b=2} builds "a=1;b=2;" and returns "a=1;b=2". The map must not be empty,
     * because lastIndexOf would then return -1 and substring would throw, which is why both
     * callers check isEmpty first.
     */
    private String generatePropsString(Map<String, String> properties) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append(";");
        }
        int index = sb.lastIndexOf(";");
        return sb.substring(0, index);
    }

    private String getStatefulJsonAsString(StatefulData data) {
        // The group file is loaded from the classpath on each call; the "stateful" template reads
        // its fields from the bean passed as the "data" attribute.
        STGroup group = new STGroupFile("com/mileren/cli/templates.stg");
        ST stateful = group.getInstanceOf("stateful");
        stateful.add("data", data);
        return stateful.render();
    }

    private String getStatelessJsonAsString(StatelessData data) {
        STGroup group = new STGroupFile("com/mileren/cli/templates.stg");
        ST stateless = group.getInstanceOf("stateless");
        stateless.add("data", data);
        return stateless.render();
    }

    /**
     * Renders a per-service dashboard from the "pu" template, keyed only by the service name.
     */
    private String getPuDashboardJsonAsString(String puName) {
        STGroup group = new STGroupFile("com/mileren/cli/dashboards.stg");
        ST processingUnit = group.getInstanceOf("pu");
        processingUnit.add("name", puName);
        return processingUnit.render();
    }

    private String getSpaceDashboardJsonAsString(String spaceName) {
        STGroup group = new STGroupFile("com/mileren/cli/dashboards.stg");
        ST space = group.getInstanceOf("space");
        space.add("name", spaceName);
        return space.render();
    }

    /**
     * Checks the universe directory and hosts file first so that a missing project fails before
     * any network call. It then applies the per-template option rules and defaults.
     */
    private void validate() throws DSOException {
        Path universeDirectory = DSOCliUtils.getUniverseDir(workDir);
        if (!universeDirectory.toFile().exists()) {
            throw new IllegalArgumentException("Unable to find " + universeDirectory.toString());
        }
        Path hostsFile = DSOCliUtils.getHostsFile(workDir);
        if (!hostsFile.toFile().exists()) {
            throw new IllegalArgumentException("Unable to find " + hostsFile);
        }
        if (templateName.equals("stateful")) {
            // Only values above 1 are rejected, so an explicit --instances 1 passes for a stateful
            // job.
            if (instances > 1) {
                throw new IllegalArgumentException("cannot set parameter --instances for stateful job");
            }
            if (partitions == -1) {
                partitions = 1;
            }
        } else {
            // Any positive --partitions or --ha is refused for stateless jobs; the -1 default
            // passes.
            if (partitions > 0 || ha) {
                throw new IllegalArgumentException("cannot set parameters --partitions and --ha for stateless job");
            }
            if (instances <  1) instances = 1;
        }
        // The system property is used only when --product is not set, and a built-in default
        // applies when that property is absent too.
        if (DSOCliUtils.paramIsNotSet(productType)) {
            productType = System.getProperty(Constants.PRODUCT_TYPE_SYSTEM_PROP, Constants.PRODUCT_TYPE_SYSTEM_PROP_DEFAULT);
        }
        if (DSOCliUtils.paramIsNotSet(productVersion)){
            // Falls back to the system property and then to the latest known version;
            // getLatestVersion is evaluated even when the property exists.
            productVersion = System.getProperty(Constants.PRODUCT_VERSION_SYSTEM_PROP, DSOCliUtils.getLatestVersion());
        }

        // A value not starting with "http" is treated as a bare service name, turned into a full
        // download address under a fixed base location, and then checked; values that are already
        // URLs are not checked here.
        if (!url.startsWith("http")) {
            url = "https://github.example/example-org/example-repo/raw/15.2.0-m11/services/" + url;
            DSOCliUtils.validateUrl(url);
        }
    }

    /**
     * Every service gets a processing unit dashboard, and stateful services also get a space
     * dashboard with the same name, both posted to the Grafana address registered in Nomad.
     */
    private void addGrafanaDashboards(Hosts hosts, String puName, boolean stateful) throws IOException, NomadException, DSOException {
        String puJsonDoc = getPuDashboardJsonAsString(puName);
        String grafanaUrl = NomadUtils.getServiceUrl(hosts, "grafana", "grafana", "grafana", "http");
        GrafanaUtils.addDashboardToGrafanaDb(grafanaUrl, puJsonDoc);
        if (stateful) {
            String spaceJsonDoc = getSpaceDashboardJsonAsString(puName);
            GrafanaUtils.addDashboardToGrafanaDb(grafanaUrl, spaceJsonDoc);
        }
    }

    /**
     * Polls the manager's /v2/pus list about every 100 ms until the named service reports as many
     * instances as its topology declares. For example, 2 partitions with 1 backup each expects 2 *
     * (1 + 1) = 4, while a stateless topology gives its instance count directly. The loop has no
     * time limit of its own, and it keeps polling while the service is not yet listed.
     */
    private void waitForPuInstances(String puName, String managerUrl, boolean stateful) throws IOException {
        boolean intact = false;
        while (!intact) {
            JsonArray pus = DSOCliUtils.getJsonElement(managerUrl, "/v2/pus").getAsJsonArray();
            for (JsonElement jsonElement : pus) {
                JsonObject pu = jsonElement.getAsJsonObject();
                if (pu.get("name").getAsString().equals(puName)) {
                    JsonObject topology = pu.get("topology").getAsJsonObject();
                    int expectedInstances;
                    if (stateful) {
                        int partitions = topology.get("partitions").getAsInt();
                        int backups = topology.get("backupsPerPartition").getAsInt();
                        expectedInstances = partitions * (backups + 1);
                    } else {
                        expectedInstances = topology.get("instances").getAsInt();
                    }
                    intact = pu.get("instances").getAsJsonArray().size() == expectedInstances;
                    break;
                }
            }

            try {
                // An interrupt during the pause is swallowed, so polling continues.
                Thread.sleep(100);
            } catch (InterruptedException ignored) {}
        }
    }

}
