package app.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks the lifecycle events of activities and is able to provide information about whether
 * an activity from this application is currently in the background or foreground.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public static class ActivityTrackerHolder {
        public static final ActivityLifecycleTracker INSTANCE = new ActivityLifecycleTracker();

        public static ActivityLifecycleTracker getInstance() {
            return INSTANCE;
        }
    }

    public ActivityLifecycleTracker() {
    }

    /**
     * Number of activities started and not yet stopped.
     */
    public int startedCount = 0;
    public boolean registered = false;
    /**
     * Set when the first activity starts (count 0 to 1), so that only the resume after it refreshes
     * the session; a pause and resume without a stop keeps it.
     */
    public boolean enteredForeground = false;

    public static ActivityLifecycleTracker getInstance() {
        return ActivityTrackerHolder.getInstance();
    }

    /**
     * Synchronized and guarded so repeated calls register the callbacks only once.
     */
    public synchronized void register(Application application) {
        if (registered) {
            return;
        }

        application.registerActivityLifecycleCallbacks(this);
        registered = true;
    }

    /**
     * Exactly one started activity counts as foreground; with two started, both checks are false.
     */
    public final boolean isForeground() {
        return startedCount == 1;
    }

    public final boolean isBackground() {
        return startedCount == 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        //no implementation
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        enteredForeground = isForeground();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Refreshes the session only on the first resume after the app came to the foreground, while
        // one activity is started; e.g. a resume with count 2, while another activity is still
        // started, is skipped.
        if (isForeground() && enteredForeground) {
            enteredForeground = false;
            //code to be executed when an activity is resumed if the foreground logic is needed
            AppSession.getInstance().refreshSession(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        //no implementation
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When the last started activity stops (count 1 to 0), the exit time is saved for the next
        // resume to compare against.
        startedCount--;
        if (isBackground()) {
            //code to be executed when an activity is stopped if the background logic is needed
            AppSession.getInstance().markExit(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        //no implementation
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        //no implementation
    }
}
