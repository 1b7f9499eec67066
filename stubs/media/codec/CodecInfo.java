/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package media.codec;

/** A decoder for one MIME type. */
public final class CodecInfo {
    public final String name;
    public final String mimeType;

    public CodecInfo(String name, String mimeType) {
        this.name = name;
        this.mimeType = mimeType;
    }

    @Override
    public String toString() {
        return name;
    }
}
