/*
 * Compile-time constants describing a non-debug release build of the floating library.
 */
package app.floating.res;

public final class FloatBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lzf.easyfloat";
  public static final String BUILD_TYPE = "release";
}
