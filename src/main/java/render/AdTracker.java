/*
 * Logs one line per self-rendered ad bound to a view, giving its title, creative type and the
 * activity's simple class name.
 */
package render;

import android.app.Activity;

import com.heytap.msp.mobad.api.params.INativeAdvanceData;

import ad.util.AdLogger;

/**
 * Notes each self-rendered ad bound to a view.
 */
public class AdTracker {
    public static final String TAG = "HT_AD_" + AdTracker.class.getSimpleName();

    public static void track(Activity activity, INativeAdvanceData data) {
        AdLogger.log(TAG, "bound " + data.getTitle() + " creativeType=" + data.getCreativeType()
                + " in " + activity.getClass().getSimpleName());
    }
}
