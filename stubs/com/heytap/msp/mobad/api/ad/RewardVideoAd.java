// Stand-in for the vendor ad SDK (com.heytap.msp.mobad), which is not served: only the members that the app calls.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

/** The "video" plays for PLAY_MILLIS; the reward is earned when it completes, not when it is closed before. */
public class RewardVideoAd {
    public static final long PLAY_MILLIS = 5000L;
    private final Context context;
    private final String posId;
    private final IRewardVideoAdListener listener;
    private final Runnable complete = this::complete;
    private boolean ready;
    private boolean destroyed;
    private View shown;
    private long startedAt;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd(RewardVideoAdParams params) {
        Placeholder.answer(() -> destroyed, posId, () -> listener.onAdFailed(Placeholder.BAD_POS_ID, Placeholder.NO_POS_ID), () -> {
            ready = true;
            listener.onAdSuccess();
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    /**
     * A fixed bid, where the SDK reports the loaded ad's price.
     */
    public int getECPM() {
        return Placeholder.ECPM;
    }

    public void showAd() {
        if (!isReady() || shown != null) return;
        ready = false;
        shown = Placeholder.view(context, 0xFFD84315, "激励视频 " + posId + "\n看满 " + PLAY_MILLIS / 1000 + " 秒可得奖励",
                () -> listener.onAdClick(playedSeconds()), "关闭", this::close);
        Placeholder.cover((Activity) context, shown);
        startedAt = SystemClock.uptimeMillis();
        listener.onVideoPlayStart();
        // The reward follows a timer of PLAY_MILLIS rather than a played video; closing before it
        // fires cancels it, so no reward comes.
        Placeholder.MAIN.postDelayed(complete, PLAY_MILLIS);
    }

    private long playedSeconds() {
        return (SystemClock.uptimeMillis() - startedAt) / 1000;
    }

    private void complete() {
        listener.onVideoPlayComplete();
        listener.onReward();
    }

    private void close() {
        Placeholder.MAIN.removeCallbacks(complete);
        Placeholder.remove(shown);
        shown = null;
        listener.onVideoPlayClose(playedSeconds());
    }

    public void destroyAd() {
        destroyed = true;
        Placeholder.MAIN.removeCallbacks(complete);
        Placeholder.remove(shown);
        shown = null;
    }
}
