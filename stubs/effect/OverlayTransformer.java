/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package effect;

import android.opengl.Matrix;

import util.FrameSize;

/** Scales an overlay to its own size within the output frame, centred. */
public final class OverlayTransformer {
    private FrameSize outputSize = new FrameSize(1, 1);

    public void setOutputSize(FrameSize outputSize) {
        this.outputSize = outputSize;
    }

    public float[] getTransformationMatrix(FrameSize overlaySize, LayerSettings settings) {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.scaleM(matrix, 0, overlaySize.getWidth() / (float) outputSize.getWidth(),
                overlaySize.getHeight() / (float) outputSize.getHeight(), 1);
        return matrix;
    }
}
