/*
 * Shows three draggable floating buttons over the activity and offers direct calls for two of the
 * same actions. showButtons reads the side, vertical position and offset from AdConfigHolder and
 * turns them into one shared gravity and three margins spaced 25 dp apart. It then builds one
 * DialogBuilder window per button: the first opens the privacy dialog, the second the service
 * dialog, and the third jumps through GameCenterSDK when AdManager reports the SDK initialized.
 * load and showPrivacy run that jump and that privacy dialog on the UI thread.
 */
package ad.nativebanner;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.ht.adsdk.core.CoreResources;
import com.ht.adsdk.core.config.AdConfigHolder;
import com.ht.adsdk.core.config.AdPosition;
import com.nearme.game.sdk.GameCenterSDK;

import app.ads2.AdManager;

import ad.api.AdFloatingView;

import ad.util.DisplayUtils;
import ad.util.PrivacyCallbacks;

import privacy.PrivacyDialogs;
import dialog.ServiceDialogs;

import app.floating.callback.InflatedViewListener;

import app.floating.res.DialogBuilder;

import enums.DialogPosition;

/** 游戏入口悬浮结构（跳转、客服、隐私协议） */
public class GameEntryButtons implements AdFloatingView {

    private boolean layoutDone = false;
    /**
     * Owner window for all three buttons and both dialogs; the click listeners read this field
     * when clicked, so they see whatever value it holds at that moment.
     */
    private Activity activity;

    /**
     * showButtons() builds the three floating buttons, so they appear at construction unless
     * hideFloatingButtons is set.
     */
    public GameEntryButtons(Activity activity) {
        this.activity = activity;
        if (!AdConfigHolder.hideFloatingButtons) {
            showButtons();
        }
    }

