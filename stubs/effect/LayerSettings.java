/* Stand-in for the forked player engine (com.oplus.tbl.exoplayer2 and its moved pieces), which is not rebuilt: plain, with the members its callers use. */
package effect;

/** How an overlay is drawn: its alpha scale. */
public final class LayerSettings {
    public final float alphaScale;

    private LayerSettings(float alphaScale) {
        this.alphaScale = alphaScale;
    }

    public static final class Builder {
        private float alphaScale = 1f;

        public Builder setAlphaScale(float alphaScale) {
            this.alphaScale = alphaScale;
            return this;
        }

        public LayerSettings build() {
            return new LayerSettings(alphaScale);
        }
    }
}
