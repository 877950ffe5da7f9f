package com.mileren.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mileren.start.GsCommandFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs against the GS home that the build sets in GS_HOME, whose path holds a space. */
class GsPremiumCommandFactoryTest {
    private static final Path HOME = Paths.get(System.getenv("GS_HOME"));

    @BeforeAll
    static void createHome() throws Exception {
        for (String jar : new String[]{"required/gs-required.jar", "optional/spring/spring.jar", "optional/jetty/jetty.jar",
                "platform/service-grid/xap-service-grid-boot.jar", "platform/ui/ui.jar"}) {
            Files.createDirectories(HOME.resolve("lib").resolve(jar).getParent());
            Files.write(HOME.resolve("lib").resolve(jar), new byte[0]);
        }
    }

    @Test
    void webuiLineHasMainClassHomeJarsAndDefaultOptions() {
        String line = launch("webui");

        assertTrue(line.contains(" -Xmx512m "), line);
        assertTrue(line.endsWith(" org.ralrario.launcher.Launcher"), line);
        for (String jar : new String[]{"required/gs-required.jar", "optional/spring/spring.jar", "optional/jetty/jetty.jar"}) {
            assertTrue(line.contains(HOME.resolve("lib").resolve(jar).toString()), jar + " in " + line);
        }
        assertFalse(line.contains("ui.jar"), line);
    }

    @Test
    void serviceGridTakesOptionsOfEachServiceTypeInOrder() {
        assertTrue(launch("service-grid", "services=GSA,LUS").contains(" -Xmx512m -Dlus.option=1 "));
        assertTrue(launch("service-grid", "services=gsc[2]").contains(" -Xms512m -Xmx512m "));

        String line = GsPremiumCommandFactory.serviceGrid(List.of("-Xmx1g"));
        assertTrue(line.contains(" -Xmx1g "), line);
        assertFalse(line.contains("-Xmx512m"), line);
        assertTrue(line.endsWith(" com.mileren.start.SystemBoot"), line);
    }

    @Test
    void serviceGridQuotesNativeLibraryPathOfHomeWithSpace() {
        String line = launch("service-grid");

        assertTrue(line.contains(" -Djava.library.path=\"" + HOME.resolve("lib/platform/native") + "\" "), line);
    }

    @Test
    void cliVersionChoosesMainClass() {
        assertTrue(launch("cli", "--cli-version", "1").contains(" com.mileren.admin.cli.GS "));
        assertTrue(launch("cli", "--cli-version=2").endsWith(" com.mileren.cli.commands.XapPremiumMainCommand"));
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> launch("cli", "--cli-version", "3"));
        assertEquals("Unsupported CLI version: 3", refused.getMessage());
    }

    @Test
    void unknownIdIsRefusedByName() {
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> launch("no-such-tool"));
        assertTrue(refused.getMessage().contains("no-such-tool"));
    }

    private static String launch(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            GsCommandFactory.execute(args, new GsPremiumCommandFactory());
        } finally {
            System.setOut(out);
        }
        return printed.toString().trim();
    }
}
