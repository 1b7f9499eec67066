// Stand-in for the vendor ad SDK (com.heytap.msp.mobad), which is not served: only the members that the app calls.
package com.heytap.msp.mobad.api;

/** What the app lets the SDK read; alist() is the installed-app list. */
public abstract class MobCustomController {
    public boolean alist() {
        return true;
    }
}
