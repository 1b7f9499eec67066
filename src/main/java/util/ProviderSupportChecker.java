package util;

import android.content.Context;

import app.session.ContentProviderRecorder;

public final class ProviderSupportChecker {

    /**
     * True when the statistics provider takes a support record.
     */
    public static boolean isSupported(Context context) {
        return ContentProviderRecorder.insertSupportRecord(context);
    }
}
