package com.heytap.nearx.tangramconfig.h;

import java.util.Map;

/**
 * Stand-in for the outside config SDK's HTTP response: status code, headers, body and the
 * attributes the client attaches (such as "targetIp").
 */
public class d {
    private final int code;
    private final Map<String, String> headers;
    private final String body;
    private final Map<String, Object> attributes;

    public d(int code, Map<String, String> headers, String body, Map<String, Object> attributes) {
        this.code = code;
        this.headers = headers;
        this.body = body;
        this.attributes = attributes;
    }

    /** The status code. */
    public int a() {
        return code;
    }

    public Object a(String key) {
        return attributes.get(key);
    }

    /** The body as text. */
    public String b() {
        return body;
    }

    /** The headers (names as sent by the server). */
    public Map<String, String> c() {
        return headers;
    }
}
