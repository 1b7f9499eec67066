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
        HTMainActivity.getHandler(mainActivity).sendEmptyMessage(11);
    }

    @Override
    public void onError(String msg) {
        AdLogger.e("unzipData fail, msg=" + msg);
        HTMainActivity.getHandler(mainActivity).sendEmptyMessage(13);
    }

    @Override
    public void onStart() {
        HTMainActivity.getHandler(mainActivity).sendEmptyMessage(12);
    }
}
