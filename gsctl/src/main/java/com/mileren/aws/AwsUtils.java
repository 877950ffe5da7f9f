/*
 * Builds and tears down the AWS resources for a cluster through one EC2 client that is created
 * when the class loads and shared by every method. The creation methods match the order a cluster
 * needs: createVpc, createInternetGateway, createSubnet (which also attaches the gateway to the
 * VPC), createRouteTable (which routes to that gateway and turns on public IPs for the subnet),
 * createSecurityGroup, createKeyPair and then createInstances. The delete methods detach or
 * disassociate before deleting, and the exists checks turn service errors into false. Each created
 * network resource gets a Name tag built from the cluster name through tagResource.
 */
package com.mileren.aws;

import com.mileren.model.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.awscore.exception.AwsServiceException;
import software.amazon.awssdk.services.ec2.Ec2Client;
import software.amazon.awssdk.services.ec2.model.AssociateRouteTableRequest;
import software.amazon.awssdk.services.ec2.model.AttachInternetGatewayRequest;
import software.amazon.awssdk.services.ec2.model.AttributeBooleanValue;
import software.amazon.awssdk.services.ec2.model.AuthorizeSecurityGroupIngressRequest;
import software.amazon.awssdk.services.ec2.model.CreateInternetGatewayRequest;
import software.amazon.awssdk.services.ec2.model.CreateInternetGatewayResponse;
import software.amazon.awssdk.services.ec2.model.CreateKeyPairRequest;
import software.amazon.awssdk.services.ec2.model.CreateKeyPairResponse;
import software.amazon.awssdk.services.ec2.model.CreateRouteRequest;
import software.amazon.awssdk.services.ec2.model.CreateRouteTableRequest;
import software.amazon.awssdk.services.ec2.model.CreateRouteTableResponse;
import software.amazon.awssdk.services.ec2.model.CreateSecurityGroupRequest;
import software.amazon.awssdk.services.ec2.model.CreateSecurityGroupResponse;
import software.amazon.awssdk.services.ec2.model.CreateSubnetRequest;
import software.amazon.awssdk.services.ec2.model.CreateSubnetResponse;
import software.amazon.awssdk.services.ec2.model.CreateTagsRequest;
import software.amazon.awssdk.services.ec2.model.CreateVpcRequest;
import software.amazon.awssdk.services.ec2.model.CreateVpcResponse;
import software.amazon.awssdk.services.ec2.model.DeleteInternetGatewayRequest;
import software.amazon.awssdk.services.ec2.model.DeleteKeyPairRequest;
import software.amazon.awssdk.services.ec2.model.DeleteRouteTableRequest;
import software.amazon.awssdk.services.ec2.model.DeleteSecurityGroupRequest;
import software.amazon.awssdk.services.ec2.model.DeleteSubnetRequest;
import software.amazon.awssdk.services.ec2.model.DeleteVpcRequest;
import software.amazon.awssdk.services.ec2.model.DescribeImagesRequest;
import software.amazon.awssdk.services.ec2.model.DescribeImagesResponse;
import software.amazon.awssdk.services.ec2.model.DescribeInstanceStatusRequest;
import software.amazon.awssdk.services.ec2.model.DescribeInstanceStatusResponse;
import software.amazon.awssdk.services.ec2.model.DescribeInstancesRequest;
import software.amazon.awssdk.services.ec2.model.DescribeInstancesResponse;
import software.amazon.awssdk.services.ec2.model.DescribeInternetGatewaysRequest;
import software.amazon.awssdk.services.ec2.model.DescribeInternetGatewaysResponse;
import software.amazon.awssdk.services.ec2.model.DescribeKeyPairsRequest;
import software.amazon.awssdk.services.ec2.model.DescribeKeyPairsResponse;
import software.amazon.awssdk.services.ec2.model.DescribeRouteTablesRequest;
import software.amazon.awssdk.services.ec2.model.DescribeRouteTablesResponse;
import software.amazon.awssdk.services.ec2.model.DescribeSecurityGroupsRequest;
import software.amazon.awssdk.services.ec2.model.DescribeSecurityGroupsResponse;
import software.amazon.awssdk.services.ec2.model.DescribeSubnetsRequest;
import software.amazon.awssdk.services.ec2.model.DescribeSubnetsResponse;
import software.amazon.awssdk.services.ec2.model.DescribeVpcsRequest;
import software.amazon.awssdk.services.ec2.model.DescribeVpcsResponse;
import software.amazon.awssdk.services.ec2.model.DetachInternetGatewayRequest;
import software.amazon.awssdk.services.ec2.model.DisassociateRouteTableRequest;
import software.amazon.awssdk.services.ec2.model.Filter;
import software.amazon.awssdk.services.ec2.model.Instance;
import software.amazon.awssdk.services.ec2.model.InstanceStateName;
import software.amazon.awssdk.services.ec2.model.InternetGateway;
import software.amazon.awssdk.services.ec2.model.IpPermission;
import software.amazon.awssdk.services.ec2.model.ModifySubnetAttributeRequest;
import software.amazon.awssdk.services.ec2.model.ModifyVpcAttributeRequest;
import software.amazon.awssdk.services.ec2.model.Reservation;
import software.amazon.awssdk.services.ec2.model.RouteTable;
import software.amazon.awssdk.services.ec2.model.RouteTableAssociation;
import software.amazon.awssdk.services.ec2.model.RunInstancesRequest;
import software.amazon.awssdk.services.ec2.model.RunInstancesResponse;
import software.amazon.awssdk.services.ec2.model.Tag;
import software.amazon.awssdk.services.ec2.model.TerminateInstancesRequest;
import software.amazon.awssdk.services.ec2.model.UserIdGroupPair;

