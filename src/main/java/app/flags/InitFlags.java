/*
 * Holds one shared static boolean, initialized, which starts as false.
 */
package app.flags;

public class InitFlags {
    public static boolean initialized = false;
}
