package com.ht.adsdk.core.config;

/**
 * Place names that the config's position strings are compared with.
 */
public class AdPosition {
    public enum Horizontal { LEFT, RIGHT }

    public enum Vertical { TOP, CENTER, BOTTOM }
}
