package render;

import android.app.Activity;

/**
 * Media of the self-rendered banners of one activity: their videos play in the MediaView that the
 * SDK binds, so it holds only the activity.
 */
public class MediaHelper {
    public final Activity activity;

    public MediaHelper(Activity activity) {
        this.activity = activity;
    }
}
