package app.floating.callback;

import android.view.View;

/**
 * Callback invoked with the View that was clicked.
 */
public interface ViewClickListener {

    /**
     * View点击
     *
     * @param view 点击的View
     */
    void onViewClick(View view);
}
