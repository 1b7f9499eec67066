/* Stand-in for the vendor player SDK (com.oplus.tblplayer), which is not rebuilt: plain, with the members its callers use. */
package com.oplus.tblplayer;

public interface Constants {
    String DEFAULT_USER_AGENT = "TBLPlayer";
}
