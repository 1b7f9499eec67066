/*
 * Passes UnzipHelper's progress to HTMainActivity's main-thread handler as message codes: 12 on
 * start, 11 on completion and 13 on error.
 */
package com.ht.adsdk;

import ad.util.AdLogger;
import ad.util.UnzipHelper;

public class UnzipListener implements UnzipHelper.UnzipCallback {
    private final HTMainActivity mainActivity;

    public UnzipListener(HTMainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void onComplete() {
        mainActivity.handler.sendEmptyMessage(11);
    }

    @Override
    public void onError(String msg) {
        // The error text is only logged here; handleMessage gets just code 13.
        AdLogger.e("unzipData fail, msg=" + msg);
        mainActivity.handler.sendEmptyMessage(13);
    }

    @Override
    public void onStart() {
        mainActivity.handler.sendEmptyMessage(12);
    }
}
