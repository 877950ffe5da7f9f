/*
 * Builds the Java launch command for each premium component by filling the inherited `command`
 * builder. `generate` maps a case-insensitive id to a builder method and passes unknown ids to the
 * parent factory. Each builder method sets a main class, adds classpath entries (usually between
 * `preClasspath` and `postClasspath`), then adds JVM options, system properties and program
 * arguments, and returns the same builder. The builder methods add to the shared `command` field
 * rather than starting a new builder, so the static `serviceGrid` uses a new factory for each
 * call. The service type and CLI version are read from `args[1]` (and `args[2]`), or else from
 * environment settings.
 */
package com.mileren.cli;

import com.mileren.internal.io.BootIOUtils;
import com.mileren.internal.jvm.JavaUtils;
import com.mileren.internal.utils.GsEnv;
import com.mileren.internal.version.PlatformVersion;
import com.mileren.start.ClassLoaderType;
import com.mileren.start.GsCommandFactory;
import com.mileren.start.JavaCommandBuilder;
import com.mileren.start.ProductType;
import com.mileren.start.XapModules;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class GsPremiumCommandFactory extends GsCommandFactory {

    /**
     * Passes the raw arguments and a premium factory to the inherited `execute`, so the ids
     * handled in `generate` below take precedence over the parent's.
     */
    public static void main(String[] args) {
        execute(args, new GsPremiumCommandFactory());
    }

    /**
     * The id is lowercased before matching, so "WebUI" selects `webui()`. "service-grid" passes
     * null options, so its options come from the arguments or the environment.
     */
    protected JavaCommandBuilder generate(String id) {
        switch (id.toLowerCase()) {
            case "service-grid":
                return serviceGridImpl(null);
            case "webui":
                return webui();
            case "gs-ui":
                return gsUi();
            case "benchmark-cli":
                return benchmarkCli();
            case "benchmark-ui":
                return benchmarkUi();
            case "pu-instance":
                return puInstance();
            case "lookup-browser":
                return lookupBrowser();
            case "scala-repl":
                return scalaRepl();
            case "apache-lb":
                return apacheLB();
            default:
                return super.generate(id);
        }
    }

    /**
     * Uses a new factory so that classpath and options from an earlier call are not appended
     * again. Non-null `componentOptions` are used as the options in place of the argument and
     * environment lookup.
     */
    public static String serviceGrid(Collection<String> componentOptions) {
        return new GsPremiumCommandFactory().serviceGridImpl(componentOptions).toCommandLine();
    }

    /**
     * Puts the home directory first, then metric tools, the SYSTEM-loader required libraries and
     * the service-grid boot jar, all before `postClasspath`.
     */
    private JavaCommandBuilder serviceGridImpl(Collection<String> componentOptions) {
        command.mainClass("com.mileren.start.SystemBoot");
        preClasspath();
        command.classpath(locations().home());
        appendMetricToolsClassPath();
        command.classpath(locations().libRequired(ClassLoaderType.SYSTEM));
        command.classpath(locations().libPlatform("service-grid").resolve("xap-service-grid-boot.jar"));
        postClasspath();
        appendXapOptions();
        // Option precedence: explicit `componentOptions`, then service types taken from the
        // arguments, then the COMPONENT_OPTIONS setting.
        if (componentOptions != null) {
            command.options(componentOptions);
        } else {
            String serviceType = getServiceType(args);
            if (serviceType != null) {
                // Each comma-separated type gets its own options, in order. For example "GSA,LUS"
                // adds the GSA options and then the LUS options.
                String[] splitServiceTypes = serviceType.split(",");
                for (String singleServiceType : splitServiceTypes) {
                    appendServiceOptions(command, singleServiceType);
                }
            } else {
                command.optionsFromGsEnv("COMPONENT_OPTIONS");
            }
        }
        // These three properties are taken from the AGENT_ID, GSA_SERVICE_ID and
        // ENABLE_DYNAMIC_LOCATORS environment settings.
        command.systemPropertyFromEnv("agentId", "AGENT_ID");
        command.systemPropertyFromEnv("gsaServiceID", "GSA_SERVICE_ID");
        command.systemPropertyFromEnv("enableDynamicLocators", "ENABLE_DYNAMIC_LOCATORS");
        // A set LIBRARY_PATH is used unchanged. Otherwise the platform native directory is used,
        // quoted if it contains a space, and LIBRARY_PATH_EXT is appended after the path separator
        // if set. For example, on Linux with LIBRARY_PATH_EXT=/opt/x the result is
        // "<native>:/opt/x".
        command.systemProperty("java.library.path", GsEnv.getOptional("LIBRARY_PATH").orElseGet(() -> {
            String libPlatformNative = BootIOUtils.quoteIfContainsSpace(locations().libPlatform("native").toString());
            return GsEnv.getOptional("LIBRARY_PATH_EXT").map(s -> libPlatformNative + File.pathSeparatorChar + s).orElse(libPlatformNative);
        }));
        return command;
    }

    /**
     * GSC gets equal initial and maximum heap (512m). The other listed types get only a 512m
     * maximum. Any other type falls through to the parent. Matching is case-sensitive, so types
     * must arrive uppercased, as `getServiceType` returns them.
     */
    @Override
    protected Collection<String> getDefaultOptions(String serviceType) {
        switch (serviceType) {
            case "GSA":
            case "MANAGER":
            case "GSM":
            case "LUS":
            case "ESM":
                return Collections.singletonList("-Xmx512m");
            case "GSC":
                return Arrays.asList("-Xms512m", "-Xmx512m");
            case "GUI":
            case "WEBUI":
                return Collections.singletonList("-Xmx512m");
        }
        return super.getDefaultOptions(serviceType);
    }

    /**
     * Accepts either "services GSA" (the value is the next element) or "services=gsc[2]" (the
     * value is the text after one separator character). A bracket suffix is dropped, so the second
     * form gives "GSC". Returns null when there is no `args[1]` or it does not start with
     * "services".
     */
    private static String getServiceType(String[] args){
        String SERVICES = "services";
       if ((args.length > 1) && (args[1].startsWith(SERVICES))) {
            String serviceType = args[1].length() == SERVICES.length() ? args[ 2] : args[1].substring(SERVICES.length() + 1);
            if(serviceType.contains("[")){
                serviceType = serviceType.substring(0, serviceType.indexOf("["));
            }
            return serviceType.toUpperCase();
        }
        return null;
    }

    /**
     * Only versions 1 and 2 are accepted; any other number throws.
     */
    protected JavaCommandBuilder cli() {
        int version = findCliVersion(args);
        switch(version) {
            case 1:
                return cliV1();
            case 2:
                return cliV2();
            default:
                throw new IllegalArgumentException("Unsupported CLI version: " + version);
        }
    }

    /**
     * Reads "--cli-version 1" or "--cli-version=1" the same way `getServiceType` does. Without
     * that argument it reads CLI_VERSION, defaulting to "2". A value that is not a number makes
     * `parseInt` throw `NumberFormatException`.
     */
    private static int findCliVersion(String[] args) {
        String ARG_PREFIX = "--cli-version";
        if ((args.length > 1) && (args[1].startsWith(ARG_PREFIX))) {
            String arg = args[1].length() ==  ARG_PREFIX.length() ? args[ 2] : args[1].substring( ARG_PREFIX.length() + 1);
            return Integer.parseInt(arg);
        }
        return Integer.parseInt(GsEnv.get("CLI_VERSION", "2"));
    }

    /**
     * The old CLI jars come first on the classpath. The javax jars are added only when the version
     * check passes. The services config path is passed as a program argument.
     */
    private JavaCommandBuilder cliV1() {
        command.mainClass("com.mileren.admin.cli.GS");
        preClasspath();
        command.classpathWithJars(locations().libPlatform("cli-old"));
        appendGsClasspath();
        appendSpringClassPath();
        appendMemoryXtendCP();
        appendOshiClassPath();
        command.classpathWithJars(locations().libPlatform("service-grid"));
        if (JavaUtils.greaterOrEquals(9)) {
            command.classpathWithJars(locations().libPlatform("javax"));
        }
        postClasspath();
        appendXapOptions();
        appendServiceOptions(command, "CLI");

        command.arg(
                "config/services/services.config");
        return command;
    }

    /**
     * Adds the jetty jars, the xap-jetty subfolder, interop, commons and service-grid, with
     * memoryxtend last before `postClasspath`.
     */
    private JavaCommandBuilder webui() {
        command.mainClass(
                "org.ralrario.launcher.Launcher");
        preClasspath();
        appendGsClasspath();
        appendSpringClassPath();
        appendOshiClassPath();
        command.classpathWithJars(locations().libOptional(
                "jetty"));
        command.classpathWithJars(locations().libOptional(
                "jetty").resolve(
                "xap-jetty"));
        command.classpathWithJars(locations().libOptional(
                "interop"));
        command.classpathWithJars(locations().libPlatform(
                "commons"));
        command.classpathWithJars(locations().libPlatform(
                "service-grid"));
        appendMemoryXtendCP();
        postClasspath();
        appendXapOptions();
        appendServiceOptions(command, "WEBUI");
        return command;
    }

    private JavaCommandBuilder gsUi() {
        // On Windows the quoted Java executable is launched through `start` with a window title;
        // the quotes keep a path with spaces as one token.
        if (JavaUtils.isWindows())
            command.javaExecutable("start \"MileRen Management Center\" \"" + command.getDefaultJavaWindowsExecutable() + "\"");
        command.mainClass(
                "com.mileren.admin.ui.MainUI");
        preClasspath();
        appendUiCP();
        appendSpringClassPath();
        command.classpathWithJars(locations().libOptional(
                "interop"));
        appendMemoryXtendCP();
        command.classpathWithJars(locations().libPlatform(
                "commons"));
        postClasspath();
        appendXapOptions();
        appendServiceOptions(command, "GUI");
        // These properties are set after the GUI service options, on the same chained builder.
        command.systemProperty(
                "com.gs.env.report",
                "false")

                .systemProperty(
                        "com.gs.jini.useDefinedGroupOnly",
                        "false")
                .systemProperty(
                        "com.gs.browser.containername",
                        "mySpace_container")
                .systemProperty(
                        "com.gs.embeddedQP.enabled",
                        "true")
                .systemProperty(
                        "java.protocol.handler.pkgs",
                        "net.jini.url");

        // On macOS the dock name "MileRenBrowser" and the Aqua look-and-feel properties are added.
        if (JavaUtils.isOsx())
            appendOsxSystemProperties("MileRenBrowser");

        return command;
    }

    /**
     * Never calls `preClasspath` or `postClasspath`; the benchmark classes directory is first on
     * the classpath. Extra options come from JAVA_BENCHMARK_OPTIONS via `optionsFromEnv`, not via
     * `optionsFromGsEnv`.
     */
    private JavaCommandBuilder benchmarkCli() {
        command.mainClass(
                "com.j_spaces.examples.benchmark.BenchmarkTest");
        command.classpath(locations().home(
                "tools", "benchmark", "classes"));
        command.classpathWithJars(locations().libRequired());
        command.classpathWithJars(locations().libPlatform(
                "benchmark"));
        command.classpathWithJars(locations().libPlatform(
                "poi"));
        command.classpathWithJars(locations().libOptional(
                "jms"));
        command.classpathWithJars(locations().libOptional(
                "metrics"));
        command.classpath(locations().lib(XapModules.MAP));
        appendXapOptions();
        command.optionsFromEnv("JAVA_BENCHMARK_OPTIONS");
        return command;
    }

    /**
     * Uses the same UI classpath and "GUI" service options as `gsUi`, but sets only the env-report
     * property.
     */
    private JavaCommandBuilder benchmarkUi() {
        command.mainClass(
                "com.j_spaces.tools.spacebrowser.benchmark.standalone.BenchmarkMain");

        preClasspath();
        appendUiCP();
        appendSpringClassPath();
        postClasspath();
        appendXapOptions();
        appendServiceOptions(command, "GUI");

        command.systemProperty(
                "com.gs.env.report",
                "false");
        if (JavaUtils.isOsx())
            appendOsxSystemProperties("Benchmark");
        return command;
    }

    private JavaCommandBuilder puInstance() {
        command.mainClass(
                "org.ralrario.pu.container.standalone.StandaloneProcessingUnitContainer");
        preClasspath();
        appendGsClasspath();
        appendSpringClassPath();
        postClasspath();
        appendXapOptions();
        return command;
    }

    /**
     * Never calls `preClasspath` or `postClasspath`; its classpath is only the UI set.
     */
    private JavaCommandBuilder lookupBrowser() {
        command.mainClass(
                "com.mileren.admin.ui.lookupbrowser.Browser");
        appendUiCP();
        appendXapOptions();
        return command;
    }

    /**
     * "-usejavacp" and "-Yrepl-sync" are added as program arguments after the main class, not as
     * JVM options.
     */
    private JavaCommandBuilder scalaRepl() {
        command.mainClass(
                "org.ralrario.scala.repl.MileRenScalaRepl");
        appendGsClasspath();
        appendSpringClassPath();
        appendSigarClassPath();
        command.classpathWithJars(locations().libOptional(
                "scala"));
        command.classpathWithJars(locations().libOptional(
                "scala").resolve(
                "lib"));
        command.classpathWithJars(locations().libPlatform(
                "service-grid"));
        appendXapOptions();
        command.arg("-usejavacp");
        command.arg("-Yrepl-sync");
        return command;
    }

    /**
     * Starts from the parent's CLI command, then replaces its main class by product type. It adds
     * the metric tools and nomad jars. INSIGHTEDGE_CLASSPATH is added only for that product type.
     */
    private JavaCommandBuilder cliV2() {
        super.cli();
        boolean isInsightEdge = PlatformVersion.getInstance().getProductType().equals(ProductType.InsightEdge);
        command.mainClass(isInsightEdge ? "com.insightedge.cli.commands.I9EPremiumMainCommand" : "com.mileren.cli.commands.XapPremiumMainCommand");
        appendMetricToolsClassPath();
        appendNomadJarToClassPath();
        if(isInsightEdge){
            command.classpathFromEnv("INSIGHTEDGE_CLASSPATH");
        }
        return command;
    }

    /**
     * The jdbc jars and tools/apache/lib are on the classpath. lb.vmDir is set to the tools/apache
     * directory path.
     */
    private JavaCommandBuilder apacheLB() {
        command.mainClass(
                "org.ralrario.pu.container.jee.lb.apache.ApacheLoadBalancerAgent");
        preClasspath();
        appendGsClasspath();
        command.classpathWithJars(locations().libPlatform(
                "service-grid"));
        appendOshiClassPath();
        appendSpringClassPath();
        command.classpathWithJars(locations().libOptional(
                "jdbc"));
        command.classpathWithJars(locations().home(
                "tools", "apache", "lib"));
        postClasspath();
        appendXapOptions();
        command.systemProperty(
                "lb.vmDir",
                locations()
                        .home("tools", "apache")
                        .toString());
        return command;
    }

    /**
     * Adds the jars of the rocksdb and off-heap subfolders of the optional memoryxtend library.
     */
    private void appendMemoryXtendCP() {
        command.classpathWithJars(locations().libOptional(
                "memoryxtend").resolve(
                "rocksdb"));
        command.classpathWithJars(locations().libOptional(
                "memoryxtend").resolve(
                "off-heap"));
    }

    /**
     * Shared classpath for `gsUi`, `benchmarkUi` and `lookupBrowser`: the ui, poi, benchmark, jms,
     * map and service-grid jars, then oshi and the GS classpath.
     */
    private void appendUiCP() {
        command.classpathWithJars(locations().libPlatform(
                "ui"))
                .classpathWithJars(locations().libPlatform(
                        "poi"))
                .classpathWithJars(locations().libPlatform(
                        "benchmark"))
                .classpathWithJars(locations().libOptional(
                        "jms"))
                .classpathWithJars(locations().libOptional(
                        "map"))
                .classpathWithJars(locations().libPlatform(
                        "service-grid"));
        appendOshiClassPath();
        appendGsClasspath();
    }

    /**
     * `dockName` becomes an "-Xdock:name=" JVM option; the other entries are macOS system
     * properties.
     */
    private void appendOsxSystemProperties(String dockName) {
        command.systemProperty(
                "com.gs.ui.laf.classname",
                "apple.laf.AquaLookAndFeel")
                .systemProperty(
                        "com.apple.macos.useScreenMenuBar",
                        "true")
                .option("-Xdock:name=" + dockName)
                .systemProperty(
                        "com.apple.mrj.application.growbox.intrudes",
                        "false")
                .systemProperty(
                        "com.apple.mrj.application.live-resize",
                        "true");
    }

    /**
     * Adds every jar under tools/nomad/lib; `cliV2` uses this.
     */
    private void appendNomadJarToClassPath(){
        command.classpathWithJars(locations()
                .home("tools", "nomad", "lib"));
    }

}
