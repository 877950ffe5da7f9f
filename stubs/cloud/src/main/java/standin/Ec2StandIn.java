/*
 * Stand-in for AWS EC2: the EC2 Query API (form POST, XML answers) for the actions gsctl calls,
 * keeping in memory what was created. GET /checkip answers the caller's address, as the external-IP
 * service does.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Ec2StandIn implements HttpHandler {
    private static final String[][] IMAGES = {
            {"ami-0a1b2c3d4e5f60001", "amzn2-ami-hvm-2.0.20190313-x86_64-gp2", "amazon"},
            {"ami-0a1b2c3d4e5f60002", "ubuntu-bionic-18.04-amd64-server-20190313", "099720109477"}};

    /** Every resource by id, each a map of its attributes with its "type". */
    private final Map<String, Map<String, String>> resources = new LinkedHashMap<>();
    private final Map<String, KeyPair> keyPairs = new LinkedHashMap<>();

    public Ec2StandIn() {
        for (String[] image : IMAGES) {
            resources.put(image[0], attributes("type", "image", "name", image[1], "owner", image[2]));
        }
    }

    /** The resources of a type that exist now, by id. */
    public synchronized Map<String, Map<String, String>> resources(String type) {
        return resources.entrySet().stream().filter(e -> e.getValue().get("type").equals(type))
                .collect(Collectors.toMap(Map.Entry::getKey, e -> new LinkedHashMap<>(e.getValue()), (a, b) -> a, LinkedHashMap::new));
    }

    public synchronized List<Map<String, String>> runningInstances() {
        return resources("instance").entrySet().stream().filter(e -> e.getValue().get("state").equals("running"))
                .map(e -> attributes("id", e.getKey(), "privateIp", e.getValue().get("privateIp")))
                .collect(Collectors.toList());
    }

    public synchronized List<String> keyNames() {
        return new ArrayList<>(keyPairs.keySet());
    }

    public synchronized List<PublicKey> publicKeys() {
        return keyPairs.values().stream().map(KeyPair::getPublic).collect(Collectors.toList());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals("/checkip")) {
            StandInCloud.respond(exchange, 200, "text/plain", exchange.getRemoteAddress().getAddress().getHostAddress() + "\n");
            return;
        }
        Map<String, String> params = StandInCloud.form(StandInCloud.body(exchange));
        String action = params.get("Action");
        try {
            String body = call(action, params);
            StandInCloud.respond(exchange, 200, "text/xml", "<" + action + "Response xmlns=\"http://ec2.amazonaws.com/doc/2016-11-15/\">"
                    + "<requestId>" + UUID.randomUUID() + "</requestId>" + body + "</" + action + "Response>");
        } catch (Ec2Error e) {
            StandInCloud.respond(exchange, 400, "text/xml", "<Response><Errors><Error><Code>" + e.code + "</Code><Message>"
                    + e.getMessage() + "</Message></Error></Errors><RequestID>" + UUID.randomUUID() + "</RequestID></Response>");
        }
    }

    private synchronized String call(String action, Map<String, String> p) throws Ec2Error {
        switch (action) {
            case "CreateVpc":
                return "<vpc>" + vpc(create("vpc", "vpc", "cidr", p.get("CidrBlock"))) + "</vpc>";
            case "ModifyVpcAttribute":
                get("vpc", p.get("VpcId")).put("dnsHostnames", p.get("EnableDnsHostnames.Value"));
                return "<return>true</return>";
            case "CreateTags":
                for (String id : list(p, "ResourceId")) {
                    Map<String, String> resource = resources.get(id);
                    if (resource == null) throw new Ec2Error("InvalidID", "The ID '" + id + "' is not valid");
                    for (int i = 1; p.containsKey("Tag." + i + ".Key"); i++) {
                        resource.put("tag:" + p.get("Tag." + i + ".Key"), p.get("Tag." + i + ".Value"));
                    }
                }
                return "<return>true</return>";
            case "CreateInternetGateway":
                return "<internetGateway>" + gateway(create("igw", "internet-gateway")) + "</internetGateway>";
            case "CreateSubnet": {
                Map<String, String> vpc = get("vpc", p.get("VpcId"));
                return "<subnet>" + subnet(create("subnet", "subnet", "vpcId", p.get("VpcId"), "cidr", p.get("CidrBlock"),
                        "availableIps", "0", "vpcCidr", vpc.get("cidr"))) + "</subnet>";
            }
            case "AttachInternetGateway":
                get("vpc", p.get("VpcId"));
                get("internet-gateway", p.get("InternetGatewayId")).put("vpcId", p.get("VpcId"));
                return "<return>true</return>";
            case "DetachInternetGateway":
                get("internet-gateway", p.get("InternetGatewayId")).remove("vpcId");
                return "<return>true</return>";
            case "CreateRouteTable":
                get("vpc", p.get("VpcId"));
                return "<routeTable>" + routeTable(create("rtb", "route-table", "vpcId", p.get("VpcId"))) + "</routeTable>";
            case "CreateRoute":
                get("internet-gateway", p.get("GatewayId"));
                get("route-table", p.get("RouteTableId")).put("route:" + p.get("DestinationCidrBlock"), p.get("GatewayId"));
                return "<return>true</return>";
            case "AssociateRouteTable":
                get("subnet", p.get("SubnetId"));
                get("route-table", p.get("RouteTableId"));
                return "<associationId>" + create("rtbassoc", "association", "routeTableId", p.get("RouteTableId"),
                        "subnetId", p.get("SubnetId")) + "</associationId>";
            case "DisassociateRouteTable":
                get("association", p.get("AssociationId"));
                resources.remove(p.get("AssociationId"));
                return "<return>true</return>";
            case "ModifySubnetAttribute":
                get("subnet", p.get("SubnetId")).put("mapPublicIpOnLaunch", p.get("MapPublicIpOnLaunch.Value"));
                return "<return>true</return>";
            case "CreateSecurityGroup":
                get("vpc", p.get("VpcId"));
                return "<return>true</return><groupId>" + create("sg", "security-group", "vpcId", p.get("VpcId"),
                        "name", p.get("GroupName"), "description", p.get("GroupDescription"), "rules", "") + "</groupId>";
            case "AuthorizeSecurityGroupIngress": {
                Map<String, String> group = get("security-group", p.get("GroupId"));
                String rule = p.entrySet().stream().filter(e -> !e.getKey().matches("Action|Version|GroupId"))
                        .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(","));
                group.put("rules", group.get("rules") + "[" + rule + "]");
                return "<return>true</return>";
            }
            case "DescribeImages": {
                List<String> ids = list(p, "ImageId");
                List<String> owners = list(p, "Owner");
                List<String> names = "name".equals(p.get("Filter.1.Name")) ? list(p, "Filter.1.Value") : List.of();
                StringBuilder items = new StringBuilder();
                for (String id : ids.isEmpty() ? resources("image").keySet() : ids) {
                    Map<String, String> image = get("image", id);
                    if ((owners.isEmpty() || owners.contains(image.get("owner"))) && (names.isEmpty() || names.contains(image.get("name")))) {
                        items.append("<item><imageId>").append(id).append("</imageId><name>").append(image.get("name"))
                                .append("</name><imageOwnerAlias>").append(image.get("owner")).append("</imageOwnerAlias><imageState>available</imageState></item>");
                    }
                }
                return "<imagesSet>" + items + "</imagesSet>";
            }
            case "CreateKeyPair":
                return createKeyPair(p.get("KeyName"));
            case "DescribeKeyPairs": {
                StringBuilder items = new StringBuilder();
                for (String name : list(p, "KeyName")) {
                    if (!keyPairs.containsKey(name)) throw new Ec2Error("InvalidKeyPair.NotFound", "The key pair '" + name + "' does not exist");
                    items.append("<item><keyName>").append(name).append("</keyName><keyFingerprint>")
                            .append(fingerprint(keyPairs.get(name))).append("</keyFingerprint></item>");
                }
                return "<keySet>" + items + "</keySet>";
            }
            case "DeleteKeyPair":
                keyPairs.remove(p.get("KeyName"));
                return "<return>true</return>";
            case "RunInstances":
                return runInstances(p);
            case "DescribeInstances": {
                StringBuilder items = new StringBuilder();
                for (String id : list(p, "InstanceId")) {
                    items.append("<item>").append(instance(boot(get("instance", id)), id)).append("</item>");
                }
                return "<reservationSet><item><reservationId>r-" + hex() + "</reservationId><instancesSet>" + items + "</instancesSet></item></reservationSet>";
            }
            case "DescribeInstanceStatus": {
                StringBuilder items = new StringBuilder();
                for (String id : list(p, "InstanceId")) {
                    Map<String, String> instance = boot(get("instance", id));
                    if ("true".equals(p.get("IncludeAllInstances")) || instance.get("state").equals("running")) {
                        items.append("<item><instanceId>").append(id).append("</instanceId>").append(state("instanceState", instance)).append("</item>");
                    }
                }
                return "<instanceStatusSet>" + items + "</instanceStatusSet>";
            }
            case "TerminateInstances": {
                StringBuilder items = new StringBuilder();
                for (String id : list(p, "InstanceId")) {
                    Map<String, String> instance = get("instance", id);
                    items.append("<item><instanceId>").append(id).append("</instanceId>").append(state("previousState", instance));
                    instance.put("state", "terminated");
                    items.append(state("currentState", instance)).append("</item>");
                }
                return "<instancesSet>" + items + "</instancesSet>";
            }
            case "DescribeVpcs":
                return "<vpcSet>" + items(p, "VpcId", "vpc", this::vpc) + "</vpcSet>";
            case "DescribeSubnets":
                return "<subnetSet>" + items(p, "SubnetId", "subnet", this::subnet) + "</subnetSet>";
            case "DescribeSecurityGroups":
                return "<securityGroupInfo>" + items(p, "GroupId", "security-group", id -> "<groupId>" + id + "</groupId><groupName>"
                        + resources.get(id).get("name") + "</groupName><vpcId>" + resources.get(id).get("vpcId") + "</vpcId>") + "</securityGroupInfo>";
            case "DescribeRouteTables":
                return "<routeTableSet>" + items(p, "RouteTableId", "route-table", this::routeTable) + "</routeTableSet>";
            case "DescribeInternetGateways":
                return "<internetGatewaySet>" + items(p, "InternetGatewayId", "internet-gateway", this::gateway) + "</internetGatewaySet>";
            case "DeleteRouteTable":
                return delete("route-table", p.get("RouteTableId"), "routeTableId");
            case "DeleteInternetGateway":
                get("internet-gateway", p.get("InternetGatewayId"));
                if (resources.get(p.get("InternetGatewayId")).containsKey("vpcId")) {
                    throw new Ec2Error("DependencyViolation", "The internetGateway '" + p.get("InternetGatewayId") + "' has dependencies and cannot be deleted.");
                }
                resources.remove(p.get("InternetGatewayId"));
                return "<return>true</return>";
            case "DeleteSubnet":
                return delete("subnet", p.get("SubnetId"), "subnetId");
            case "DeleteSecurityGroup":
                return delete("security-group", p.get("GroupId"), "groupId");
            case "DeleteVpc":
                return delete("vpc", p.get("VpcId"), "vpcId");
            default:
                throw new Ec2Error("InvalidAction", "The action " + action + " is not valid for this web service.");
        }
    }

    private String createKeyPair(String name) throws Ec2Error {
        if (keyPairs.containsKey(name)) throw new Ec2Error("InvalidKeyPair.Duplicate", "The keypair '" + name + "' already exists.");
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();
            keyPairs.put(name, keyPair);
            // A 2048-bit key's PKCS#8 encoding is a 26-byte header before its PKCS#1 form, which EC2 hands out.
            byte[] der = keyPair.getPrivate().getEncoded();
            String pem = "-----BEGIN RSA PRIVATE KEY-----\n"
                    + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(Arrays.copyOfRange(der, 26, der.length))
                    + "\n-----END RSA PRIVATE KEY-----";
            return "<keyName>" + name + "</keyName><keyFingerprint>" + fingerprint(keyPair) + "</keyFingerprint><keyMaterial>"
                    + pem + "</keyMaterial><keyPairId>key-" + hex() + "</keyPairId>";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String runInstances(Map<String, String> p) throws Ec2Error {
        get("image", p.get("ImageId"));
        get("security-group", p.get("SecurityGroupId.1"));
        Map<String, String> subnet = get("subnet", p.get("SubnetId"));
        if (!keyPairs.containsKey(p.get("KeyName"))) throw new Ec2Error("InvalidKeyPair.NotFound", "The key pair '" + p.get("KeyName") + "' does not exist");
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < Integer.parseInt(p.get("MaxCount")); i++) {
            int next = Integer.parseInt(subnet.get("availableIps")) + 1;
            subnet.put("availableIps", String.valueOf(next));
            String[] base = subnet.get("cidr").split("/")[0].split("\\.");
            int address = (Integer.parseInt(base[0]) << 24 | Integer.parseInt(base[1]) << 16 | Integer.parseInt(base[2]) << 8 | Integer.parseInt(base[3])) + 3 + next;
            String privateIp = (address >>> 24) + "." + (address >> 16 & 255) + "." + (address >> 8 & 255) + "." + (address & 255);
            String id = create("i", "instance", "state", "pending", "imageId", p.get("ImageId"), "instanceType", p.get("InstanceType"),
                    "keyName", p.get("KeyName"), "subnetId", p.get("SubnetId"), "vpcId", subnet.get("vpcId"),
                    "groupId", p.get("SecurityGroupId.1"), "privateIp", privateIp);
            items.append("<item>").append(instance(resources.get(id), id)).append("</item>");
        }
        return "<reservationId>r-" + hex() + "</reservationId><instancesSet>" + items + "</instancesSet>";
    }

    /** A pending instance has booted by the time it is next looked at. */
    private Map<String, String> boot(Map<String, String> instance) {
        if (instance.get("state").equals("pending")) instance.put("state", "running");
        return instance;
    }

    private String instance(Map<String, String> i, String id) {
        return "<instanceId>" + id + "</instanceId><imageId>" + i.get("imageId") + "</imageId>" + state("instanceState", i)
                + "<instanceType>" + i.get("instanceType") + "</instanceType><keyName>" + i.get("keyName") + "</keyName><subnetId>"
                + i.get("subnetId") + "</subnetId><vpcId>" + i.get("vpcId") + "</vpcId><privateIpAddress>" + i.get("privateIp")
                + "</privateIpAddress>" + (i.get("state").equals("running") ? "<ipAddress>" + StandInCloud.HOST + "</ipAddress>" : "");
    }

    private static String state(String element, Map<String, String> instance) {
        String name = instance.get("state");
        int code = name.equals("pending") ? 0 : name.equals("running") ? 16 : 48;
        return "<" + element + "><code>" + code + "</code><name>" + name + "</name></" + element + ">";
    }

    private String vpc(String id) {
        return "<vpcId>" + id + "</vpcId><cidrBlock>" + resources.get(id).get("cidr") + "</cidrBlock><state>available</state>";
    }

    private String subnet(String id) {
        return "<subnetId>" + id + "</subnetId><vpcId>" + resources.get(id).get("vpcId") + "</vpcId><cidrBlock>"
                + resources.get(id).get("cidr") + "</cidrBlock><state>available</state>";
    }

    private String gateway(String id) {
        String vpcId = resources.get(id).get("vpcId");
        return "<internetGatewayId>" + id + "</internetGatewayId><attachmentSet>"
                + (vpcId == null ? "" : "<item><vpcId>" + vpcId + "</vpcId><state>available</state></item>") + "</attachmentSet>";
    }

    private String routeTable(String id) {
        String associations = resources("association").entrySet().stream().filter(e -> e.getValue().get("routeTableId").equals(id))
                .map(e -> "<item><routeTableAssociationId>" + e.getKey() + "</routeTableAssociationId><routeTableId>" + id
                        + "</routeTableId><subnetId>" + e.getValue().get("subnetId") + "</subnetId></item>")
                .collect(Collectors.joining());
        String routes = resources.get(id).entrySet().stream().filter(e -> e.getKey().startsWith("route:"))
                .map(e -> "<item><destinationCidrBlock>" + e.getKey().substring(6) + "</destinationCidrBlock><gatewayId>"
                        + e.getValue() + "</gatewayId></item>")
                .collect(Collectors.joining());
        return "<routeTableId>" + id + "</routeTableId><vpcId>" + resources.get(id).get("vpcId") + "</vpcId><routeSet>" + routes
                + "</routeSet><associationSet>" + associations + "</associationSet>";
    }

    private String items(Map<String, String> p, String name, String type, Function<String, String> describer) throws Ec2Error {
        StringBuilder items = new StringBuilder();
        List<String> ids = list(p, name);
        for (String id : ids.isEmpty() ? resources(type).keySet() : ids) {
            get(type, id);
            items.append("<item>").append(describer.apply(id)).append("</item>");
        }
        return items.toString();
    }

    /** Deletes a resource unless another one, not terminated, still names it under the given attribute. */
    private String delete(String type, String id, String attribute) throws Ec2Error {
        get(type, id);
        boolean used = resources.values().stream().anyMatch(r -> id.equals(r.get(attribute)) && !"terminated".equals(r.get("state")));
        if (used) throw new Ec2Error("DependencyViolation", "The " + type + " '" + id + "' has dependencies and cannot be deleted.");
        resources.remove(id);
        return "<return>true</return>";
    }

    private Map<String, String> get(String type, String id) throws Ec2Error {
        Map<String, String> resource = resources.get(id);
        if (resource == null || !resource.get("type").equals(type)) {
            throw new Ec2Error(ERROR_CODES.getOrDefault(type, "InvalidParameterValue"), "The " + type + " ID '" + id + "' does not exist");
        }
        return resource;
    }

    private static final Map<String, String> ERROR_CODES = Map.of("vpc", "InvalidVpcID.NotFound", "subnet", "InvalidSubnetID.NotFound",
            "security-group", "InvalidGroup.NotFound", "image", "InvalidAMIID.NotFound", "instance", "InvalidInstanceID.NotFound",
            "route-table", "InvalidRouteTableID.NotFound", "internet-gateway", "InvalidInternetGatewayID.NotFound",
            "association", "InvalidAssociationID.NotFound");

    private String create(String prefix, String type, String... attributes) {
        String id = prefix + "-" + hex();
        Map<String, String> resource = attributes(attributes);
        resource.put("type", type);
        resources.put(id, resource);
        return id;
    }

    private static Map<String, String> attributes(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    /** The values of a list parameter: Name.1, Name.2, ... */
    private static List<String> list(Map<String, String> p, String name) {
        List<String> values = new ArrayList<>();
        for (int i = 1; p.containsKey(name + "." + i); i++) values.add(p.get(name + "." + i));
        return values;
    }

    private static String hex() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 17);
    }

    private static String fingerprint(KeyPair keyPair) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(keyPair.getPrivate().getEncoded());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(hex.length() == 0 ? "" : ":").append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Ec2Error extends Exception {
        private final String code;

        Ec2Error(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
