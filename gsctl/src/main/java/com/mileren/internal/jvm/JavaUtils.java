/*
 * Reports the running JVM's feature version and the host OS family. os.name is read once, in lower
 * case, when the class loads.
 */
package com.mileren.internal.jvm;

public class JavaUtils {
    private static final String OS_NAME = System.getProperty("os.name").toLowerCase();

    public static boolean greaterOrEquals(int version) {
        // Example: on Java 17 the feature version is 17, so greaterOrEquals(11) is true.
        return Runtime.version().feature() >= version;
    }

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isOsx() {
        return OS_NAME.startsWith("mac");
    }
}
