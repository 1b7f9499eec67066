package com.ht.adsdk;

import android.app.Application;

import app.ads2.AdManager;
import app.track.OplusTrack;

/**
 * The app: starts the ad shell and the statistics before any activity.
 */
public class HTApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AdManager.getInstance().onAppCreate(this);
        OplusTrack.init(this, null);
    }
}
