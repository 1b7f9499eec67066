package com.asus.msa.sdid;

import android.content.Context;

/**
 * Stand-in for the Asus device-id SDK's manager (outside code). Only its constructor is called in
 * the visible code; it keeps the context.
 */
public class SupplementaryDIDManager {
    public final Context context;

    public SupplementaryDIDManager(Context context) {
        this.context = context;
    }
}
