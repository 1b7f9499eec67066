/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package media.codec;

public class DecoderUtil {
    public static class DecoderQueryException extends Exception {
        public DecoderQueryException(Throwable cause) {
            super(cause);
        }
    }
}
