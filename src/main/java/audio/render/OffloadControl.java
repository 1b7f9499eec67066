/*
 * Switches an offload mode on or off and reports its current state.
 */
package audio.render;

public interface OffloadControl {
    void setOffloadEnabled(boolean offload);

    boolean isOffloadEnabled();
}
