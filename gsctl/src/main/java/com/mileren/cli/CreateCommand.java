/*
 * Implements the create subcommand, which provisions an EC2 cluster from provision.yml in the
 * current directory and then installs it. execute runs validate and validateProvisionInput, then
 * creates any VPC, subnet, gateway, route table, security group, AMI choice or key pair the YAML
 * leaves unset, and records what it created in an AWSDynamicResources object. That record and the
 * completed provision.yml are written back even if a step throws. It then launches and tags server
 * and client instances, writes hosts.yml, connects to every machine and runs setup in parallel,
 * and finally submits the built-in Nomad jobs and waits for their allocations. The workDir field
 * must be assigned before validate and installOnHosts read it, which execute does first.
 */
package com.mileren.cli;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.mileren.aws.AwsProvisionException;
import com.mileren.aws.AwsUtils;
import com.mileren.aws.GSInstance;
import com.mileren.cli.model.AWS;
import com.mileren.cli.model.AWSDynamicResources;
import com.mileren.cli.model.AWSKeyPair;
import com.mileren.cli.model.Constants;
import com.mileren.cli.model.Hosts;
import com.mileren.cli.model.JobAllocation;
import com.mileren.cli.model.MachineGroup;
import com.mileren.cli.model.MachineProfile;
import com.mileren.cli.model.NomadMachine;
import com.mileren.cli.model.ProvisionYaml;
import com.mileren.cli.model.Tag;
import com.mileren.cli.utils.DSOCliUtils;
import com.mileren.cli.utils.NomadUtils;
import com.mileren.cli.utils.ResourceUtil;
import com.mileren.dso.RemoteMachine;
import com.mileren.internal.version.PlatformVersion;
import com.mileren.model.Pair;

import io.vavr.Tuple;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.mileren.cli.CliCommand;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

import picocli.CommandLine;

import software.amazon.awssdk.services.ec2.model.InstanceType;

@picocli.CommandLine.Command(
        name = "create",
        header = "Provision and Install GS-DSO initial stack")
public class CreateCommand extends CliCommand {

    /**
     * When set, one manager is configured and the manager job waits for a single allocation,
     * instead of three managers and one allocation per server.
     */
    @CommandLine.Option(names = "--dev", description = "Run single manager cluster")
    private boolean devMode;

    /**
     * When left unset, this field and productVersion are filled in by validate, and
     * getManagerJsonAsString reads both of them to render the manager job.
     */
    @CommandLine.Option(names = "--product", description = "Product to deploy - xap / insightedge")
    private String productType;

    @CommandLine.Option(names = "--version", description = "Product version to deploy")
    private String productVersion;

    /**
     * Assigned at the start of execute. validate and installOnHosts read it, and so does the pem
     * path fallback.
     */
    private Path workDir;

    /**
     * Launches each profile's count of instances of that profile's type, using the key, security
     * group, subnet and AMI already settled in aws. Every created instance is tagged with Name set
     * to the group's label. The list is built in profile order and returned only after all
     * profiles are done, so an exception from any AWS call propagates out.
     */
    private List<GSInstance> provisionMachines(AWS aws, MachineGroup machineGroup) throws AwsProvisionException {
        List<GSInstance> instances = new ArrayList<>();
        for (MachineProfile profile : machineGroup.getGroups()) {
            List<GSInstance> created = AwsUtils.createInstances(profile.getCount(), aws.getKeyName(), aws.getSecurityGroup(), aws.getVpcSubnetId(), aws.getAmiId(), profile.getType());
            instances.addAll(created);
            for (GSInstance instance : created) {
                AwsUtils.tagResource("Name", machineGroup.getLabel(), instance.getId());
                // Per-profile tags are optional. A null list skips them, while the Name tag is
                // applied either way.
                if (profile.getTags() != null)
                    for (Tag tag: profile.getTags()) {
                       AwsUtils.tagResource(tag.getKey(), tag.getValue(), instance.getId());
                    }
            }

        }
        return instances;
    }

