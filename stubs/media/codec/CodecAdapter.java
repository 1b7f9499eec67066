/* Stand-in for the forked player engine (com.oplus.tbl.exoplayer2 and its moved pieces), which is not rebuilt: plain, with the members its callers use. */
package media.codec;

/** The codec a renderer configures, by name. */
public final class CodecAdapter {
    public final String name;

    public CodecAdapter(String name) {
        this.name = name;
    }
}
