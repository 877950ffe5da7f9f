/*
 * Generates three job files, one manager and two processing units, by filling a Properties object
 * with settings for each and passing it, with a template path and an output path, to a generator.
 * main runs them in order: manager, stateful, stateless. The three methods share only the
 * constants below. An IOException from any step ends the run, so later files are not written. Each
 * method prints the path it wrote.
 */
package com.mileren.nomad.templates;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Properties;

public class Main {

    // ############ ARGUMENTS START #############
    public static final String PRODUCT_URL = "http://releases.example/xap/15.2.0/mileren-xap-enterprise-15.2.0-m6-ci-18.zip";
    public static final String LOCAL_PATH_GS_HOMEDIR = "/Users/devuser/Work/builds/15.0-dev-hashi/mileren-xap-enterprise-15.2.0-m3-ci-14";
    /**
     * When true, each method also sets gs.homedir, so the generator keeps that path instead of
     * deriving one from the product URL.
     */
    public static final boolean LOCAL_DEV = false;
    /**
     * Prefixes both the output file name and the job name, e.g. "demo-manager.nomad" and
     * "demo-manager".
     */
    public static final String TARGET_FILENAME_PREFIX = "demo-";
    // ############ ARGUMENTS END #############

    public static void main(String[] args) throws IOException {
        createManagerFromTemplate();

        createStatefulFromTemplate();
        createStatelessFromTemplate();
    }

    private static void createManagerFromTemplate() throws IOException {
        String targetNomadFileName = TARGET_FILENAME_PREFIX + "manager.nomad";

        Path templatePath = new File("/Users/devuser/Work/github/Mileren/xap-premium/xap-tools/xap-nomad/templates/manager.template").toPath();
        Path target = new File("/Users/devuser/Work/github/Mileren/xap-premium/xap-tools/xap-nomad/output/" + targetNomadFileName).toPath();

        Properties properties = new Properties();
        // Keys set here win, because the generator only fills defaults with putIfAbsent for keys
        // that are still missing.
        properties.put("manager.name", TARGET_FILENAME_PREFIX + "manager");
        // The generator strips spaces from this comma list, splits it, and fails if the key is
        // absent.
        properties.put("manager.datacenters", "dc1,dc2");
        // With no manager.servers given, three replicas make the generator list the three server
        // names manager-rest-0 to manager-rest-2.
        properties.put("manager.replicas", "3");

        properties.put("gs.productUrl", PRODUCT_URL);
        if (LOCAL_DEV) {
            properties.put("gs.homedir", LOCAL_PATH_GS_HOMEDIR);
        }

        ManagerTemplateGenerator generator = new ManagerTemplateGenerator(templatePath, target, properties);
        // generate mutates this Properties object, adding defaults and replacing the data-center
        // string with a list.
        generator.generate();
        System.out.println("Generated " + target.toString());
    }

    public static void createStatefulFromTemplate() throws IOException {
        String targetNomadFileName = TARGET_FILENAME_PREFIX + "stateful.nomad";

        Path templatePath = new File("/Users/devuser/Work/github/Mileren/xap-premium/xap-tools/xap-nomad/templates/stateful.template").toPath();
        Path target = new File("/Users/devuser/Work/github/Mileren/xap-premium/xap-tools/xap-nomad/output/" + targetNomadFileName).toPath();

        Properties properties = new Properties();
        properties.put("pu.name", TARGET_FILENAME_PREFIX + "stateful");
        properties.put("pu.datacenters", "dc1,dc2");
        // Setting pu.partitions, and not pu.instances, selects the stateful path; two partitions
        // yield partition ids 1 and 2.
        properties.put("pu.partitions", "2");
        properties.put("pu.ha", "true");
        // Matches the manager job's replica count, so the manager server list derived here names
        // the same three servers.
        properties.put("manager.replicas", "3");

        properties.put("pu.resourceUrl", "https://artifacts.example/tmp/processor.jar");
        // Equals the stateful default of 512.
        properties.put("pu.memory", "512");

        properties.put("gs.productUrl", PRODUCT_URL);
        if (LOCAL_DEV) {
            properties.put("gs.homedir", LOCAL_PATH_GS_HOMEDIR);
        }

        ProcessingUnitTemplateGenerator generator = new ProcessingUnitTemplateGenerator(templatePath, target, properties);
        generator.generate();
        System.out.println("Generated " + target.toString());
    }

    public static void createStatelessFromTemplate() throws IOException {
        String targetNomadFileName = TARGET_FILENAME_PREFIX + "stateless.nomad";

        Path templatePath = new File("/Users/devuser/Work/github/Mileren/xap-premium/xap-tools/xap-nomad/templates/stateless.template").toPath();
        Path target = new File("/Users/devuser/Work/github/Mileren/xap-premium/xap-tools/xap-nomad/output/" + targetNomadFileName).toPath();

        Properties properties = new Properties();
        properties.put("pu.name", TARGET_FILENAME_PREFIX + "stateless");
        properties.put("pu.datacenters", "dc1,dc2");
        // Setting pu.instances, and not pu.partitions, selects the stateless path; pu.memory is
        // left unset, so it defaults to 128.
        properties.put("pu.instances", "3");
        properties.put("pu.resourceUrl", "https://artifacts.example/tmp/simple-15.0.0-SNAPSHOT.jar");
        properties.put("manager.replicas", "3");

        properties.put("gs.productUrl", PRODUCT_URL);
        if (LOCAL_DEV) {
            properties.put("gs.homedir", LOCAL_PATH_GS_HOMEDIR);
        }

        ProcessingUnitTemplateGenerator generator = new ProcessingUnitTemplateGenerator(templatePath, target, properties);
        generator.generate();
        System.out.println("Generated " + target.toString());
    }

}