/**
 * All members are static and all state is the one client, so callers use the class directly and
 * pass the IDs returned by one method into the next.
 */
public class AwsUtils {

    private static final Logger logger = LoggerFactory.getLogger(AwsUtils.class);

    /**
     * Built once in the static block with Ec2Client.create(), which takes region and credentials
     * from the SDK's default lookup chains, so a missing region or credentials fails when the
     * class first loads rather than at a later call.
     */
    private static final Ec2Client ec2;
    /**
     * An exact image name, not a pattern; defaultAmiId filters Amazon-owned images by it and takes
     * the first match.
     */
    private static final String DEFAULT_IMAGE_NAME = "amzn2-ami-hvm-2.0.20190313-x86_64-gp2";

    static {
        ec2 = Ec2Client.create();
    }

    /**
     * Returns the key name actually used together with the written PEM path, or null when the PEM
     * file already exists, in which case no AWS call is made at all. The existence check comes
     * before createKeyPair so that an existing private key is never overwritten. The private key
     * material is only returned in the create response, so if the file cannot be written the AWS
     * key pair is deleted and an AwsProvisionException is thrown.
     */
    public static Pair<String, Path> createKeyPair(String keyName, Path outputDir) throws AwsProvisionException {

        // Spaces are replaced before the name is used for both the file and AWS, so "my key"
        // becomes key pair "my_key" and file "my_key.pem", and the returned name is "my_key", not
        // the name passed in.
        if (keyName.contains(" ")) {
            keyName = keyName.replace(" ", "_");
        }

        File pemFile = outputDir
                .resolve(keyName + ".pem")
                .toFile();

        // Only the local file is checked; an AWS key pair of the same name with no local file is
        // not detected here and makes createKeyPair below fail.
        if (pemFile.exists()) {
            logger.info(pemFile.getAbsolutePath() + " already exist, nothing to do");
            return null;
        }

        CreateKeyPairRequest request = CreateKeyPairRequest.builder()
                                                           .keyName(keyName)
                                                           .build();
        CreateKeyPairResponse response = ec2.createKeyPair(request);

        try {
            // createNewFile returns false if the file appeared between the exists check and this
            // point; the key pair is then removed so the AWS key is not left without its private
            // key.
            if (pemFile.createNewFile()) {
                FileWriter writer = new FileWriter(pemFile);
                writer.write(response.keyMaterial());
                writer.close();
            } else {
                // The AwsProvisionException thrown next is not an IOException, so the catch block
                // below does not run and deleteKeyPair is not called a second time.
                deleteKeyPair(keyName);
                throw new AwsProvisionException("Failed to create pem file at " + pemFile.getAbsolutePath());
            }

            // Permissions are set after the key is written, because the file ends up
            // owner-read-only and could no longer be opened for writing; SSH clients also reject
            // private keys that others can read.
            chmod(pemFile);

            logger.info("Successfully created pem file " + pemFile.getAbsolutePath());
            return new Pair<>(keyName, pemFile.toPath());
        } catch (IOException e) {
            // Without its private key the key pair is of no use, and its name would stay taken.
            pemFile.delete();
            deleteKeyPair(keyName);
            throw new AwsProvisionException(e);
        }
    }

