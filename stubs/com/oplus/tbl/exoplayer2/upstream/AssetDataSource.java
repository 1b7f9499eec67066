/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.upstream;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Reads an asset: asset:///path or file:///android_asset/path. */
public final class AssetDataSource extends StreamDataSource {
    private final AssetManager assets;

    public AssetDataSource(Context context) {
        this.assets = context.getAssets();
    }

    @Override
    protected InputStream openStream(Uri uri) throws IOException {
        String path = uri.getPath();
        if (path.startsWith("/android_asset/")) {
            path = path.substring(15);
        } else if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return assets.open(path, AssetManager.ACCESS_RANDOM);
    }
}