    /**
     * Do some early validations
     */
    private void validate() {
        // Each check throws IllegalArgumentException, so the command stops before any cloud
        // resource is created. provision.yml and the universe directory must exist, and the
        // directory must hold no entries at all, which also rules out an existing resources.yml.
        Path provisionFilePath = DSOCliUtils.getProvisionFile(workDir);
        if (!provisionFilePath.toFile().exists()) {
            throw new IllegalArgumentException("Unable to find provision.yml file, please check file exists");
        }
        Path universeDirectory = DSOCliUtils.getUniverseDir(workDir);
        if (!universeDirectory.toFile().exists()) {
            throw new IllegalArgumentException("Unable to find " + universeDirectory.toString());
        }
        File dynamicResourcesFile = universeDirectory.resolve("resources.yml").toFile();
        if (dynamicResourcesFile.exists()) {
            throw new IllegalArgumentException("Dynamic resources file exists " + dynamicResourcesFile.toString());
        }
        String[] universeDirectoryChild = universeDirectory.toFile().list();
        // File.list returns null when the path is not a directory or cannot be read, and that case
        // passes this check.
        if (universeDirectoryChild != null && universeDirectoryChild.length != 0) {
            throw new IllegalArgumentException("Universe directory is not empty");
        }
        // A product type or version that paramIsNotSet reports as missing falls back to a system
        // property. If that property is absent, type falls back to a constant default and version
        // to the latest version that DSOCliUtils reports.
        if (DSOCliUtils.paramIsNotSet(productType)) {
            productType = System.getProperty(Constants.PRODUCT_TYPE_SYSTEM_PROP, Constants.PRODUCT_TYPE_SYSTEM_PROP_DEFAULT);
        }
        if (DSOCliUtils.paramIsNotSet(productVersion)) {
            productVersion = System.getProperty(Constants.PRODUCT_VERSION_SYSTEM_PROP, DSOCliUtils.getLatestVersion());
        }
    }

    /**
     * Checks the parsed YAML before anything is created. The cluster name must be present, both
     * machine groups must exist, the server counts must add up to exactly 3 and the client counts
     * must not add up to zero.
     */
    private void validateProvisionInput(ProvisionYaml provisionYaml) {
        if (provisionYaml.getClusterName() == null) {
            throw new IllegalArgumentException("name must be set");
        }
        MachineGroup servers = provisionYaml.getServers();
        if (servers == null) {
            throw new IllegalArgumentException("Servers must be set");
        }
        int serversCount = getMachinesCount(servers.getGroups());
        // The total is summed over all server profiles. For example, counts 2 and 1 give 3 and
        // pass, while counts 2 and 2 give 4 and fail.
        if (serversCount != 3) {
            throw new IllegalArgumentException("Servers count must be 3");
        }
        MachineGroup clients = provisionYaml.getClients();
        if (clients == null) {
            throw new IllegalArgumentException("Clients must be set");
        }
        int clientsCount = getMachinesCount(clients.getGroups());
        if (clientsCount == 0) {
            throw new IllegalArgumentException("Clients count can't be zero");
        }
        // InstanceType.fromValue maps a string the SDK does not recognize to
        // UNKNOWN_TO_SDK_VERSION. Each tuple keeps the raw string, so the error message can list
        // the offending names, and the Set lists each bad name once even if several profiles
        // repeat it.
        Set<String> invalidTypesServer = servers.getGroups().stream()
                .map(type -> Tuple.of(InstanceType.fromValue(type.getType()), type.getType()))
                .filter(t -> t._1 == InstanceType.UNKNOWN_TO_SDK_VERSION)
                .map(t -> t._2)
                .collect(Collectors.toSet());
        if (!invalidTypesServer.isEmpty()) {
            throw new IllegalArgumentException("Unknown instance types for servers: [" + String.join(", ", invalidTypesServer) + "]");
        }
        Set<String> invalidTypesClient = clients.getGroups().stream()
                .map(type -> Tuple.of(InstanceType.fromValue(type.getType()), type.getType()))
                .filter(t -> t._1 == InstanceType.UNKNOWN_TO_SDK_VERSION)
                .map(t -> t._2)
                .collect(Collectors.toSet());
        if (!invalidTypesClient.isEmpty()) {
            throw new IllegalArgumentException("Unknown instance types for clients: [" + String.join(", ", invalidTypesClient) + "]");
        }
        // The aws section is optional. Only ids that are supplied get an existence check against
        // the account, and a supplied keyName also needs <keyName>.pem in workDir, because execute
        // later passes that file to installOnHosts for connecting to the machines.
        AWS aws = provisionYaml.getAws();
        if (aws != null) {
            if (DSOCliUtils.paramIsSet(aws.getKeyName())) {
                if (!AwsUtils.existsKeyPair(aws.getKeyName())) {
                    throw new IllegalArgumentException("Provided keyName does not exist");
                }
                Path pemFilePath = workDir.resolve(aws.getKeyName() + ".pem");
                if (!pemFilePath.toFile().exists()) {
                    throw new IllegalArgumentException("Could not find pem file at " + pemFilePath.toAbsolutePath());
                }
            }
            if (DSOCliUtils.paramIsSet(aws.getVpcId()) && !AwsUtils.existsVPC(aws.getVpcId()))
                throw new IllegalArgumentException("Provided vpcId does not exist");
            if (DSOCliUtils.paramIsSet(aws.getSecurityGroup()) && !AwsUtils.existsSecurityGroup(aws.getSecurityGroup()))
                throw new IllegalArgumentException("Provided securityGroup does not exist");
            if (DSOCliUtils.paramIsSet(aws.getAmiId()) && !AwsUtils.existsImage(aws.getAmiId()))
                throw new IllegalArgumentException("Provided amiId does not exist");
            if (DSOCliUtils.paramIsSet(aws.getVpcSubnetId()) && !AwsUtils.existsVpcSubnet(aws.getVpcSubnetId()))
                throw new IllegalArgumentException("Provided vpcSubnetId does not exist");
        }

    }

