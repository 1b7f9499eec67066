/*
 * On each open, picks the DataSource that serves the URI and keeps it in dataSource. read, getUri,
 * getResponseHeaders and close pass through that source until close clears it. A new local source
 * is created for every open and given every listener added so far, while upstream is shared across
 * opens and receives each listener directly.
 */
package media.datasource;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.upstream.AssetDataSource;
import com.oplus.tbl.exoplayer2.upstream.ContentDataSource;
import com.oplus.tbl.exoplayer2.upstream.DataSource;
import com.oplus.tbl.exoplayer2.upstream.DataSpec;
import com.oplus.tbl.exoplayer2.upstream.FileDataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import transfer.TransferListener;

/**
 * Opens file, asset (asset:/// or file:///android_asset/) and content URIs itself and hands every
 * other scheme, such as http, to upstream. A non-null cacheKey becomes the key of every DataSpec
 * it opens.
 */
public final class DefaultDataSource implements DataSource {

    @Nullable
    public final String cacheKey;
    public final Context context;
    public final DataSource upstream;
    public final List<TransferListener> transferListeners = new ArrayList<>();
    @Nullable
    public DataSource dataSource;

    public DefaultDataSource(@Nullable String cacheKey, Context context, DataSource upstream) {
        this.cacheKey = cacheKey;
        this.context = context.getApplicationContext();
        this.upstream = upstream;
    }

    /**
     * Each listener is stored for local sources made by later opens, added to upstream at once,
     * and added to the current local source as well; the check against upstream stops upstream
     * from getting it twice.
     */
    @Override
    public void addTransferListener(TransferListener transferListener) {
        transferListeners.add(transferListener);
        upstream.addTransferListener(transferListener);
        if (dataSource != null && dataSource != upstream) {
            dataSource.addTransferListener(transferListener);
        }
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        if (cacheKey != null) {
            dataSpec = dataSpec.OooO0o0().OooOO0(cacheKey).OooO0oO();
        }
        Uri uri = dataSpec.OooO00o;
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme) || "file".equals(scheme)) {
            String path = uri.getPath();
            dataSource = path != null && path.startsWith("/android_asset/") ? local(new AssetDataSource(context)) : local(new FileDataSource());
        } else if ("asset".equals(scheme)) {
            dataSource = local(new AssetDataSource(context));
        } else if ("content".equals(scheme)) {
            dataSource = local(new ContentDataSource(context));
        } else {
            dataSource = upstream;
        }
        return dataSource.open(dataSpec);
    }

    private DataSource local(DataSource source) {
        for (TransferListener listener : transferListeners) {
            source.addTransferListener(listener);
        }
        return source;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return dataSource.read(buffer, offset, length);
    }

    @Nullable
    @Override
    public Uri getUri() {
        return dataSource == null ? null : dataSource.getUri();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return dataSource == null ? Collections.emptyMap() : dataSource.getResponseHeaders();
    }

    @Override
    public void close() throws IOException {
        // dataSource is cleared even when its close throws, so a later close has nothing left to
        // do.
        if (dataSource != null) {
            try {
                dataSource.close();
            } finally {
                dataSource = null;
            }
        }
    }
}
