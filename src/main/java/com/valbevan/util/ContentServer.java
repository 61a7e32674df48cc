package com.valbevan.util;

/**
 * Where the app's web content comes from. By default every URL is used as the code gives it.
 * When the system property "contentServer" is set (e.g. "http://127.0.0.1:8765"), the scheme and
 * host (with any port) of each URL are replaced by it; the path and query stay.
 */
public class ContentServer {
    public static final String PROPERTY = "contentServer";

    public static String url(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.length() == 0) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        String rest = pathStart < 0 ? "" : url.substring(pathStart);
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + rest;
    }
}