    @Override
    protected void execute() throws Exception {
        // An empty path resolves against the process's current directory, so every file is looked
        // up where the command is run.
        workDir = Paths.get("");
        validate();
        Path universeDirectory = DSOCliUtils.getUniverseDir(workDir);
        Path provisionFilePath = DSOCliUtils.getProvisionFile(workDir);
        ObjectMapper mapper = new ObjectMapper(new YAMLFactory());

        // Jackson with the YAML factory maps provision.yml onto ProvisionYaml. The same mapper
        // later writes the resources, provision and hosts files as YAML.
        ProvisionYaml provisionYaml = mapper.readValue(provisionFilePath.toFile(), ProvisionYaml.class);
        validateProvisionInput(provisionYaml);
        String clusterName = provisionYaml.getClusterName();

        AWSDynamicResources dynamicResources = new AWSDynamicResources();
        final File dynamicResourcesFile = DSOCliUtils.getDynamicResourcesFilePath(workDir).toFile();
        // Keeps the unmodified input in the universe directory, because provision.yml is
        // overwritten below with the filled-in ids. Files.copy would fail if the target already
        // existed, and validate's empty-directory check prevents that.
        Files.copy(provisionFilePath, universeDirectory.resolve("provision.yml.org"));
        AWS aws = provisionYaml.getAws();
        try { //in case of error (partial provision) still write the resources created so far to file
            if (aws == null) {
                aws = new AWS();
                provisionYaml.setAws(aws);
            }
            // Each missing id is created and then stored twice: in dynamicResources, which tracks
            // what this run created, and in aws, so later steps and the rewritten provision.yml
            // use it. The order matters, since the subnet and security group need the VPC id and
            // the route table needs both the gateway and the subnet.
            if (DSOCliUtils.paramIsNotSet(aws.getVpcId())) {
                String createdVpc = AwsUtils.createVpc(clusterName);
                dynamicResources.setVpc(createdVpc);
                aws.setVpcId(createdVpc);
            }
            if (DSOCliUtils.paramIsNotSet(aws.getVpcSubnetId())) {
                String gateway = AwsUtils.createInternetGateway(clusterName);
                dynamicResources.setGateway(gateway);

                String subnet = AwsUtils.createSubnet(clusterName, aws.getVpcId(), gateway);
                dynamicResources.setSubnet(subnet);

                String routeTable = AwsUtils.createRouteTable(clusterName, aws.getVpcId(), gateway, subnet);
                dynamicResources.setRouteTable(routeTable);
                aws.setVpcSubnetId(subnet);
            }

            if (DSOCliUtils.paramIsNotSet(aws.getSecurityGroup())) {
                String securityGroup = AwsUtils.createSecurityGroup(clusterName, aws.getVpcId());
                dynamicResources.setSecurityGroup(securityGroup);
                aws.setSecurityGroup(securityGroup);
            }

            // With the default AMI the login user is set to ec2-user. A supplied amiId keeps
            // whatever userName the YAML gave.
            if (DSOCliUtils.paramIsNotSet(aws.getAmiId())) {
                String ami = AwsUtils.defaultAmiId();
                dynamicResources.setAmi(ami);
                aws.setAmiId(ami);
                aws.setUserName("ec2-user");
            }
            // createKeyPair receives the universe directory and returns a key name with a pem
            // path. If it returns null, keyName stays unset. aws takes the name derived from the
            // pem path by getPemKeyName, while dynamicResources keeps the returned name and the
            // absolute pem path.
            if (DSOCliUtils.paramIsNotSet(aws.getKeyName())) {
                Pair<String, Path> keyPair = AwsUtils.createKeyPair(clusterName, universeDirectory);
                if (keyPair != null) {
                    String keyName = keyPair.getKey();
                    Path pem = keyPair.getValue();
                    dynamicResources.setKeyPair(new AWSKeyPair(keyName, pem.toAbsolutePath().toString()));
                    aws.setKeyName(AwsUtils.getPemKeyName(pem));
                }
            }
            // The manager count written to the YAML is one in dev mode and three otherwise, which
            // matches the three servers that validation requires.
            provisionYaml.setGsManagers(devMode ? 1 : 3);
        } finally {
            // Runs whether creation succeeded or threw, so the resources file lists what was
            // created so far and provision.yml holds the ids assigned so far.
            mapper.writeValue(dynamicResourcesFile, dynamicResources);
            mapper.writeValue(provisionFilePath.toFile(), provisionYaml);
        }


        Hosts hosts = new Hosts();
        try { // writing whatever we managed to create to the hosts file
            // Servers are launched before clients. installOnHosts and runBuiltInJobs both rely on
            // the first server in this list.
            hosts.setServers(provisionMachines(aws, provisionYaml.getServers()));
            hosts.setClients(provisionMachines(aws, provisionYaml.getClients()));
        } finally {
            File hostsFile = universeDirectory.resolve("hosts.yml").toFile();
            mapper.writeValue(hostsFile, hosts);
        }
        // A key pair created in this run supplies its own pem path. Otherwise the user's key is
        // expected at <keyName>.pem in workDir, the same file validateProvisionInput checked.
        String pemFile = dynamicResources.getKeyPair() != null ? dynamicResources.getKeyPair().getKeyPath() : workDir.resolve(aws.getKeyName() + ".pem").toAbsolutePath().toString();
        installOnHosts(hosts, aws.getUserName(), pemFile);

        String nomadUrl = NomadUtils.getNomadServerUrl(hosts);
        System.out.println();
        System.out.println("Cluster is ready, Nomad UI: " + nomadUrl);

        // Jobs are submitted only after every machine's setup has finished, because installOnHosts
        // throws if any connect or setup fails.
        runBuiltInJobs(hosts);

        System.out.println("Manager is ready, Manager UI: " + NomadUtils.getServiceUrl(hosts, "manager",
                "1", "script", "_REST_PORT"));
        System.out.println("Grafana is ready, Grafana UI: " + NomadUtils.getServiceUrl(hosts, "grafana",
                "grafana", "grafana", "http"));
        System.out.println("Done");

    }

