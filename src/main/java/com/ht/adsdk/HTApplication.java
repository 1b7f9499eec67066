package com.ht.adsdk;

import android.app.Application;

import app.ads2.AdManager;

/**
 * The app: starts the ad shell before any activity.
 */
public class HTApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AdManager.getInstance().onAppCreate(this);
    }
}
