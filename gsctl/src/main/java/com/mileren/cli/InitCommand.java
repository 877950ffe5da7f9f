/*
 * Implements the "init" command, which creates provision.yml and a .gsctl folder in the working
 * directory. It first refuses to run if either already exists. It then copies the bundled
 * template, reads it back with Jackson's YAML mapper, sets the cluster name, manager count and
 * group labels, and rewrites the file.
 */
package com.mileren.cli;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.mileren.cli.model.ProvisionYaml;
import com.mileren.cli.utils.ResourceUtil;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.mileren.cli.CliCommand;

import picocli.CommandLine;

@CommandLine.Command(name = "init", header = "Generate sample configuration file")
public class InitCommand extends CliCommand {

    /**
     * picocli's `required` only makes the option mandatory; "--cluster-name=" still yields an
     * empty string, which `execute` rejects.
     */
    @CommandLine.Option(names = "--cluster-name", required = true, description = "Name of the cluster")
    private String clusterName;

    @Override
    protected void execute() throws Exception {
        if(clusterName.length() == 0){
            throw new IllegalArgumentException("Invalid value for --cluster-name");
        }
        // An empty path resolves against the process's working directory.
        Path currentDirectory = Paths.get("");
        Path universeDir = currentDirectory.resolve(".gsctl");
        Path provisionYaml = currentDirectory.resolve("provision.yml");
        // Both existence checks run before anything is written. If a later step fails after
        // `mkdir`, a rerun stops at the directory check.
        if(provisionYaml.toFile().exists()){
            throw new Exception("Cannot create provision.yml - file already exists");
        }
        if(universeDir.toFile().exists()){
            throw new Exception("Cannot create .gsctl config folder - directory already exists");
        }
        if(!universeDir.toFile().mkdir()){
            throw new Exception("Could not create .gsctl directory in " + currentDirectory.toAbsolutePath());
        }

        // The template is exported and then parsed, so fields it does not set keep their template
        // values. For cluster "prod" the labels become "GS Cluster [prod] Server Group" and "GS
        // Cluster [prod] Client Group", and the manager count is always 3.
        ResourceUtil.exportResource("/provision.yml", provisionYaml);
        ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
        ProvisionYaml provision = mapper.readValue(provisionYaml.toFile(), ProvisionYaml.class);
        provision.setClusterName(clusterName);
        provision.setGsManagers(3);
        provision.getServers().setLabel("GS Cluster [" + clusterName + "] Server Group");
        provision.getClients().setLabel("GS Cluster [" + clusterName + "] Client Group");
        mapper.writeValue(provisionYaml.toFile(), provision);

        System.out.println("Default provision.yml file and .gsctl config folder were created successfully");
    }
}