    /**
     * Builds one NomadMachine per host: servers in SERVER mode first, then clients in CLIENT mode.
     * All of them share the first server's private IP as the DNS server and a space-separated list
     * of every private IP as members; for example, servers a, b, c and client d give "a b c d".
     */
    private void installOnHosts(Hosts hosts, String user, String pemFile) {
        // Requires at least one server, since get(0) throws on an empty list.
        String dnsServer = hosts.getServers().get(0).getPrivateIp();
        String members = String.join(" ", io.vavr.collection.List.ofAll(hosts.getServers())
                .appendAll(hosts.getClients())
                .map(GSInstance::getPrivateIp)
                .toJavaList());

        io.vavr.collection.List<NomadMachine> clientMachines = io.vavr.collection.List.ofAll(hosts.getClients())
                .map(host -> new NomadMachine(NomadMachine.Mode.CLIENT, dnsServer, members, host,
                        user, pemFile, null));
        io.vavr.collection.List<NomadMachine> remoteMachines = io.vavr.collection.List.ofAll(hosts.getServers())
                .map(host -> new NomadMachine(NomadMachine.Mode.SERVER, dnsServer, members, host,
                        user, pemFile, null))
                .appendAll(clientMachines);

        System.out.println("Waiting for all machines to be connected");
        // Connects to all machines in parallel with a two-minute timeout each. anyMatch returns
        // true once any machine fails, and it may stop evaluating the remaining machines at that
        // point.
        boolean anyFailure = remoteMachines.toJavaParallelStream()
                .anyMatch(remoteMachine -> {
                    try {
                        long start = System.currentTimeMillis();
                        remoteMachine.connect(TimeUnit.MINUTES.toMillis(2));
                        System.out.println("Machine [" + remoteMachine.getHost() + "] is connected (took: " + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - start) + "s)");
                        return false;
                    } catch (Exception e) {
                        System.out.println("Could not connect to machine [" + remoteMachine.getHost() + "]");
                        return true;
                    }
                });

