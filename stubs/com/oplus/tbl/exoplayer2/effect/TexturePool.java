/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.effect;

import com.oplus.tbl.exoplayer2.o00OO_2;
import com.oplus.tbl.exoplayer2.oo0O_2;

import java.util.ArrayDeque;

import util.GlUtils;

/** A fixed number of output textures of one size, each free or in use. */
public final class TexturePool {
    private final boolean useHighPrecisionColorComponents;
    private final int capacity;
    private final ArrayDeque<o00OO_2> free = new ArrayDeque<>();
    private final ArrayDeque<o00OO_2> inUse = new ArrayDeque<>();
    private int width = -1;
    private int height = -1;

    public TexturePool(boolean useHighPrecisionColorComponents, int capacity) {
        this.useHighPrecisionColorComponents = useHighPrecisionColorComponents;
        this.capacity = capacity;
    }

    /** Makes the textures, unless they exist in this size. */
    public void OooO00o(oo0O_2 provider, int width, int height) {
        if (this.width == width && this.height == height && !free.isEmpty() | !inUse.isEmpty()) {
            return;
        }
        deleteAllTextures();
        this.width = width;
        this.height = height;
        for (int i = 0; i < capacity; i++) {
            free.add(provider.a(GlUtils.createTexture(width, height, useHighPrecisionColorComponents), width, height));
        }
    }

    /** Takes a free texture. */
    public o00OO_2 OooO0oo() {
        if (free.isEmpty()) {
            throw new IllegalStateException("No free texture in the pool.");
        }
        o00OO_2 texture = free.remove();
        inUse.add(texture);
        return texture;
    }

    /** The free texture count; the capacity before the textures are made. */
    public int OooO0oO() {
        return free.isEmpty() && inUse.isEmpty() ? capacity : free.size();
    }

    public void ensureConfigured(oo0O_2 provider, int width, int height) {
        OooO00o(provider, width, height);
    }

    public o00OO_2 useTexture() {
        return OooO0oo();
    }

    public int freeTextureCount() {
        return OooO0oO();
    }

    /** Gives a texture back; one from another pool is ignored. */
    public boolean freeTexture(o00OO_2 texture) {
        if (inUse.remove(texture)) {
            free.add(texture);
            return true;
        }
        return false;
    }

    public void freeAllTextures() {
        free.addAll(inUse);
        inUse.clear();
    }

    public void deleteAllTextures() {
        for (o00OO_2 texture : free) {
            texture.OooO00o();
        }
        for (o00OO_2 texture : inUse) {
            texture.OooO00o();
        }
        free.clear();
        inUse.clear();
    }
}
