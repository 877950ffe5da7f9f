/*
 * Tears down a provisioned cluster. It reads provision.yml, and the hosts file when present,
 * terminates every client and server instance, and deletes the hosts file. It then removes the AWS
 * resources recorded in the dynamic resources file in dependency order, clearing each recorded
 * entry and its matching provision.yml field as it goes. When everything is gone it deletes that
 * file and copies provision.yml.org back over provision.yml.
 */
package com.mileren.cli;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.mileren.aws.AwsUtils;
import com.mileren.aws.GSInstance;
import com.mileren.cli.model.AWSDynamicResources;
import com.mileren.cli.model.AWSKeyPair;
import com.mileren.cli.model.Hosts;
import com.mileren.cli.model.ProvisionYaml;
import com.mileren.cli.utils.DSOCliUtils;
import com.mileren.internal.utils.ClassLoaderUtils;
import com.mileren.internal.utils.StringUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;

import org.mileren.cli.CliCommand;

import picocli.CommandLine;

@CommandLine.Command(name = "destroy", header = "Takes down entire cluster and frees all resources")
public class DestroyCommand extends CliCommand {

    @Override
    protected void execute() throws Exception {
        Path workDir = Paths.get("");
        Path provisionYamlFile = DSOCliUtils.getProvisionFile(workDir);
        if (!provisionYamlFile.toFile().exists()) {
            throw new IllegalArgumentException("Unable to find provision.yml file, please check file exists");
        }
        Path universeDirectory = DSOCliUtils.getUniverseDir(workDir);
        File dynamicResourcesFile = DSOCliUtils.getDynamicResourcesFilePath(workDir).toFile();
        File hostsFile = DSOCliUtils.getHostsFile(workDir).toFile();
        ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
        // A destroy that failed earlier has already terminated the machines and deleted this file.
        Hosts hosts = hostsFile.exists() ? mapper.readValue(hostsFile, Hosts.class) : new Hosts(List.of(), List.of());
        ProvisionYaml provisionYaml =
                mapper.readValue(provisionYamlFile.toFile(), ProvisionYaml.class);
        String clusterName = provisionYaml.getClusterName();

        // The cluster name is checked only after the YAML is parsed; an empty or missing name
        // stops the run before anything is terminated.
        if (provisionYaml.getClusterName() == null || provisionYaml.getClusterName().isEmpty()) {
            throw new IllegalArgumentException(
                    "Cannot destroy cluster, provision.yml doesnt contain name");
        }
        System.out.println(clusterName);
        // Client IDs come first, followed by server IDs, and all of them go to one terminate call.
        List<String> instanceIdsToTerminate =
                hosts.getClients().stream().map(GSInstance::getId).collect(Collectors.toList());
        instanceIdsToTerminate.addAll(
                hosts.getServers().stream().map(GSInstance::getId).collect(Collectors.toList()));
        AwsUtils.terminateInstances(instanceIdsToTerminate, true);
        hostsFile.delete();
        AWSDynamicResources dynamicResources;
        try {
            // A missing class here prints the current class path for diagnosis and is then
            // rethrown unchanged.
            dynamicResources = mapper.readValue(dynamicResourcesFile, AWSDynamicResources.class);
        } catch (NoClassDefFoundError e) {
            System.out.println(ClassLoaderUtils.getCurrentClassPathString("Current class path"));
            throw e;
        }
        try {
            // The route table, gateway and subnet are removed before the security group and the
            // VPC because AWS refuses to delete a VPC that still has these attached. Clearing each
            // entry right after its delete is what lets the catch block save only what remains.
            if (paramIsSet(dynamicResources.getRouteTable())) {
                AwsUtils.deleteRouteTable(dynamicResources.getRouteTable());
                dynamicResources.setRouteTable(null);
            }
            if (paramIsSet(dynamicResources.getGateway())) {
                AwsUtils.deleteGateway(dynamicResources.getGateway());
                dynamicResources.setGateway(null);
            }
            if (paramIsSet(dynamicResources.getSubnet())) {
                AwsUtils.deleteSubnet(dynamicResources.getSubnet());
                provisionYaml.getAws().setVpcSubnetId(null);
                dynamicResources.setSubnet(null);
            }
            if (paramIsSet(dynamicResources.getSecurityGroup())) {
                AwsUtils.deleteSecurityGroup(dynamicResources.getSecurityGroup());
                provisionYaml.getAws().setSecurityGroup(null);
                dynamicResources.setSecurityGroup(null);
            }
            if (paramIsSet(dynamicResources.getVpc())) {
                AwsUtils.deleteVpc(dynamicResources.getVpc());
                provisionYaml.getAws().setVpcId(null);
                dynamicResources.setVpc(null);
            }
            // The AMI entry is only cleared from the records, with no AWS call to remove the
            // image.
            if (paramIsSet(dynamicResources.getAmi())) {
                provisionYaml.getAws().setAmiId(null);
                dynamicResources.setAmi(null);
            }
            if (dynamicResources.getKeyPair() != null) {
                AWSKeyPair keyPair = dynamicResources.getKeyPair();
                AwsUtils.deleteKeyPair(keyPair.getKeyName());
                // Failing to delete the local key file is only reported and does not stop the
                // teardown.
                if (!new File(keyPair.getKeyPath()).delete()) {
                    System.out.println("Couldn't delete key from path: " + keyPair.getKeyPath());
                }
                provisionYaml.getAws().setKeyName(null);
                dynamicResources.setKeyPair(null);
            }
            dynamicResourcesFile.delete();
        } catch (Exception e) {
            // On failure only the resources not yet deleted are written back, so a later run
            // retries just those, and provision.yml stays as it is until then.
            mapper.writeValue(dynamicResourcesFile, dynamicResources);
            throw e;
        }
        Path originProvisionYaml = universeDirectory.resolve("provision.yml.org");
        // Files.copy throws if provision.yml.org is missing; the in-memory provisionYaml changes
        // above are not saved, since this copy replaces the file.
        Files.copy(originProvisionYaml, provisionYamlFile, StandardCopyOption.REPLACE_EXISTING);
        originProvisionYaml.toFile().delete();
    }

    /**
     * Treats null and empty strings as unset, so blank entries in the resources file are skipped.
     */
    private boolean paramIsSet(String value) {
        return StringUtils.hasLength(value);
    }
}
