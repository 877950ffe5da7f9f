/*
 * execute stores the arguments, picks a builder by the first argument and prints the finished line
 * to stdout; it does not start any process. Every step appends to the one shared command field, so
 * the order of calls in cli sets the class path order: PRE_CLASSPATH, the required jars, the cli
 * platform jars and then POST_CLASSPATH. Locations reads GS_HOME again each time a folder is
 * resolved.
 */
package com.mileren.start;

import com.mileren.internal.utils.GsEnv;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;

/**
 * Prints the java command line that starts a tool of the installation in GS_HOME. Subclasses add
 * tool ids in generate() and default JVM options per service type in getDefaultOptions().
 */
public class GsCommandFactory {
    /**
     * Set by execute before generate runs, so subclass steps can read the full argument array.
     */
    protected String[] args;
    /**
     * Shared by every step, so each append adds to this one builder.
     */
    protected final JavaCommandBuilder command = new JavaCommandBuilder();
    private final Locations locations = new Locations();

    public static void execute(String[] args, GsCommandFactory factory) {
        factory.args = args;
        // args[0] picks the tool, so an empty array throws ArrayIndexOutOfBoundsException.
        System.out.println(factory.generate(args[0]).toCommandLine());
    }

    protected JavaCommandBuilder generate(String id) {
        // Only "cli" is known here, in any letter case; any other id throws.
        if (id.equalsIgnoreCase("cli")) return cli();
        throw new IllegalArgumentException("Unsupported id: " + id);
    }

    protected JavaCommandBuilder cli() {
        command.mainClass("com.mileren.cli.commands.XapMainCommand");
        preClasspath();
        appendGsClasspath();
        command.classpathWithJars(locations().libPlatform("cli"));
        postClasspath();
        // GS_OPTIONS_EXT options come first, then the CLI's own options; toCommandLine puts both
        // before the -D properties and -cp.
        appendXapOptions();
        appendServiceOptions(command, "CLI");
        return command;
    }

    protected Locations locations() {
        return locations;
    }

    protected void preClasspath() {
        command.classpathFromEnv("PRE_CLASSPATH");
    }

    protected void postClasspath() {
        command.classpathFromEnv("POST_CLASSPATH");
    }

    protected void appendGsClasspath() {
        command.classpathWithJars(locations().libRequired());
    }

    protected void appendSpringClassPath() {
        command.classpathWithJars(locations().libOptional("spring"));
    }

    protected void appendOshiClassPath() {
        command.classpathWithJars(locations().libOptional("oshi"));
    }

    protected void appendSigarClassPath() {
        command.classpathWithJars(locations().libOptional("sigar"));
    }

    protected void appendMetricToolsClassPath() {
        command.classpathWithJars(locations().libOptional("metrics"));
    }

    protected void appendXapOptions() {
        command.optionsFromGsEnv("OPTIONS_EXT");
    }

    /** Options from GS_<TYPE>_OPTIONS when set, else the type's defaults. */
    protected void appendServiceOptions(JavaCommandBuilder command, String serviceType) {
        // Example: GS_CLI_OPTIONS="-Xmx1g -Xms1g" gives two options and skips the defaults; a set
        // but blank variable splits to none and still skips the defaults.
        command.options(GsEnv.getOptional(serviceType + "_OPTIONS").<Collection<String>>map(JavaCommandBuilder::split)
                .orElseGet(() -> getDefaultOptions(serviceType)));
    }

    protected Collection<String> getDefaultOptions(String serviceType) {
        // There are no defaults here; a subclass returns them per service type.
        return Collections.emptyList();
    }

    /** The folders of the installation in GS_HOME (the working directory when unset). */
    public static class Locations {
        public Path home() {
            // GS_HOME is read on each call rather than being kept.
            return Paths.get(GsEnv.get("HOME", System.getProperty("user.dir")));
        }

        public Path home(String... names) {
            // Example: with GS_HOME=/opt/gs, home("lib", "platform", "cli") is
            // /opt/gs/lib/platform/cli.
            return Paths.get(home().toString(), names);
        }

        public Path lib(XapModules module) {
            // Example: MAP resolves to <home>/lib/optional/map/xap-map.jar.
            return home("lib").resolve(module.getJarFilePath());
        }

        public Path libRequired() {
            return home("lib", "required");
        }

        public Path libRequired(ClassLoaderType type) {
            // The class loader type does not change the folder.
            return libRequired();
        }

        public Path libPlatform(String name) {
            return home("lib", "platform", name);
        }

        public Path libOptional(String name) {
            return home("lib", "optional", name);
        }
    }
}
