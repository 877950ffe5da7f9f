package com.mileren.cli;

import static com.mileren.cli.GsctlRun.gsctl;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.mileren.cli.model.ProvisionYaml;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import picocli.CommandLine;

class InitCommandTest {

    @Test
    void initWritesProvisionFileAndEmptyConfigFolder(@TempDir Path folder) throws Exception {
        GsctlRun run = gsctl(folder, "init", "--cluster-name", "demo");

        assertEquals(0, run.exitCode, run.output);
        ProvisionYaml provision = new ObjectMapper(new YAMLFactory()).readValue(folder.resolve("provision.yml").toFile(), ProvisionYaml.class);
        assertEquals("demo", provision.getClusterName());
        assertEquals("GS Cluster [demo] Server Group", provision.getServers().getLabel());
        assertEquals("GS Cluster [demo] Client Group", provision.getClients().getLabel());
        assertEquals(3, provision.getGsManagers());
        assertEquals(0, folder.resolve(".gsctl").toFile().list().length);
    }

    @Test
    void initRefusesEmptyNameAndExistingProvisionFile(@TempDir Path folder) throws Exception {
        GsctlRun emptyName = gsctl(folder, "init", "--cluster-name", "");
        assertEquals(1, emptyName.exitCode);
        assertTrue(emptyName.output.contains("Invalid value for --cluster-name"), emptyName.output);
        assertEquals(0, folder.toFile().list().length);

        Files.writeString(folder.resolve("provision.yml"), "mine");
        GsctlRun existing = gsctl(folder, "init", "--cluster-name", "demo");
        assertEquals(1, existing.exitCode);
        assertTrue(existing.output.contains("file already exists"), existing.output);
        assertEquals("mine", Files.readString(folder.resolve("provision.yml")));
        assertEquals(1, folder.toFile().list().length);
    }

    @Test
    void placeholderCommandsAreUnderConstruction() {
        PrintStream out = System.out;
        for (String command : new String[]{"demo", "overview", "add-node", "remove-node", "run-native"}) {
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            System.setOut(new PrintStream(printed, true));
            try {
                assertEquals(0, new CommandLine(new Gsctl()).execute(command));
            } finally {
                System.setOut(out);
            }
            assertEquals("under construction", printed.toString().trim(), command);
        }
    }
}
