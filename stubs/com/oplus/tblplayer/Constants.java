/* Stand-in for the vendor player SDK (not rebuilt): plain, called members only. */
package com.oplus.tblplayer;

public interface Constants {
    String DEFAULT_USER_AGENT = "TBLPlayer";
}
