/*
 * Gathers small stateless helpers for the CLI: path builders that place fixed file names under a
 * working directory, some inside its universe subdirectory, integer list generators, a parameter
 * presence check, and two HTTP helpers. One HTTP helper fetches and parses JSON from a URL, and
 * the other probes a URL for a 404. None of the methods keep state, so they can be called in any
 * order.
 */
package com.mileren.cli.utils;

import com.mileren.cli.model.Constants;
import com.mileren.cli.model.DSOException;
import com.mileren.internal.utils.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DSOCliUtils {
    /**
     * Resolving only builds a path; nothing is created or checked on disk, so callers must create
     * the directory themselves.
     */
    public static Path getUniverseDir(Path workDir){
        return workDir.resolve(Constants.UNIVERSE_DIR);
    }
    public static Path getOverrides(Path workDir){
        return workDir.resolve(Constants.OVERRIDES_FILENAME);
    }

    public static Path getProvisionFile(Path workDir){
        return workDir.resolve(Constants.PROVISION_FILENAME);
    }

    /**
     * The overrides and provision files sit directly in workDir, but this file and the hosts file
     * sit inside the universe subdirectory.
     */
    public static Path getDynamicResourcesFilePath(Path workDir){
        return getUniverseDir(workDir).resolve(Constants.DYNAMIC_RESOURCES_FILENAME);
    }

    public static Path getHostsFile(Path workDir){
        return getUniverseDir(workDir).resolve(Constants.HOSTS_FILENAME);
    }
    /**
     * Returns a fixed string built into the class; nothing is looked up remotely.
     */
    public static String getLatestVersion(){
        return "15.2.0-m6-ci-18";
    }

    /**
     * Builds the list 0..size-1, so size 3 gives [0, 1, 2]. A zero or negative size yields the
     * shared immutable empty list, so callers must not add to the result in that case.
     */
    public static List<Integer> genList(int size){
        if (size <= 0){
            return Collections.emptyList();
        }
        final ArrayList<Integer> res = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            res.add(i);
        }
        return res;
    }

    /**
     * Returns a new list with each element plus one, so [0, 1, 2] becomes [1, 2, 3]. A null
     * element fails on unboxing, and an empty input gives the immutable empty list.
     */
    public static List<Integer> inc(List<Integer> l){
        if (l.size() <=0){
            return Collections.emptyList();
        }
        final ArrayList<Integer> res = new ArrayList<>(l.size());
        for (Integer integer : l) {
            res.add(integer + 1);
        }
        return res;
    }

    public static boolean paramIsNotSet(String value) {
            return !paramIsSet(value);
    }

    /**
     * paramIsNotSet is the exact negation of this method, so both follow whatever hasLength
     * decides.
     */
    public static boolean paramIsSet(String value) {
        return StringUtils.hasLength(value);
    }

    public  static JsonElement getJsonElement(String urlStr, String path) throws IOException {
        StringBuilder result = new StringBuilder();
        HttpURLConnection urlConnection = null;

        try {
            // urlStr and path are joined as they are, so any separating slash must come from one
            // of them.
            URL url = new URL(urlStr + path);
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            // Lines are appended without separators; JSON tolerates this because line breaks are
            // only whitespace between tokens.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return new JsonParser().parse(result.toString());
    }


    /**
     * Only a 404 counts as invalid; every other status returns normally. Any I/O failure,
     * including a malformed URL or an unreachable host, is wrapped in a DSOException.
     */
    public static void validateUrl(String url) throws DSOException {
        try {
            final URL myUrl = new URL(url);
            final HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();
            final int responseCode = connection.getResponseCode();
            connection.disconnect();
            if(responseCode == HttpURLConnection.HTTP_NOT_FOUND){
                throw new DSOException("Resource [" + url + "] not found");
            }
        } catch (IOException e) {
            throw new DSOException("Caught exception while validating url [" + url + "]" , e);

        }


    }
}