    /**
     * Replaces every permission bit with owner read alone (mode 0400), so even the owner cannot
     * write the file afterwards. Files.setPosixFilePermissions throws
     * UnsupportedOperationException, which is unchecked, on file systems without POSIX attributes.
     */
    private static void chmod(File file) throws IOException {
        Set<PosixFilePermission> perms = new HashSet<>();
        perms.add(PosixFilePermission.OWNER_READ);
        Files.setPosixFilePermissions(file.toPath(), perms);
    }

    /**
     * The gateway is created unattached; createSubnet attaches it to the VPC, and createRouteTable
     * and deleteGateway both expect that attachment.
     */
    public static String createInternetGateway(String clusterName) {
        CreateInternetGatewayRequest request = CreateInternetGatewayRequest.builder()
                                                                           .build();
        CreateInternetGatewayResponse response = ec2.createInternetGateway(request);

        String gatewayId = response.internetGateway().internetGatewayId();
        tagResource("Name", "MileRen Cluster [" + clusterName + "] Internet Gateway", gatewayId);

        logger.info("Successfully created internet gateway " + gatewayId);
        return gatewayId;
    }


    /**
     * Creates a new route table in the VPC, adds a default route to the gateway, associates it
     * with the subnet and makes the subnet assign public IPs at launch. createInstances relies on
     * that last step, because it waits until every instance has a public IP.
     */
    public static String createRouteTable(String clusterName, String vpcId, String gatewayId, String subnetId) {

        CreateRouteTableRequest request = CreateRouteTableRequest.builder()
                                                                 .vpcId(vpcId)
                                                                 .build();
        CreateRouteTableResponse response = ec2.createRouteTable(request);
        String routeTableId = response.routeTable().routeTableId();
        tagResource("Name", "MileRen Cluster [" + clusterName + "] Route Table", routeTableId);

        CreateRouteRequest routeRequest = CreateRouteRequest.builder()
                                                            .routeTableId(routeTableId)
                                                            .destinationCidrBlock("0.0.0.0/0")
                                                            .gatewayId(gatewayId)
                                                            .build();
        ec2.createRoute(routeRequest);

        // Without this association the subnet would keep using the VPC's main route table, and the
        // default route above would not apply to its instances.
        ec2.associateRouteTable(AssociateRouteTableRequest.builder()
                                                          .subnetId(subnetId)
                                                          .routeTableId(routeTableId)
                                                          .build());
        // mapPublicIpOnLaunch only affects instances launched after it is set, so this call must
        // finish before createInstances.
        ec2.modifySubnetAttribute(ModifySubnetAttributeRequest.builder()
                                                                  .subnetId(subnetId)
                                                                  .mapPublicIpOnLaunch(AttributeBooleanValue.builder()
                                                                                                            .value(true)
                                                                                                            .build())
                                                                  .build());

        logger.info("Successfully created route table " + routeTableId);
        return routeTableId;
    }

    public static String createSubnet(String clusterName, String vpcId, String internetGateway) {
        CreateSubnetRequest request = CreateSubnetRequest.builder()
                                                         .cidrBlock("172.31.0.0/20")
                                                         .vpcId(vpcId)
                                                         .build();
        CreateSubnetResponse response = ec2.createSubnet(request);
        String subnetId = response.subnet().subnetId();
        tagResource("Name", "MileRen Cluster [" + clusterName + "] Subnet", subnetId);

        AttachInternetGatewayRequest attachRequest = AttachInternetGatewayRequest.builder()
                                                                                 .vpcId(vpcId)
                                                                                 .internetGatewayId(internetGateway)
                                                                                 .build();
        // The gateway is attached here, before createRouteTable adds a route to it.
        ec2.attachInternetGateway(attachRequest);

        logger.info("Successfully created subnet " + subnetId);
        return subnetId;
    }

