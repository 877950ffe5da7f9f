/*
 * Talks to a Grafana HTTP API using fixed basic-auth credentials. It submits dashboard JSON, and
 * it removes a service's dashboards by searching for their titles and then deleting each match by
 * uid. Every request goes through initHttpURLConnection, which sets the JSON headers and the
 * method before any I/O. A non-200 reply is only printed to stdout, together with the error body
 * that readFromInputStream reads.
 */
package com.mileren.cli.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class GrafanaUtils {

    /**
     * Request bodies are encoded with this charset so the bytes match the charset declared in the
     * Content-Type header.
     */
    private final static Charset DEFAULT_ENCODING = Charset.forName("UTF-8");
    private final static String APPLICATION_JSON_TYPE = "application/json;charset=UTF-8";


    /**
     * Sends content as a JSON POST and returns the HTTP status. This method only logs a non-200
     * reply; the caller decides what it means.
     */
    private static int post(String urlStr, String content, String authorization) throws IOException {
        URL url = new URL(urlStr);
        byte[] data = content.getBytes(DEFAULT_ENCODING);


        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try {
            String requestMethod = "POST";
            initHttpURLConnection(con, requestMethod, authorization, APPLICATION_JSON_TYPE, APPLICATION_JSON_TYPE, true);

            // The body must be written before getResponseCode, which sends the request and reads
            // the reply.
            OutputStream output = con.getOutputStream();
            output.write(data);
            output.flush();

            int ret = con.getResponseCode();
            if (ret != 200) {
                System.out.println(requestMethod + " url:\n" + url + " return HTTP CODE " + ret);
                // getErrorStream can be null when the server sent no body, hence the check.
                InputStream err = con.getErrorStream();
                if (err != null) {

                    String wholeErrorMessage = readFromInputStream(err);
                    System.out.println(wholeErrorMessage);
                }
            }
            return ret;
        } finally {
            con.disconnect();
        }
    }


    /**
     * A non-200 reply, such as a 404 for an unknown uid, is printed rather than thrown, so the
     * caller goes on to the next uid.
     */
    private static void deleteDashboardByUid(String grafanaUrl, String uid) throws IOException {
        String basicAuthentication = Base64.getEncoder().encodeToString("admin:admin".getBytes());
        String grafanaApiKey = "Basic " + basicAuthentication;

        URL url = new URL(grafanaUrl + "/api/dashboards/uid/" + uid);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try {
            String requestMethod = "DELETE";
            initHttpURLConnection( con,  requestMethod,  grafanaApiKey,  APPLICATION_JSON_TYPE,  APPLICATION_JSON_TYPE,  true);

            int ret = con.getResponseCode();
            if (ret != 200) {
                System.out.println(requestMethod + " url:\n" + url + " return HTTP CODE " + ret);
                InputStream err = con.getErrorStream();
                if (err != null) {
                    String wholeErrorMessage = readFromInputStream(err);
                    System.out.println(wholeErrorMessage);
                }
            }
        } finally {
            con.disconnect();
        }
    }


    /**
     * Returns null when the search request fails or gives no stream, and an empty string
     * otherwise, even when no dashboard matched. For serviceName "orders" it deletes the
     * dashboards titled "Space-orders" and "ProcessingUnit-orders", compared without regard to
     * case.
     */
    public static String deleteDashboardFromGrafana(String grafanaUrl, String serviceName) throws IOException {
        String spaceDashboardName = "Space-" + serviceName;
        String puDashboardName = "ProcessingUnit-" + serviceName;


        String basicAuthentication = Base64.getEncoder().encodeToString("admin:admin".getBytes());
        String grafanaApiKey = "Basic " + basicAuthentication;

        // The search uses an empty query, so matching is done locally on the returned titles.
        URL url = new URL(grafanaUrl + "/api/search?folderIds=0&query=&starred=false");
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try {
            String requestMethod = "GET";
            initHttpURLConnection( con,  requestMethod,  grafanaApiKey,  APPLICATION_JSON_TYPE,  APPLICATION_JSON_TYPE,  true);

            int ret = con.getResponseCode();
            if (ret != 200) {
                System.out.println(requestMethod + " url:\n" + url + " return HTTP CODE " + ret);
                InputStream err = con.getErrorStream();
                if (err != null) {
                    String wholeErrorMessage = readFromInputStream(err);
                    System.out.println(wholeErrorMessage);
                }

                return null;
            }

            InputStream response = con.getInputStream();
            if (response != null) {
                List<String> uids = new ArrayList<String>(2);
                JsonElement array = new JsonParser().parse(new JsonReader(new InputStreamReader(response)));
                // Each search entry is expected to carry a title and a uid; a missing member makes
                // get return null and the chained call throw.
                for (JsonElement element : array.getAsJsonArray()) {
                        if (element.getAsJsonObject().get("title").getAsString().equalsIgnoreCase(spaceDashboardName) ||
                                element.getAsJsonObject().get("title").getAsString().equalsIgnoreCase(puDashboardName)) {
                            uids.add(element.getAsJsonObject().get("uid").getAsString());
                            // The scan stops after any two matches, so if two entries share one
                            // title, the dashboard with the other title is not collected.
                            if (uids.size() == 2)
                                break;
                        }
                }

                for (String uid : uids) {
                    deleteDashboardByUid(grafanaUrl, uid);
                }
            } else {
                return null;
            }
        } finally {
            con.disconnect();
        }
        return "";

    }

    /**
     * Each line, including the last, gets a trailing newline, and a null stream yields an empty
     * string. Closing the reader also closes is.
     */
    private static String readFromInputStream(InputStream is) throws IOException {
        StringBuilder response = new StringBuilder();
        if (is != null) {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                response.append(line);
                response.append("\n");
            }
            br.close();
        }
        return response.toString();
    }


    /**
     * Must run before the connection is opened or any stream is taken, because setRequestMethod
     * and setRequestProperty fail once the connection is established.
     */
    private static void initHttpURLConnection(HttpURLConnection con, String requestMethod, String authorization, String contentTypePropertyValue, String acceptPropertyValue, boolean doOutput) throws ProtocolException {
        con.setRequestProperty("Content-Type", contentTypePropertyValue);
        con.setRequestProperty("Accept", acceptPropertyValue);
        if (authorization != null)
            con.setRequestProperty("Authorization", authorization);
        con.setRequestProperty("User-Agent", "Mozilla/5.0");
        con.setDoOutput(doOutput);
        con.setRequestMethod(requestMethod);
    }

    /**
     * Posts jsonDoc to the dashboards endpoint. Neither a non-200 status nor an IOException
     * reaches the caller; both only print a message.
     */
    public static void addDashboardToGrafanaDb(String grafanaUrl, String jsonDoc) {
        String basicAuthentication = Base64.getEncoder().encodeToString("admin:admin".getBytes());
        String grafanaApiKey = "Basic " + basicAuthentication;
        try {
            int retCode = post(grafanaUrl + "/api/dashboards/db/", jsonDoc, grafanaApiKey);
            if (retCode != 200)
                System.out.println("could no submit grafana dashboard");

        } catch (IOException e) {
            System.out.println("could no submit grafana dashboard");
        }
    }
}
