/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.upstream;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import transfer.TransferListener;

/** Keeps the transfer listeners in listeners/listenerCount and tells them of each transfer. */
public abstract class BaseDataSource implements DataSource {

    private final boolean isNetwork;
    private final ArrayList<TransferListener> listeners = new ArrayList<>(1);
    private int listenerCount;
    @Nullable
    private DataSpec dataSpec;

    protected BaseDataSource(boolean isNetwork) {
        this.isNetwork = isNetwork;
    }

    @Override
    public final void addTransferListener(TransferListener transferListener) {
        if (!listeners.contains(transferListener)) {
            listeners.add(transferListener);
            listenerCount++;
        }
    }

    /** Before opening; the DataSpec flags go out as the type. */
    protected final void transferInitializing(DataSpec dataSpec) {
        for (int i = 0; i < listenerCount; i++) {
            listeners.get(i).onTransferInitializing(this, dataSpec, isNetwork, dataSpec.flags);
        }
    }

    protected final void transferStarted(DataSpec dataSpec) {
        this.dataSpec = dataSpec;
        for (int i = 0; i < listenerCount; i++) {
            listeners.get(i).onTransferStart(this, dataSpec, isNetwork);
        }
    }

    protected final void transferEnded() {
        DataSpec spec = dataSpec;
        dataSpec = null;
        for (int i = 0; i < listenerCount; i++) {
            listeners.get(i).onTransferEnd(this, spec, isNetwork);
            listeners.get(i).onTransferFinalized(this, spec, isNetwork);
        }
    }
}
