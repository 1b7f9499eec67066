package audio.render;

/**
 * @see MediaCodecAudioRenderer#setBypassEnabled(boolean)
 */
public interface BypassControl {
    /**
     * @see MediaCodecAudioRenderer#setBypassEnabled(boolean)
     */
    void setBypassEnabled(boolean bypass);
}