    public static String getExternalIP() throws IOException {
        URL whatismyip = new URL(System.getProperty("gs.dso.external.ip.url", "https://checkip.amazonaws.com"));
        try (BufferedReader in = new BufferedReader(new InputStreamReader(whatismyip.openStream()))) {
            return in.readLine();
        }
    }

    /**
     * The external IP is fetched before anything is created, so a network failure there throws
     * IOException and leaves no half-built group behind. The AWS group name and the Name tag
     * differ: for cluster "c1" the group is named "c1 Security Group", while its tag reads "...
     * [c1] Security Group" with a prefix in front. Two ingress rules follow. The first allows TCP
     * on every port from this machine's address as a /32 (one host). The second allows all
     * protocols ("-1") from members of the same group, so cluster instances can reach each other.
     */
    public static String createSecurityGroup(String clusterName, String vpcId) throws IOException {

        final String myExternalIP = getExternalIP();


        CreateSecurityGroupRequest request = CreateSecurityGroupRequest.builder()
                                                                       .vpcId(vpcId)
                                                                       .groupName(clusterName + " Security Group")
                                                                       .description("security group for GS cluster " + clusterName)
                                                                       .build();
        CreateSecurityGroupResponse response = ec2.createSecurityGroup(request);
        String groupId = response.groupId();

        String groupName = "MileRen Cluster [" + clusterName + "] Security Group";
        tagResource("Name", groupName, groupId);

        //allow port range 0 - 65535 from my external ip
        ec2.authorizeSecurityGroupIngress(AuthorizeSecurityGroupIngressRequest.builder()
                                                                              .groupId(groupId)
                                                                              .ipProtocol("tcp")
                                                                              .cidrIp(myExternalIP + "/32")
                                                                              .fromPort(0)
                                                                              .toPort(65535)
                                                                              .build());
        // any traffic from security group
        ec2.authorizeSecurityGroupIngress(AuthorizeSecurityGroupIngressRequest.builder()
                                                                              .groupId(groupId)
                                                                              .ipPermissions(IpPermission.builder()
                                                                                                         .userIdGroupPairs(UserIdGroupPair.builder()
                                                                                                                                          .groupId(groupId)
                                                                                                                                          .build())
                                                                                                         .ipProtocol("-1")
                                                                                                         .fromPort(0)
                                                                                                         .toPort(65535)
                                                                                                         .build())
                                                                              .build());

        // Reached only if both ingress rules were added; if either call throws, the group remains
        // in AWS and its ID is not returned.
        logger.info("Successfully created security group " + groupId);
        return groupId;
    }

    public static String createVpc(String clusterName) {
        CreateVpcRequest request = CreateVpcRequest.builder()
                                                   .cidrBlock("172.31.0.0/16")
                                                   .build();

        CreateVpcResponse res = ec2.createVpc(request);
        String vpcId = res.vpc().vpcId();

        ec2.modifyVpcAttribute(ModifyVpcAttributeRequest.builder()
                                                        .vpcId(vpcId)
                                                        .enableDnsHostnames(AttributeBooleanValue.builder()
                                                                                                 .value(true)
                                                                                                 .build())
                                                        .build());

        tagResource("Name", "MileRen Cluster [" + clusterName + "] Vpc", vpcId);

        logger.info("Successfully created vpc: " + vpcId);
        return vpcId;
    }

    /**
     * EC2 refuses to delete a VPC that still has subnets, an attached internet gateway,
     * non-default security groups or extra route tables, so the other delete methods must run
     * first.
     */
    public static void deleteVpc(String vpcId) {
        DeleteVpcRequest request = DeleteVpcRequest.builder()
                                                   .vpcId(vpcId)
                                                   .build();
        ec2.deleteVpc(request);
        logger.info("Successfully deleted vpc: " + vpcId);
    }

