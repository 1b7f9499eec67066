/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package media.codec;

/** A configured codec. */
public interface CodecSpec {
    /** How codecs are made. */
    interface Option {
        Option DEFAULT = new Option() {
        };
    }
}