    @Override
    public void load() {
        // The jump is posted to the UI thread and attempted only while AdManager.sdkInitialized is
        // true; any exception from GameCenterSDK is swallowed, so a failed jump leaves no trace.
        activity.runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (AdManager.sdkInitialized)
                                GameCenterSDK.getInstance().jumpLeisureSubject();
                        } catch (Exception ignore) {
                        }
                    }
                });
    }

    /**
     * show and hide have no effect; the buttons appear only through showButtons, and nothing in
     * this class removes them.
     */
    @Override
    public void show() {}

    @Override
    public void hide() {}

    @Override
    public void showButtons() {
        // Offset in dp from configuration; each branch below spaces the three buttons 25 dp apart
        // relative to it.
        final float basePosition = AdConfigHolder.floatingButtonOffset;
        final int layoutGravity;
        final int margin1;
        final int margin2;
        final int margin3;
        // TOP puts the buttons at offset +30, +55 and +80 dp; an offset of 20 gives 50, 75 and 100
        // dp, converted to pixels for this display.
        if (AdPosition.Vertical.TOP.name().equals(AdConfigHolder.floatingButtonVertical)) {
            margin1 = DisplayUtils.dpToPx(activity, basePosition + 30);
            margin2 = DisplayUtils.dpToPx(activity, basePosition + 55);
            margin3 = DisplayUtils.dpToPx(activity, basePosition + 80);
            // Only the exact name RIGHT selects the right edge; any other or missing side value
            // falls back to LEFT.
            if (AdPosition.Horizontal.RIGHT.name().equals(AdConfigHolder.floatingButtonSide)) {
                layoutGravity = Gravity.TOP | Gravity.RIGHT;
            } else {
                layoutGravity = Gravity.TOP | Gravity.LEFT;
            }
        } else if (AdPosition.Vertical.CENTER.name().equals(AdConfigHolder.floatingButtonVertical)) {
            // CENTER spreads the buttons 25 dp either side of the offset: offset 20 gives -5, 20
            // and 45 dp, so the first margin can be negative.
            margin1 = DisplayUtils.dpToPx(activity, basePosition - 25);
            margin2 = DisplayUtils.dpToPx(activity, basePosition);
            margin3 = DisplayUtils.dpToPx(activity, basePosition + 25);
            if (AdPosition.Horizontal.RIGHT.name().equals(AdConfigHolder.floatingButtonSide)) {
                layoutGravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            } else {
                layoutGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            }
        } else {
            // Any vertical value other than TOP or CENTER, including null, lands here: offset 20
            // gives -30, -5 and 20 dp.
            margin1 = DisplayUtils.dpToPx(activity, basePosition - 50);
            margin2 = DisplayUtils.dpToPx(activity, basePosition - 25);
            margin3 = DisplayUtils.dpToPx(activity, basePosition);
            if (AdPosition.Horizontal.RIGHT.name().equals(AdConfigHolder.floatingButtonSide)) {
                layoutGravity = Gravity.BOTTOM | Gravity.RIGHT;
            } else {
                layoutGravity = Gravity.BOTTOM | Gravity.LEFT;
            }
        }
        // All three windows are built alike, draggable, docking horizontally and sharing
        // layoutGravity with x 0, so only the layout, tag and margin differ; this first one uses
        // margin1.
        DialogBuilder.with(activity)
                .setLayout(
                        CoreResources.Layouts.com_ht_adsdk_layout_privacy,
                        new InflatedViewListener() {
                            @Override
                            public void onViewInflated(View view) {
                                // Each layout exposes its button under the same id, so every
                                // listener looks it up within its own inflated view.
                                view.findViewById(CoreResources.Ids.com_ht_adsdk_btn_introduce)
                                        .setOnClickListener(
                                                new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View view) {
                                                        PrivacyDialogs.showPrivacyDialog(
                                                                activity,
                                                                new PrivacyCallbacks.Callback() {
                                                                    @Override
                                                                    public void onConfirm() {}
                                                                },
                                                                true);
                                                    }
                                                });
                            }
                        })
                .setDraggable(true)
                .setTag("shiling")
                .setDockMode(DialogPosition.RESULT_HORIZONTAL)
                .setGravity(layoutGravity, 0, margin1)
                .show();

        DialogBuilder.with(activity)
                .setLayout(
                        CoreResources.Layouts.com_ht_adsdk_layout_service,
                        new InflatedViewListener() {
                            @Override
                            public void onViewInflated(View view) {
                                view.findViewById(CoreResources.Ids.com_ht_adsdk_btn_introduce)
                                        .setOnClickListener(
                                                new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View view) {
                                                        ServiceDialogs.showServiceDialog(
                                                                activity);
                                                    }
                                                });
                            }
                        })
                .setDraggable(true)
                .setTag("kefu")
                .setDockMode(DialogPosition.RESULT_HORIZONTAL)
                .setGravity(layoutGravity, 0, margin2)
                .show();

        // This third window repeats the guarded jump from load, but directly in the click handler,
        // which Android already runs on the UI thread.
        DialogBuilder.with(activity)
                .setLayout(
                        CoreResources.Layouts.com_ht_adsdk_layout_more_game,
                        new InflatedViewListener() {
                            @Override
                            public void onViewInflated(View view) {
                                view.findViewById(CoreResources.Ids.com_ht_adsdk_btn_introduce)
                                        .setOnClickListener(
                                                new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View view) {
                                                        if (AdManager.sdkInitialized) {
                                                            try {
                                                                GameCenterSDK.getInstance()
                                                                        .jumpLeisureSubject();
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }
                                                });
                            }
                        })
                .setDraggable(true)
                .setTag("gengduo")
                .setDockMode(DialogPosition.RESULT_HORIZONTAL)
                .setGravity(layoutGravity, 0, margin3)
                .show();
    }

    @Override
    public void showPrivacy() {
        // Same dialog as the first button's click, posted to the UI thread so callers need not be
        // on it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PrivacyDialogs.showPrivacyDialog(activity, new PrivacyCallbacks.Callback() {
                    @Override
                    public void onConfirm() {

                    }
                }, true);
            }
        });
    }

    @Override
    public void destroy() {
        // After this, load, showButtons and showPrivacy can no longer reach the activity.
        activity = null;
    }
}