    /**
     * Launches exactly count instances (minCount equals maxCount, so EC2 starts either all of them
     * or none). It then polls once a second until the instances report public IPs, and returns one
     * GSInstance per instance with its ID, private IP and public IP. The wait has no time limit,
     * and an interrupt during the sleep ends it with AwsProvisionException.
     */
    public static List<GSInstance> createInstances(int count, String keyName, String securityGroupId, String subnetId, String amiId, String machineType) throws AwsProvisionException {

        RunInstancesRequest request = RunInstancesRequest.builder()
                                              .imageId(amiId)
                                              .minCount(count)
                                              .maxCount(count)
                                              .instanceType(machineType)
                                              .keyName(keyName) // key for ssh'ing into instances
                                              .securityGroupIds(securityGroupId)
                                              .subnetId(subnetId)
                                              .build();
        RunInstancesResponse response = ec2.runInstances(request);
        List<Instance> instances = response.instances();
        // Only the new instance IDs are described on each poll, so other instances in the account
        // never show up in the result.
        List<String> ids = new ArrayList<>(instances.size());

        for (Instance instance : instances) {
            ids.add(instance.instanceId());
        }

        StringBuilder builder = new StringBuilder("Successfully created " + instances.size() + " instances: \n");
        // The header length is remembered so that each poll can cut the log text back to the
        // header.
        int headerLength = builder.length();

        List<GSInstance> result = new ArrayList<>(instances.size());
        // The flag starts false so the loop runs at least once; the instances have not been
        // described yet.
        boolean publicIp = false;

        logger.info("waiting for instances to become available ...");

        while (!publicIp) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new AwsProvisionException("thread interrupted while waiting for instances to become available");
            }

            // start each poll from scratch so instances seen in earlier polls are not listed twice
            builder.setLength(headerLength);
            result.clear();

            // Instances described right after launch usually have no public IP yet; the subnet
            // setting from createRouteTable assigns one shortly afterwards.
            DescribeInstancesResponse instancesResponse = ec2.describeInstances(DescribeInstancesRequest.builder()
                                                                                                        .instanceIds(ids)
                                                                                                        .build());

