package com.melnovex.util;

/**
 * The one server setting: when the JVM property "server.url" holds a scheme://host:port, every
 * URL the app requests is sent there instead of to its own scheme, host and port. Unset, URLs
 * stay as written.
 */
public class ServerUrl {

    public static final String PROPERTY = "server.url";

    public static String of(String url) {
        String base = System.getProperty(PROPERTY);
        // An empty property counts as unset.
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int path = url.indexOf('/', start + 3);
        return base + (path < 0 ? "" : url.substring(path));
    }
}
