package com.ht.adsdk.core.config;

/**
 * Place names that the self-rendered banners' layout strings are compared with.
 */
public class AdAlignment {
    public enum Horizontal { LEFT, RIGHT }

    public enum Vertical { TOP }
}
