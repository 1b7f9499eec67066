/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package effect;

import android.content.Context;

import com.oplus.tbl.exoplayer2.effect.OooOo00_2;
import com.oplus.tbl.exoplayer2.o00O000_2;

/** The copy effect, as a FrameShaderProgram with a pool of the given size. */
public final class FrameShaderEffect {
    private final int texturePoolCapacity;

    public FrameShaderEffect(int texturePoolCapacity) {
        this.texturePoolCapacity = texturePoolCapacity;
    }

    public OooOo00_2 toShaderProgram(Context context, boolean useHighPrecisionColorComponents) throws o00O000_2 {
        return new FrameShaderProgram(context, texturePoolCapacity, useHighPrecisionColorComponents);
    }
}
