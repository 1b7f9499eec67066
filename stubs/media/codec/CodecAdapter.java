/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package media.codec;

/** The codec a renderer configures. */
public final class CodecAdapter {
}
