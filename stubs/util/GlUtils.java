/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package util;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;

import common.RenderUtil;

/** GL helpers. A failed GL call throws RenderUtil.RenderException, a GlException. */
public class GlUtils {

    public static class GlException extends RuntimeException {
        public GlException(String message) {
            super(message);
        }
    }

    public static void checkError() {
        // Reads only one pending GL error, so any others stay queued for the next check;
        // ExoPlayer's GlUtil.checkGlError drains every pending error before it throws.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RenderUtil.RenderException("GL error 0x" + Integer.toHexString(error));
        }
    }

    /** An RGBA texture of the size, 16-bit float per component when high precision is asked for. */
    public static int createTexture(int width, int height, boolean useHighPrecisionColorComponents) {
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        if (useHighPrecisionColorComponents) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES30.GL_RGBA16F, width, height, 0, GLES20.GL_RGBA, GLES30.GL_HALF_FLOAT, null);
        } else {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }
        checkError();
        return id[0];
    }

    public static void focusFramebuffer(int fboId, int width, int height) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
        GLES20.glViewport(0, 0, width, height);
        checkError();
    }

    public static void clearFrame() {
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        checkError();
    }

    public static void clearBuffers() {
        clearFrame();
    }

    public static void deleteTexture(int texId) {
        GLES20.glDeleteTextures(1, new int[] {texId}, 0);
        checkError();
    }

    public static void deleteFbo(int fboId) {
        GLES20.glDeleteFramebuffers(1, new int[] {fboId}, 0);
        checkError();
    }

    public static float[] createIdentityMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    /** The corners of the frame in normalized device coordinates, as a triangle strip. */
    public static float[] getNormalizedCoordinateBounds() {
        return new float[] {-1, -1, 0, 1, 1, -1, 0, 1, -1, 1, 0, 1, 1, 1, 0, 1};
    }
}
