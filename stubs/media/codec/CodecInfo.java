/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package media.codec;

/** A decoder for one MIME type. */
public final class CodecInfo {
    public final String name;

    public CodecInfo(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
