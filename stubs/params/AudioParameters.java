/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package params;

/** Audio output parameters handed to the sink. */
public final class AudioParameters {
}
