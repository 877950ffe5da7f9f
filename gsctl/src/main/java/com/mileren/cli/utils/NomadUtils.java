/*
 * Drives a Nomad cluster through its HTTP API on port 4646. It waits for a server to answer,
 * registers jobs from a JSON file or string, and checks and stops jobs. It also polls until jobs
 * reach their expected running allocations and turns a task's reserved port into a public URL.
 * Most methods build a fresh client from the server IP and close it after the call. Host addresses
 * come from a Hosts model, whose private IPs are matched against Nomad node addresses to find
 * public IPs.
 */
package com.mileren.cli.utils;

import com.mileren.aws.GSInstance;
import com.mileren.cli.model.DSOException;
import com.mileren.cli.model.Hosts;
import com.mileren.cli.model.JobAllocation;
import com.hashicorp.nomad.apimodel.AllocationListStub;
import com.hashicorp.nomad.apimodel.Job;
import com.hashicorp.nomad.apimodel.JobListStub;
import com.hashicorp.nomad.apimodel.NetworkResource;
import com.hashicorp.nomad.apimodel.NodeListStub;
import com.hashicorp.nomad.apimodel.Port;
import com.hashicorp.nomad.apimodel.Resources;
import com.hashicorp.nomad.javasdk.JobsApi;
import com.hashicorp.nomad.javasdk.NomadApiClient;
import com.hashicorp.nomad.javasdk.NomadApiConfiguration;
import com.hashicorp.nomad.javasdk.NomadException;
import com.hashicorp.nomad.javasdk.NomadJson;
import com.hashicorp.nomad.javasdk.ServerQueryResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class NomadUtils {
    public static final Logger logger = Logger.getLogger(NomadUtils.class.getName());

    /**
     * timeout is in milliseconds, and listing jobs serves as the readiness probe. Any Throwable
     * counts as not ready and is retried after a one-second pause. The deadline is only checked
     * between attempts, so a slow attempt can run past it.
     */
    public static boolean awaitNomadServer(String serverIp, long timeout) throws InterruptedException {
        Instant start = Instant.now();
        while ((Duration.between(start, Instant.now())).toMillis() <= timeout){
            try {
                NomadApiConfiguration config = new NomadApiConfiguration.Builder()
                        .setAddress("http://" + serverIp + ":4646")
                        .build();
                try (NomadApiClient client = new NomadApiClient(config)) {
                    JobsApi api = client.getJobsApi();
                    api.list();
                }
                return true;
            } catch (Throwable e){
               Thread.sleep(1000);
            }

        }

        return false;
    }
    /**
     * Uses the first server's public IP, so hosts must list at least one server or get(0) throws.
     */
    public static String getNomadServerUrl(Hosts hosts) {
        return "http://" + hosts.getServers().get(0).getPublicIp() + ":" + "4646";
    }
    public static void runJob(String serverIp, Path jobJson) throws IOException, NomadException {
        final Job job = getJobFromJsonPath(jobJson);
        runJob(serverIp, job);
    }

    public static void runJob(String serverIp, String jobJson) throws IOException, NomadException {
        final Job job = NomadJson.readJobSpec(jobJson);
        runJob(serverIp, job);
    }

    /**
     * Returns true only for a job whose id matches and whose status is running, ignoring case; a
     * pending or dead job with that id yields false.
     */
    public static boolean jobExist(String serverIp, String jobId) throws IOException, NomadException {
            NomadApiConfiguration config = new NomadApiConfiguration.Builder().setAddress("http://" + serverIp + ":4646").build();
            boolean exist = false;
            try (NomadApiClient client = new NomadApiClient(config)) {
                for (JobListStub jobListStub : client.getJobsApi().list().getValue()) {
                    if (jobListStub.getId().equals(jobId) && jobListStub.getStatus().equalsIgnoreCase("running")) {
                        exist = true;
                        break;
                    }
                }
            }

            return exist;
    }

    /**
     * jobAllocations is consumed: entries are removed as they succeed, so it must be modifiable
     * and ends up holding only the failures. If the timeout, in milliseconds, passes first, the
     * DSOException lists the job ids still left.
     */
    public static void assertRunningAllocations(String serverIp, List<JobAllocation> jobAllocations, long timeout) throws InterruptedException, DSOException {
        NomadApiConfiguration config = new NomadApiConfiguration.Builder().setAddress("http://" + serverIp + ":4646").build();
        List<JobAllocation> successful = new ArrayList<>(jobAllocations.size());
        Instant start = Instant.now();
        while ((Duration.between(start, Instant.now())).toMillis() <= timeout && !jobAllocations.isEmpty() ){
            for(JobAllocation jobAllocation : jobAllocations){
                try ( NomadApiClient client = new NomadApiClient(config) ){
                    ServerQueryResponse<List<AllocationListStub>> allocations = client.getJobsApi().allocations(jobAllocation.getJobId());
                    if (allocations != null){
                        // Counts allocations whose state for this task is running; allocations
                        // without task states, or without this task, are not counted.
                        long count = allocations.getValue().stream().filter(alloc -> {
                            if (alloc.getTaskStates() != null && alloc.getTaskStates().get(jobAllocation.getTaskId()) != null) {
                                return alloc.getTaskStates().get(jobAllocation.getTaskId()).getState().equals("running");
                            } else{
                                return false;
                            }

                        }).count();
                        // The count must equal the expectation exactly: with 2 expected, either 1
                        // or 3 running allocations leave the job pending for the next round.
                        if(count == jobAllocation.getExpectedAllocations()){
                            successful.add(jobAllocation);
                        }
                    }
                } catch (IOException | NomadException e) {
                    logger.log(Level.WARNING, "Caught exception while waiting for " + jobAllocation.getJobId()  + " job allocations");
                }
            }

            // Removal happens after the loop because changing jobAllocations while iterating over
            // it would throw ConcurrentModificationException.
            jobAllocations.removeAll(successful);
            successful.clear();
            // There is one pause per round, after all jobs were queried, and each round opens a
            // new client per job.
            Thread.sleep(1000);
            System.out.print(".");
        }
        System.out.println("\n");
        if( ! jobAllocations.isEmpty()){
            List<String> jobIds = jobAllocations.stream().map(JobAllocation::getJobId).collect(Collectors.toList());
            throw new DSOException("Some jobs failed to run: " + String.join(",", jobIds));
        }


    }

    public static String getServiceUrl(Hosts hosts, String jobId, String groupId, String taskId, String portId) throws IOException, NomadException, DSOException {
        String nomadServerUrl = getNomadServerUrl(hosts);
        NomadApiConfiguration config = new NomadApiConfiguration.Builder()
                .setAddress(nomadServerUrl)
                .build();

        NomadApiClient client = new NomadApiClient(config);

        List<AllocationListStub> allocations = client.getJobsApi().allocations(jobId).getValue();
        String nodeId = null;
        String allocationId = null;

        for(AllocationListStub allocation : allocations){
            if(allocation.getTaskGroup().equals(groupId)){
                nodeId = allocation.getNodeId();
                allocationId = allocation.getId();
            }
        }

        if (nodeId != null && allocationId != null){
            String nodeIp = null;
            // The node's address is the private IP that getPublicIp maps back through hosts; an
            // unknown node leaves nodeIp null, which ends in the DSOException below.
            final List<NodeListStub> nodes = client.getNodesApi().list().getValue();
            for(NodeListStub node : nodes){
                if(node.getId().equals(nodeId)){
                    nodeIp = node.getAddress();
                }
            }
            int servicePort = -1;
            // Only the first network of the task's resources is searched for the port.
            final Resources resources = client.getAllocationsApi().info(allocationId).getValue().getTaskResources().get(taskId);
            final NetworkResource networkResource = resources.getNetworks().get(0);
            final List<Port> reservedPorts = networkResource.getReservedPorts();
            for(Port reservedPort : reservedPorts){
                if(reservedPort.getLabel().equals(portId)){
                    servicePort = reservedPort.getValue();
                }
            }

            String publicIp = getPublicIp(hosts, nodeIp);
            if(publicIp == null){
                throw new DSOException("failed find public ip for node " + nodeId);
            }

            return"http://" + publicIp + ":" + servicePort;
        }

        throw new DSOException("failed to get node id /  allocation id for [jobId = "+ jobId + ", groupId = " + groupId+"]");
    }

    /**
     * The call returns once the deregister request is answered; nothing here waits for the job's
     * allocations to stop.
     */
    public static void stopJob(String serverIp, String jobId) throws IOException, NomadException {
        NomadApiConfiguration config = new NomadApiConfiguration.Builder()
                .setAddress("http://" + serverIp + ":4646")
                .build();

        try (NomadApiClient client = new NomadApiClient(config)) {
            client.getJobsApi().deregister(jobId);
        }
    }

    /**
     * Servers are searched before clients, and null means no host has that private IP.
     */
    private static String getPublicIp(Hosts hosts, String privateIp) {
        for(GSInstance server : hosts.getServers()){
            if(server.getPrivateIp().equals(privateIp)){
                return server.getPublicIp();
            }
        }
        for(GSInstance client : hosts.getClients()){
            if(client.getPrivateIp().equals(privateIp)){
                return client.getPublicIp();
            }
        }
        return null;
    }

    private static void runJob(String serverIp, Job job) throws IOException, NomadException {
        NomadApiConfiguration config = new NomadApiConfiguration.Builder().setAddress("http://" + serverIp + ":4646").build();
        try (NomadApiClient client = new NomadApiClient(config)) {
            client.getJobsApi().register(job);
        }
    }

    /**
     * Lines are concatenated without separators, which does no harm to JSON because line breaks
     * are only whitespace.
     */
    private static Job getJobFromJsonPath(Path jobJson) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (Stream<String> lines = Files.lines(jobJson, StandardCharsets.UTF_8)) {
            lines.forEach(sb::append);
        }
        String jsonString = sb.toString();
        return NomadJson.readJobSpec(jsonString);
    }
}
