package com.heytap.nearx.tangramconfig.h;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the outside config SDK's HTTP request: URL, headers and the three timeouts (ms),
 * made through the builder {@link a}. The project's HttpClient sends it.
 */
public class c {
    private final String url;
    private final Map<String, String> headers;
    public final int connectTimeout;
    public final int readTimeout;
    public final int writeTimeout;

    c(a builder) {
        url = builder.url;
        headers = new LinkedHashMap<>(builder.headers);
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        writeTimeout = builder.writeTimeout;
    }

    /** The URL. */
    public String a() {
        return url;
    }

    /** The headers; interceptors may add to them. */
    public Map<String, String> b() {
        return headers;
    }

    public static class a {
        private String url = "";
        private final Map<String, String> headers = new LinkedHashMap<>();
        private int connectTimeout;
        private int readTimeout;
        private int writeTimeout;

        public a a(String url) {
            this.url = url;
            return this;
        }

        public a a(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public a a(int connect, int read, int write) {
            connectTimeout = connect;
            readTimeout = read;
            writeTimeout = write;
            return this;
        }

        public Map<String, String> a() {
            return Collections.unmodifiableMap(headers);
        }

        public c b() {
            return new c(this);
        }
    }
}
