/*
 * Declares a public class with no fields, constructors or methods.
 */
package app.flags;

public class ConfigHolder {
}
