/*
 * Modules, each with the path of its jar relative to the installation's lib folder.
 */
package com.mileren.start;

public enum XapModules {
    MAP("optional/map/xap-map.jar");

    private final String jarFilePath;

    XapModules(String jarFilePath) {
        this.jarFilePath = jarFilePath;
    }

    public String getJarFilePath() {
        return jarFilePath;
    }
}
