/*
 * Tracks which Surface a player should render to and hands each change to a SurfaceUpdater. A
 * caller supplies a raw Surface, a SurfaceHolder or SurfaceView, or a TextureView. Each setter
 * first detaches the listener from the previous holder or view, then registers the shared
 * SurfaceCallbacks so later create and destroy events also flow through applySurface. applySurface
 * is the single point that notifies the updater and releases a replaced Surface, and only Surfaces
 * this cache wrapped around a SurfaceTexture are ever released.
 */
package app.util2;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import app.log.Logger;

/**
 * view surface 缓存与绑定
 */
public final class RemoteSurfaceCache {
    private SurfaceHolder holder;
    private Surface surface;
    private TextureView textureView;
    private final SurfaceCallbacks surfaceCallbacks;
    private final SurfaceUpdater updater;
    /**
     * True when the current surface was created here from a SurfaceTexture, so this cache must
     * release it; applySurface sets it together with surface.
     */
    private boolean releaseSurface;

    public RemoteSurfaceCache(SurfaceUpdater updater) {
        this.updater = updater;
        this.surfaceCallbacks = new SurfaceCallbacks();
    }

    /**
     * A caller-owned Surface is never released here because the flag is false, and clearCallbacks
     * stops any earlier holder or view from overriding it.
     */
    public void setSurface(Surface surface) {
        clearCallbacks();
        applySurface(surface, false);
    }

    /**
     * Set the {@link SurfaceHolder}.
     *
     * @param surfaceHolder The {@link SurfaceHolder}.
     */
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        clearCallbacks();
        holder = surfaceHolder;
        if (surfaceHolder != null) {
            surfaceHolder.addCallback(surfaceCallbacks);
            Surface surface = surfaceHolder.getSurface();
            // A holder whose surface is not yet valid yields null for now; surfaceCreated supplies
            // the surface later through the callback.
            applySurface(surface != null && surface.isValid() ? surface : null, false);
        } else {
            applySurface(null, false);
        }
    }

    /**
     * Set the {@link TextureView}.
     *
     * @param textureView The {@link TextureView}.
     */
    public void setTextureView(TextureView textureView) {
        clearCallbacks();
        this.textureView = textureView;
        if (textureView != null) {
            if (textureView.getSurfaceTextureListener() != null) {
                Logger.w("RemoteSurfaceCache", "setVideoTextureView: Replacing existing SurfaceTextureListener.");
            }
            textureView.setSurfaceTextureListener(surfaceCallbacks);
            SurfaceTexture surfaceTexture = textureView.isAvailable() ? textureView.getSurfaceTexture() : null;
            // If the texture is not available yet, null is applied and onSurfaceTextureAvailable
            // supplies a wrapped Surface later. The wrapper is created here, so the flag is true.
            applySurface(surfaceTexture == null ? null : new Surface(surfaceTexture), true);
        } else {
            applySurface(null, true);
        }
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        setSurfaceHolder(surfaceView == null ? null : surfaceView.getHolder());
    }

    public void removeSurfaceView(SurfaceView surfaceView) {
        removeSurfaceHolder(surfaceView == null ? null : surfaceView.getHolder());
    }

    public void removeSurfaceHolder(SurfaceHolder holder) {
        if (holder != null && holder == this.holder) {
            setSurfaceHolder(null);
        }
    }

    public void release() {
        // Releases only a surface this cache created; the updater is not notified.
        if (releaseSurface && surface != null) {
            Logger.w("RemoteSurfaceCache", "release: ");
            surface.release();
        }
    }

    public void clearSurface() {
        setSurface(null);
    }

    public void removeTextureView(TextureView textureView) {
        if (textureView != null && textureView == this.textureView) {
            setTextureView(null);
        }
    }

    private void applySurface(Surface surface, boolean releaseSurface) {
        // Passing the same Surface again neither reports nor releases it, and only its ownership
        // flag is updated. The updater hears of the new surface before the old one is released, so
        // it can switch away first.
        if (this.surface != surface) {
            this.updater.updateSurface(surface);
            // The previous surface is released only if this cache created it.
            if (this.surface != null && this.releaseSurface) {
                this.surface.release();
            }
        }
        this.releaseSurface = releaseSurface;
        this.surface = surface;
    }

    private void clearCallbacks() {

        if (textureView != null) {
            // If another listener was installed in the meantime it stays in place and is only
            // logged; textureView is dropped either way.
            if (textureView.getSurfaceTextureListener() != surfaceCallbacks) {
                Logger.w("RemoteSurfaceCache", "removeSurfaceCallbacks: SurfaceTextureListener already unset or replaced.");
            } else {
                textureView.setSurfaceTextureListener(null);
            }
            textureView = null;
        }
        if (holder != null) {
            holder.removeCallback(surfaceCallbacks);
            holder = null;
        }
    }

    private final class SurfaceCallbacks implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            forwardSurface(RemoteSurfaceCache.this, holder.getSurface(), false);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Do nothing.
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            forwardSurface(RemoteSurfaceCache.this, null, false);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            forwardSurface(RemoteSurfaceCache.this, new Surface(surfaceTexture), true);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Do nothing
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            forwardSurface(RemoteSurfaceCache.this, null, true);
            // Returning true lets the TextureView release the SurfaceTexture itself, after
            // applySurface has released the wrapping Surface.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    }

    private static void forwardSurface(RemoteSurfaceCache cache, Surface surface, boolean release) {
        cache.applySurface(surface, release);
    }

    /**
     * A component which can update surface.
     */
    public interface SurfaceUpdater {
        void updateSurface(Surface surface);
    }
}
