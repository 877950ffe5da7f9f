/*
 * The setters only collect values and return this for chaining. toCommandLine joins the parts with
 * single spaces in a fixed order, whatever order the calls came in: executable, options, -D
 * properties in insertion order, -cp with its entries joined by the platform path separator, main
 * class and arguments. A repeated property name keeps its first position and takes the last value.
 * No part is quoted, so a part holding a space is split when a shell reads the line.
 */
package com.mileren.start;

import com.mileren.internal.utils.GsEnv;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a java command line: executable, options, -D system properties, -cp class path, main
 * class and arguments. The "FromEnv" methods read plain environment variables; optionsFromGsEnv
 * reads a GS_ variable through GsEnv.
 */
public class JavaCommandBuilder {
    /**
     * Uses JAVA_HOME/bin/java when JAVA_HOME is set, otherwise plain java, found through the path.
     */
    private String javaExecutable = System.getenv("JAVA_HOME") != null
            ? Paths.get(System.getenv("JAVA_HOME"), "bin", "java").toString() : "java";
    private String mainClass;
    private final List<String> options = new ArrayList<>();
    private final Map<String, String> systemProperties = new LinkedHashMap<>();
    private final List<String> classpath = new ArrayList<>();
    private final List<String> args = new ArrayList<>();

    public JavaCommandBuilder mainClass(String mainClass) {
        this.mainClass = mainClass;
        return this;
    }

    public JavaCommandBuilder classpath(Path path) {
        classpath.add(path.toString());
        return this;
    }

    /** Each jar directly in the folder, by name; a missing folder adds nothing. */
    public JavaCommandBuilder classpathWithJars(Path folder) {
        // listFiles returns null when the folder is missing or cannot be read, hence the check.
        File[] jars = folder.toFile().listFiles((dir, name) -> name.endsWith(".jar"));
        // Sorting by path keeps the class path order stable instead of following the directory
        // listing.
        if (jars != null) Arrays.stream(jars).sorted().forEach(jar -> classpath.add(jar.getPath()));
        return this;
    }

    public JavaCommandBuilder classpathFromEnv(String name) {
        // The variable's whole value becomes one entry, so it may itself hold several separated
        // paths.
        if (System.getenv(name) != null) classpath.add(System.getenv(name));
        return this;
    }

    public JavaCommandBuilder options(Collection<String> options) {
        this.options.addAll(options);
        return this;
    }

    public JavaCommandBuilder option(String option) {
        options.add(option);
        return this;
    }

    public JavaCommandBuilder optionsFromEnv(String name) {
        return options(split(System.getenv(name)));
    }

    public JavaCommandBuilder optionsFromGsEnv(String name) {
        // An unset GS_ variable becomes null, which split turns into no options.
        return options(split(GsEnv.getOptional(name).orElse(null)));
    }

    public JavaCommandBuilder systemProperty(String name, String value) {
        systemProperties.put(name, value);
        return this;
    }

    public JavaCommandBuilder systemPropertyFromEnv(String property, String envName) {
        // An unset variable leaves the properties unchanged.
        return System.getenv(envName) == null ? this : systemProperty(property, System.getenv(envName));
    }

    public JavaCommandBuilder arg(String arg) {
        args.add(arg);
        return this;
    }

    public JavaCommandBuilder javaExecutable(String javaExecutable) {
        this.javaExecutable = javaExecutable;
        return this;
    }

    public String getDefaultJavaWindowsExecutable() {
        // Built from this JVM's java.home, unlike javaExecutable, which comes from JAVA_HOME; it
        // is only returned here.
        return Paths.get(System.getProperty("java.home"), "bin", "javaw.exe").toString();
    }

    public String toCommandLine() {
        List<String> line = new ArrayList<>(Collections.singletonList(javaExecutable));
        line.addAll(options);
        systemProperties.forEach((name, value) -> line.add("-D" + name + "=" + value));
        if (!classpath.isEmpty()) line.addAll(Arrays.asList("-cp", String.join(File.pathSeparator, classpath)));
        line.add(mainClass);
        line.addAll(args);
        return String.join(" ", line);
    }

    public static List<String> split(String options) {
        // Example: "  -Xmx1g   -Dx=1 " is trimmed and split on runs of whitespace into [-Xmx1g,
        // -Dx=1]; null or blank gives an empty list. The returned list is fixed-size.
        return options == null || options.isBlank() ? Collections.emptyList() : Arrays.asList(options.trim().split("\\s+"));
    }
}
