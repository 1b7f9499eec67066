/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package selection;

public interface TrackSelection {
}
