/*
 * Tracks the app's activities on the main thread. A registered instance records the last created
 * or resumed activity in a static weak reference. It passes each event for activities that are not
 * SplashExemptActivity on to an ActivityCallback. It counts started activities to find a return to
 * the foreground and hands that activity to an ActivityConsumer. register also starts a heartbeat
 * Runnable on the main looper, which first runs one interval after registration.
 */
package com.ht.adsdk.core.boot;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import app.splash.SplashExemptActivity;

/**
 * Follows the app's activities for the ad manager: their events (splash activities left out), the
 * return of the app to the foreground, and a heartbeat every HEARTBEAT_MILLIS on the main thread.
 */
public final class HTLifecycle implements Application.ActivityLifecycleCallbacks {
    public static final long HEARTBEAT_MILLIS = 5000L;
    /**
     * Static, so getCurrActivity needs no instance, and weak, so this record never keeps a
     * finished activity alive; it starts empty, so getCurrActivity returns null before any
     * activity is created.
     */
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public interface ActivityCallback {
        void onActivityCreated(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);
    }

    /** Hears the activity that brings the app back to the foreground. */
    public interface ActivityConsumer {
        void accept(Activity activity);
    }

    private final ActivityCallback callback;
    private final ActivityConsumer consumer;
    /**
     * Number of activities between onActivityStarted and onActivityStopped; a drop from 1 to 0
     * marks the app as gone to the background.
     */
    private int started;
    /**
     * False at first, so the very first start is not reported as a return to the foreground; only
     * a start after a stop that took started to 0 is.
     */
    private boolean wasInBackground;

    private HTLifecycle(ActivityCallback callback, ActivityConsumer consumer) {
        this.callback = callback;
        this.consumer = consumer;
    }

    public static void register(Application app, ActivityCallback callback, ActivityConsumer consumer, Runnable heartbeat) {
        app.registerActivityLifecycleCallbacks(new HTLifecycle(callback, consumer));
        Handler main = new Handler(Looper.getMainLooper());
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                heartbeat.run();
                // Reposts itself after each run, so the heartbeat repeats every HEARTBEAT_MILLIS
                // for as long as the process lives; nothing here removes it.
                main.postDelayed(this, HEARTBEAT_MILLIS);
            }
        }, HEARTBEAT_MILLIS);
    }

    public static Activity getCurrActivity() {
        return current.get();
    }

    private static boolean followed(Activity activity) {
        return !(activity instanceof SplashExemptActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
        if (followed(activity)) callback.onActivityCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the count before this start. For example, after a stop has
        // left started at 0 and wasInBackground set, this start makes the count 1. The consumer
        // then gets this activity, even a splash one, before the callback does.
        if (started++ == 0 && wasInBackground) {
            wasInBackground = false;
            consumer.accept(activity);
        }
        if (followed(activity)) callback.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
        if (followed(activity)) callback.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (followed(activity)) callback.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0) wasInBackground = true;
        if (followed(activity)) callback.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is still the recorded one, so destroying an
        // older activity after a newer one resumed keeps the newer record.
        if (current.get() == activity) current.clear();
        if (followed(activity)) callback.onActivityDestroyed(activity);
    }
}