            for (Reservation reservation : instancesResponse.reservations()) {
                for (Instance instance : reservation.instances()) {
                    // All instances from one runInstances call share one reservation. So when any
                    // instance lacks a public IP, the flag is left false, the rest of that pass is
                    // skipped, and the while loop polls again. Only a pass where every instance
                    // has an IP ends the loop.
                    if (instance.publicIpAddress() == null) {
                        publicIp = false;
                        break;
                    }

                    publicIp = true;
                    builder.append("id: ").append(instance.instanceId()).append("\t")
                           .append("private ip: ").append(instance.privateIpAddress()).append("\t")
                           .append("public ip: ").append(instance.publicIpAddress()).append("\n");

                    // Both the log line and the result are rebuilt from scratch on each pass, so
                    // the values returned come from the final, complete poll.
                    result.add(new GSInstance(instance.instanceId(), instance.privateIpAddress(), instance.publicIpAddress()));
                }
            }
        }

        logger.info(builder.toString());
        return result;
    }

    /**
     * An empty list only prints the heading and makes no AWS call. With wait set, it polls every
     * 500 ms until every instance reports TERMINATED. includeAllInstances is needed because by
     * default only running instances are reported. Interrupts are ignored, so polling goes on.
     * allMatch on an empty status list is true, which also ends the wait. Subnets and security
     * groups cannot be deleted while instances still use them, so teardown should pass wait=true
     * before deleting those.
     */
    public static void terminateInstances(List<String> instanceIds, boolean wait) {
        System.out.println("Terminating instances: " + String.join(", ", instanceIds));
        if (instanceIds.size() > 0) {
            ec2.terminateInstances(TerminateInstancesRequest.builder().instanceIds(instanceIds).build());

            while (wait) {
                DescribeInstanceStatusResponse res = ec2.describeInstanceStatus(DescribeInstanceStatusRequest.builder()
                                                                                                             .includeAllInstances(true)
                                                                                                             .instanceIds(instanceIds)
                                                                                                             .build());
                if (res.instanceStatuses().stream().allMatch(status -> status.instanceState().name() == InstanceStateName.TERMINATED)) {
                    break;
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // skip
                }

            }

            logger.info("Successfully terminated " + instanceIds.size() + " instances");
        }
    }

    /**
     * The filter uses an exact name, so normally one image matches. If none match, get(0) throws
     * IndexOutOfBoundsException; if several match, the first one in the response is taken.
     */
    public static String defaultAmiId() {
        DescribeImagesResponse res = ec2.describeImages(DescribeImagesRequest.builder()
                                                                             .owners("amazon")
                                                                             .filters(Filter.builder()
                                                                                            .name("name")
                                                                                            .values(DEFAULT_IMAGE_NAME)
                                                                                            .build())
                                                                             .build());
        return res.images().get(0).imageId();
    }

    /**
     * Adds or overwrites one tag on a single resource. The creation methods call it after creating
     * each resource, so if tagging fails the resource already exists but its ID is not returned.
     */
    public static void tagResource(String key, String value, String id) {
        Tag name = Tag.builder()
                      .key(key)
                      .value(value)
                      .build();
        CreateTagsRequest tagsRequest = CreateTagsRequest.builder()
                                                         .resources(id)
                                                         .tags(name)
                                                         .build();
        ec2.createTags(tagsRequest);
    }

    /**
     * Returns the file name up to its last dot. For example, "/keys/my.cluster.pem" gives
     * "my.cluster", which matches the keyName + ".pem" naming in createKeyPair. A name with no dot
     * makes substring throw.
     */
    public static String getPemKeyName(Path pem) {
        // The separator is quoted because on Windows it is a backslash, which on its own is not a
        // valid regex. "/keys/my.cluster.pem" splits into "", "keys" and "my.cluster.pem", and the
        // last part is kept.
        String[] strings = pem.toString().split(Pattern.quote(File.separator));
        String pemFileName = strings[strings.length - 1];
        int indexOf = pemFileName.lastIndexOf(".");
        return pemFileName.substring(0, indexOf);
    }

    /**
     * EC2 will not delete a route table while subnets are associated with it, so every association
     * is removed first. get(0) is used because exactly one table is requested by ID; an unknown ID
     * makes the describe call throw.
     */
    public static void deleteRouteTable(String routeTableId) {
        System.out.println("Deleting route table: " + routeTableId);
        DescribeRouteTablesResponse routeTables = ec2.describeRouteTables(DescribeRouteTablesRequest.builder()
                                                                                                    .routeTableIds(routeTableId)
                                                                                                    .build());

        RouteTable routeTable = routeTables.routeTables().get(0);
        for (RouteTableAssociation association : routeTable.associations()) {
            System.out.println("Disassociating " + association.routeTableAssociationId() + " ...");
            ec2.disassociateRouteTable(DisassociateRouteTableRequest.builder().associationId(association.routeTableAssociationId()).build());
        }


        ec2.deleteRouteTable(DeleteRouteTableRequest.builder().routeTableId(routeTableId).build());
        System.out.println("Successfully deleted route table: " + routeTableId);
    }

    /**
     * The gateway must be detached from its VPC before EC2 will delete it, and the VPC ID is read
     * from the gateway's first attachment. If the gateway was never attached, attachments is
     * empty, get(0) throws, and nothing is deleted.
     */
    public static void deleteGateway(String gatewayId) {
        System.out.println("Deleting gateway: " + gatewayId);
        DescribeInternetGatewaysResponse internetGateways = ec2.describeInternetGateways(DescribeInternetGatewaysRequest.builder()
                                                                                                                       .internetGatewayIds(gatewayId).build());
        InternetGateway internetGateway = internetGateways.internetGateways().get(0);
        ec2.detachInternetGateway(DetachInternetGatewayRequest.builder()
                                                              .internetGatewayId(gatewayId)
                                                              .vpcId(internetGateway.attachments().get(0).vpcId())
                                                              .build());
        ec2.deleteInternetGateway(DeleteInternetGatewayRequest.builder()
                                                              .internetGatewayId(gatewayId)
                                                              .build());
        System.out.println("Successfully deleted gateway: " + gatewayId);
    }

    /**
     * Fails while instances still run in the subnet, which is why terminateInstances should finish
     * waiting first.
     */
    public static void deleteSubnet(String subnetId) {
        System.out.println("Deleting subnet: " + subnetId);
        ec2.deleteSubnet(DeleteSubnetRequest.builder().subnetId(subnetId).build());
        System.out.println("Successfully deleted subnet: " + subnetId);
    }

    /**
     * Fails while the group is still attached to instances, so instances are terminated before
     * this call.
     */
    public static void deleteSecurityGroup(String securityGroupId) {
        System.out.println("Deleting security group: " + securityGroupId);
        ec2.deleteSecurityGroup(DeleteSecurityGroupRequest.builder().groupId(securityGroupId).build());
        System.out.println("Successfully deleted security group: " + securityGroupId);
    }

    /**
     * Removes only the AWS key pair; the local PEM file is left in place. createKeyPair also calls
     * this to roll back when the PEM file cannot be written.
     */
    public static void deleteKeyPair(String keyName) {
        System.out.println("Deleting key-pair with name: " + keyName);
        ec2.deleteKeyPair(DeleteKeyPairRequest.builder().keyName(keyName).build());
        System.out.println("Successfully deleted key-pair with name: " + keyName);
    }

    /**
     * For an unknown name EC2 throws an error rather than returning an empty list, so
     * handleAwsError maps that to false. The list checks cover an empty but successful response.
     */
    public static boolean existsKeyPair(String keyName) {
        return handleAwsError(() -> {
            DescribeKeyPairsResponse describeKeyPairsResponse = ec2.describeKeyPairs(DescribeKeyPairsRequest.builder()
                                                                                                             .keyNames(keyName)
                                                                                                             .build());
            return describeKeyPairsResponse.hasKeyPairs() && !describeKeyPairsResponse.keyPairs().isEmpty();
        });
    }

    /**
     * An unknown or malformed VPC ID makes describeVpcs throw, which becomes false. Any other
     * service error, such as missing permissions, also gives false.
     */
    public static boolean existsVPC(String vpcId) {
        return handleAwsError(() -> {
            DescribeVpcsResponse describeVpcsResponse = ec2.describeVpcs(DescribeVpcsRequest.builder()
                                                                                            .vpcIds(vpcId)
                                                                                            .build());
            return describeVpcsResponse.hasVpcs() && !describeVpcsResponse.vpcs().isEmpty();
        });
    }

    /**
     * Same pattern as existsVPC, applied to one security group ID.
     */
    public static boolean existsSecurityGroup(String securityGroupId) {
        return handleAwsError(() -> {
            DescribeSecurityGroupsResponse describeSecurityGroupsResponse = ec2.describeSecurityGroups(DescribeSecurityGroupsRequest.builder()
                                                                                                                                   .groupIds(securityGroupId)
                                                                                                                                   .build());
            return describeSecurityGroupsResponse.hasSecurityGroups() && !describeSecurityGroupsResponse.securityGroups().isEmpty();
        });
    }

    /**
     * Describing by image ID finds public images as well as the account's own, so this confirms
     * that an AMI passed to createInstances can be found.
     */
    public static boolean existsImage(String imageId) {
        return handleAwsError(() -> {
            DescribeImagesResponse describeImagesResponse = ec2.describeImages(DescribeImagesRequest.builder()
                                                                                                    .imageIds(imageId)
                                                                                                    .build());
            return describeImagesResponse.hasImages() && !describeImagesResponse.images().isEmpty();
        });
    }

    /**
     * Same pattern as existsVPC, applied to one subnet ID.
     */
    public static boolean existsVpcSubnet(String subnetId) {
        return handleAwsError(() -> {
            DescribeSubnetsResponse describeSubnetsResponse = ec2.describeSubnets(DescribeSubnetsRequest.builder()
                                                                                                        .subnetIds(subnetId)
                                                                                                        .build());
            return describeSubnetsResponse.hasSubnets() && !describeSubnetsResponse.subnets().isEmpty();
        });
    }


    /**
     * Only AwsServiceException, which is an error returned by the service, becomes false, with the
     * stack trace printed to stderr. Client-side SdkClientException, such as a network failure, is
     * not a subclass of it and propagates to the caller.
     */
    private static boolean handleAwsError(Supplier<Boolean> check) {
        try {
            return check.get();
        } catch (AwsServiceException e) {
            e.printStackTrace();
            return false;
        }
    }
}
