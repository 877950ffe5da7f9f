package com.mileren.internal.utils;

import java.util.Optional;

/**
 * The product's environment variables: each name is read with the GS_ prefix, e.g. HOME is GS_HOME.
 */
public class GsEnv {
    public static String get(String name, String defaultValue) {
        return getOptional(name).orElse(defaultValue);
    }

    public static Optional<String> getOptional(String name) {
        return Optional.ofNullable(System.getenv("GS_" + name));
    }
}
