package com.ht.adsdk.core.config;

/**
 * Place names of a Position.
 */
public class PositionOptions {
    public enum Pos { TOP, BOTTOM, CENTER }

    public enum Align { LEFT, RIGHT, CENTER }
}
