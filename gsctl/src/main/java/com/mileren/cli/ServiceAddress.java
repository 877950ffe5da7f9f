/*
 * Prints the URL of the grafana, manager or nomad service. It checks that the universe folder and
 * hosts file exist, reads hosts.yml with Jackson's YAML mapper, and waits for the Nomad server on
 * the first listed server. It then looks up the URL through `NomadUtils`.
 */
package com.mileren.cli;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.mileren.cli.model.Hosts;
import com.mileren.cli.utils.DSOCliUtils;
import com.mileren.cli.utils.NomadUtils;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.mileren.cli.CliCommand;

import picocli.CommandLine;

@CommandLine.Command(name = "service-address", header = "Get built-in service url by name")
public class ServiceAddress extends CliCommand {

    /**
     * Matched case-insensitively against grafana, manager and nomad in `execute`.
     */
    @CommandLine.Parameters(index = "0", description ="Name of service (grafana / manager / nomad)" )
    private String serviceName;

    /**
     * Set in `execute` before `validate`, which resolves both paths from it; calling `validate`
     * first would pass null.
     */
    private Path workDir;

    /**
     * Checks the universe folder first, so a missing folder is reported instead of a missing hosts
     * file inside it.
     */
    private void validate(){
        Path universeDirectory = DSOCliUtils.getUniverseDir(workDir);
        if(!universeDirectory.toFile().exists()){
            throw new IllegalArgumentException("Unable to find " + universeDirectory.toString());
        }
        Path hostsFile = DSOCliUtils.getHostsFile(workDir);
        if(!hostsFile.toFile().exists()){
            throw new IllegalArgumentException("Unable to find " + hostsFile);
        }
    }

    @Override
    protected void execute() throws Exception {
        this.workDir = Paths.get("");
        validate();

        ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
        Hosts hosts = mapper.readValue(DSOCliUtils.getHostsFile(workDir).toFile(), Hosts.class);
        // The first server is taken as the Nomad server. An empty server list throws.
        String nomadServerIP = hosts.getServers().get(0).getPublicIp();
        // If `awaitNomadServer` returns false within the 20000 limit passed, the command fails
        // with the Nomad UI address on port 4646.
        if (!NomadUtils.awaitNomadServer(nomadServerIP, 20000)){
            throw new IllegalArgumentException("Nomad UI: http://" + nomadServerIP + ":4646/ is unreachable");
        }

        // An unknown name prints a message and returns normally instead of throwing.
        if(serviceName.equalsIgnoreCase("grafana")){
            System.out.println(NomadUtils.getServiceUrl(hosts, "grafana", "grafana", "grafana", "http"));
            return;
        }
        if(serviceName.equalsIgnoreCase("manager")){
            System.out.println(NomadUtils.getServiceUrl(hosts, "manager", "1", "script", "_REST_PORT"));
            return;
        }
        if(serviceName.equalsIgnoreCase("nomad")){
            System.out.println(NomadUtils.getNomadServerUrl(hosts));
            return;
        }
        System.out.println("Service " + serviceName + " is unknown");
    }

}
