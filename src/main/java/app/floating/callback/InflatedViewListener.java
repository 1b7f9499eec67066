package app.floating.callback;

import android.view.View;

/**
 * Callback invoked once with the View just inflated, to set it up.
 */
public interface InflatedViewListener {

    /**
     * View已加载
     *
     * @param view 加载的View
     */
    void onViewInflated(View view);
}
