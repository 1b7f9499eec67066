/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package util;

import android.content.Context;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** A GL program from a vertex and a fragment shader in the assets, with its attribute and uniform values. */
public final class GlProgram {
    private final int programId;
    private final Map<String, FloatBuffer> attributes = new LinkedHashMap<>();
    private final Map<String, Integer> attributeSizes = new LinkedHashMap<>();
    private final Map<String, float[]> floatUniforms = new LinkedHashMap<>();
    private final Map<String, int[]> samplerUniforms = new LinkedHashMap<>();

    public GlProgram(Context context, String vertexShaderAsset, String fragmentShaderAsset) throws IOException {
        programId = GLES20.glCreateProgram();
        GlUtils.checkError();
        attach(GLES20.GL_VERTEX_SHADER, read(context, vertexShaderAsset));
        attach(GLES20.GL_FRAGMENT_SHADER, read(context, fragmentShaderAsset));
        GLES20.glLinkProgram(programId);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] != GLES20.GL_TRUE) {
            throw new GlUtils.GlException("Unable to link shader program: " + GLES20.glGetProgramInfoLog(programId));
        }
        GlUtils.checkError();
    }

    private static String read(Context context, String asset) throws IOException {
        try (InputStream in = context.getAssets().open(asset)) {
            byte[] bytes = new byte[in.available()];
            int n = 0;
            while (n < bytes.length && in.read(bytes, n, bytes.length - n) > 0) {
                n = bytes.length - in.available();
            }
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private void attach(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] != GLES20.GL_TRUE) {
            throw new GlUtils.GlException(GLES20.glGetShaderInfoLog(shader) + ", source: " + source);
        }
        GLES20.glAttachShader(programId, shader);
        GLES20.glDeleteShader(shader);
        GlUtils.checkError();
    }

    public void setBufferAttribute(String name, float[] values, int size) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).flip();
        attributes.put(name, buffer);
        attributeSizes.put(name, size);
    }

    public void setFloatsUniform(String name, float[] value) {
        floatUniforms.put(name, value.clone());
    }

    public void setFloatUniform(String name, float value) {
        floatUniforms.put(name, new float[] {value});
    }

    public void setSamplerTexIdUniform(String name, int texId, int texUnitIndex) {
        samplerUniforms.put(name, new int[] {texId, texUnitIndex});
    }

    public void use() {
        GLES20.glUseProgram(programId);
        GlUtils.checkError();
    }

    public void bindAttributesAndUniforms() {
        for (Map.Entry<String, FloatBuffer> attribute : attributes.entrySet()) {
            int location = GLES20.glGetAttribLocation(programId, attribute.getKey());
            GLES20.glEnableVertexAttribArray(location);
            GLES20.glVertexAttribPointer(location, attributeSizes.get(attribute.getKey()), GLES20.GL_FLOAT, false, 0, attribute.getValue());
        }
        for (Map.Entry<String, float[]> uniform : floatUniforms.entrySet()) {
            int location = GLES20.glGetUniformLocation(programId, uniform.getKey());
            float[] value = uniform.getValue();
            // The uniform's GL type is taken from the array length here, so 16 floats always bind
            // as a 4x4 matrix, 9 as a 3x3 matrix and any other length as a float array;
            // ExoPlayer's GlProgram binds each uniform by the type the linked program reports for
            // it.
            if (value.length == 16) {
                GLES20.glUniformMatrix4fv(location, 1, false, value, 0);
            } else if (value.length == 9) {
                GLES20.glUniformMatrix3fv(location, 1, false, value, 0);
            } else {
                GLES20.glUniform1fv(location, value.length, value, 0);
            }
        }
        for (Map.Entry<String, int[]> sampler : samplerUniforms.entrySet()) {
            int location = GLES20.glGetUniformLocation(programId, sampler.getKey());
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + sampler.getValue()[1]);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sampler.getValue()[0]);
            GLES20.glUniform1i(location, sampler.getValue()[1]);
        }
        GlUtils.checkError();
    }

    public void delete() {
        GLES20.glDeleteProgram(programId);
        GlUtils.checkError();
    }
}
