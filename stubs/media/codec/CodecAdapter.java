/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package media.codec;

/** The codec a renderer configures, by name. */
public final class CodecAdapter {
    public final String name;

    public CodecAdapter(String name) {
        this.name = name;
    }
}
