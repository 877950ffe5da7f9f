/*
 * Shared string constants: the working directory name and the file names kept in it, system
 * property keys with one default, and a download prefix built from a private tag.
 */
package com.mileren.cli.model;

public class Constants {
    public static final String UNIVERSE_DIR = ".gsctl";
    public static final String DYNAMIC_RESOURCES_FILENAME = "resources.yml";
    public static final String PROVISION_FILENAME = "provision.yml";
    public static final String HOSTS_FILENAME = "hosts.yml";
    public static final String OVERRIDES_FILENAME = "overrides.properties";

    public static final String PRODUCT_TYPE_SYSTEM_PROP = "gs.dso.product.type";
    public static final String PRODUCT_TYPE_SYSTEM_PROP_DEFAULT = "xap";
    public static final String PRODUCT_VERSION_SYSTEM_PROP = "gs.dso.product.version";

    /**
     * This constant is private, so callers reach it only through REPO_URL_PREFIX, which is fixed
     * when the class loads.
     */
    private static final String VERSION_TAG = "15.2.0-m11";
    public static final String REPO_URL_PREFIX = "https://downloads.example/cli/raw/" + VERSION_TAG + "/services";
}
