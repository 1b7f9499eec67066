package com.heytap.nearx.tangramconfig.c;

/**
 * Stand-in for the outside config SDK's settings type; the project only passes it on.
 */
public class f {
}
