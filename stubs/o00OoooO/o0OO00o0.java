/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package o00OoooO;

import com.oplus.tbl.exoplayer2.upstream.DataSource;
import com.oplus.tbl.exoplayer2.upstream.DataSpec;

/** Transfer events in the engine's own names: bytes transferred, initializing, start, end. */
public interface o0OO00o0 {
    void OooO0OO(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred);

    void OooOoo(DataSource source, DataSpec dataSpec, boolean isNetwork);

    void Oooo00O(DataSource source, DataSpec dataSpec, boolean isNetwork);

    void OoooO(DataSource source, DataSpec dataSpec, boolean isNetwork);
}