        // On failure, every machine in the list is disconnected before aborting, including those
        // that did connect.
        if (anyFailure) {
            remoteMachines.forEach(RemoteMachine::disconnect);
            throw new IllegalArgumentException("Failed to connect to machines");
        }
        System.out.println();
        System.out.println("Starting setup on machines");
        try {
            // Setup runs in parallel. A failure on one machine is rethrown as
            // IllegalArgumentException out of forEach, and the finally block disconnects every
            // machine whether setup succeeded or not.
            remoteMachines.toJavaParallelStream()
                    .forEach(machine -> {
                        try {
                            long start = System.currentTimeMillis();
                            machine.setup(workDir);
                            System.out.println("Setup finished on machine [" + machine.getHost() + "] (took: " + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - start) + "s)");
                        } catch (Exception e) {
                            throw new IllegalArgumentException("Setup of machine " + machine.getHost() + " has failed");
                        }
                    });
        } finally {
            remoteMachines.forEach(RemoteMachine::disconnect);
        }
    }

    private void runBuiltInJobs(Hosts hosts) throws Exception {
        // The first server's public IP serves as the Nomad endpoint, and the command aborts if
        // awaitNomadServer does not report it reachable within the 20000 limit.
        String nomadServerIP = hosts.getServers().get(0).getPublicIp();
        if (!NomadUtils.awaitNomadServer(nomadServerIP, 20000)) {
            throw new IllegalArgumentException("Nomad UI: http://" + nomadServerIP + ":4646/ is unreachable");
        }
        // Expected allocations are one per machine for telegraf (3 servers plus 2 clients give 5),
        // one each for influxdb and grafana, and for the manager one in dev mode or one per server
        // otherwise.
        int machinesCount = hosts.getServers().size() + hosts.getClients().size();
        int serversCount = hosts.getServers().size();

        System.out.println("Deploy influxdb job");
        // The influxdb, grafana and telegraf job specs are static JSON resources loaded relative
        // to this class. Only the manager spec is rendered from a template.
        NomadUtils.runJob(nomadServerIP, ResourceUtil.getResourceAsString(getClass(), "influxdb.json"));
        System.out.println("Deploy grafana job");
        NomadUtils.runJob(nomadServerIP, ResourceUtil.getResourceAsString(getClass(), "grafana.json"));
        System.out.println("Deploy telegraf job");
        NomadUtils.runJob(nomadServerIP, ResourceUtil.getResourceAsString(getClass(), "telegraf.json"));
        System.out.println("Deploy manager job");
        NomadUtils.runJob(nomadServerIP, getManagerJsonAsString((short) (devMode ? 1 : 3)));

        System.out.println("Wait for all jobs allocations to run ...");
        ArrayList<JobAllocation> allocations = new ArrayList<>(4);
        allocations.add(new JobAllocation("influxdb", "influxdb", 1));
        allocations.add(new JobAllocation("grafana", "grafana", 1));
        allocations.add(new JobAllocation("telegraf", "telegraf", machinesCount));
        allocations.add(new JobAllocation("manager", "script", devMode ? 1 : serversCount));
        // Fails unless all four jobs reach their expected running allocations within the 60000
        // limit given to assertRunningAllocations.
        NomadUtils.assertRunningAllocations(nomadServerIP, allocations, 60000);
    }

    /**
     * Renders the manager template from templates.stg on the classpath. It passes a list of
     * manager indexes, plus a download URL and folder name derived from productType and
     * productVersion, which validate must have filled in first.
     */
    private String getManagerJsonAsString(short managersCount) {
        STGroup group  = new STGroupFile("com/mileren/cli/templates.stg");
        ST manager = group.getInstanceOf("manager");
        manager.add("managers", generateList(managersCount));
        manager.add("buildUrl", PlatformVersion.getProductDownloadUrl(productType, productVersion));
        manager.add("buildName", PlatformVersion.getProductFolderName(productType, productVersion));
        return manager.render();
    }

    /**
     * Returns the indexes 0 to managersCount minus 1, so 3 gives [0, 1, 2] and 1 gives [0].
     */
    private List<Short> generateList(short managersCount) {
        ArrayList<Short> list = new ArrayList<>(managersCount);
        for (short i=0; i < managersCount; i++) {
            list.add(i);
        }
        return list;
    }


    /**
     * Adds up the counts of all profiles starting from 0, so an empty profile list counts as zero
     * machines.
     */
    private int getMachinesCount(List<MachineProfile> profiles ) {
        return profiles.stream()
                .map(MachineProfile::getCount)
                .reduce(0, Integer::sum);
    }


}
