/*
 * Reads classpath resources, either copying one to a file or returning it as text. A missing
 * resource raises a plain Exception that names it.
 */
package com.mileren.cli.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Collectors;

public class ResourceUtil {

    public static void exportResource(String resourceName, Path targetPath) throws Exception {
        InputStream stream = null;

        try {
            // The resource is looked up relative to this class's package unless resourceName
            // starts with a slash, and the target file is overwritten if it exists.
            stream = ResourceUtil.class.getResourceAsStream(resourceName);
            if(stream == null) {
                throw new Exception("Cannot get resource \"" + resourceName + "\"");
            }

            Files.copy(stream, targetPath, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            if(stream != null) {
                stream.close();
            }
        }
    }
    public static String getResourceAsString(Class<?> clazz, String resourceName) throws Exception {
        try (InputStream stream = clazz.getResourceAsStream(resourceName)) {
            if (stream == null) {
                throw new Exception("Cannot get resource \"" + resourceName + "\"");
            }
            // Lines are joined with \n and the final line break is dropped, so CRLF endings become
            // LF. Bytes are decoded with the platform default charset.
            return new BufferedReader(new InputStreamReader(stream)).lines()
                    .collect(Collectors.joining("\n"));
        }
    }
}
