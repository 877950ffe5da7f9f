/*
 * Implements the "undeploy" command, which stops the named Nomad job and deletes its Grafana
 * dashboard. It checks for the universe folder and hosts file in the working directory, reads
 * hosts.yml, and takes the first server as the Nomad server.
 */
package com.mileren.cli;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.mileren.cli.model.Hosts;
import com.mileren.cli.utils.DSOCliUtils;
import com.mileren.cli.utils.GrafanaUtils;
import com.mileren.cli.utils.NomadUtils;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.mileren.cli.CliCommand;

import picocli.CommandLine;

@CommandLine.Command(name = "undeploy", header = "Remove GS-DSO services")
public class UndeployCommand extends CliCommand {

    @CommandLine.Parameters(index = "0", description ="Service name to remove from cluster" )
    private String serviceName;

    private Path workDir;

    /**
     * Checks the universe folder before the hosts file inside it; a missing one throws
     * `IllegalArgumentException`.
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
        // With an empty server list `get(0)` throws `IndexOutOfBoundsException` before Nomad is
        // contacted.
        String nomadServerIP = hosts.getServers().get(0).getPublicIp();
        // The job is stopped before its dashboard is removed. The dashboard is looked up by the
        // same name as the job, at the Grafana URL that Nomad reports.
        if (NomadUtils.jobExist(nomadServerIP, serviceName)){
            NomadUtils.stopJob(nomadServerIP, serviceName);
            String grafanaUrl = NomadUtils.getServiceUrl(hosts, "grafana", "grafana", "grafana", "http");
            GrafanaUtils.deleteDashboardFromGrafana(grafanaUrl, serviceName);
        }
        else {
            System.out.println(serviceName + " is not a running job - could not stop it");
            // Unlike `ServiceAddress`, an unknown name ends the process with exit status 1.
            System.exit(1);
        }
    }

}
