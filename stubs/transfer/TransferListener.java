/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package transfer;

import com.oplus.tbl.exoplayer2.upstream.DataSource;
import com.oplus.tbl.exoplayer2.upstream.DataSpec;

/** Told of each transfer of a data source: before opening, once open, and at its end. */
public interface TransferListener {

    void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork, int type);

    void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork);

    void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork);

    void onTransferFinalized(DataSource source, DataSpec dataSpec, boolean isNetwork);
}
