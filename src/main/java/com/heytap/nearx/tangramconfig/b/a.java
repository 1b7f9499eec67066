/*
 * Keeps the two constructor arguments, plus the HttpLogger that config.c() returns, read once when
 * the object is built.
 */
package com.heytap.nearx.tangramconfig.b;

import com.heytap.nearx.tangramconfig.c.f;
import com.heytap.nearx.tangramconfig.g_2;

import cache.HttpLogger;

public class a {
    private g_2 a;
    private f b;
    private HttpLogger c;

    public a(g_2 config, f settings) {
        this.a = config;
        this.b = settings;
        this.c = config.c();
    }
}
