/*
 * Formats the JVM class path under a title, one entry per line.
 */
package com.mileren.internal.utils;

import java.io.File;

public class ClassLoaderUtils {
    public static String getCurrentClassPathString(String title) {
        // Example: title "cp" with class path a:b on Unix gives "cp:\na\nb".
        return title + ":\n" + String.join("\n", System.getProperty("java.class.path").split(File.pathSeparator));
    }
}
