/*
 * Bundles two boolean flags. Unlike the other configs, its fields stay mutable after construction,
 * and the builder defaults both flags to false.
 */
package app.config;

public class DualFlagConfig {

  public boolean flagOne;
  public boolean flagTwo;

  public DualFlagConfig(boolean flagOne, boolean flagTwo) {
    this.flagOne = flagOne;
    this.flagTwo = flagTwo;
  }

  public static final class DualFlagConfigBuilder {

    public boolean flagOne = false;
    public boolean flagTwo = false;

    public DualFlagConfig build() {
      return new DualFlagConfig(flagOne, flagTwo);
    }

  }

}
