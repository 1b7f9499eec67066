/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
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
