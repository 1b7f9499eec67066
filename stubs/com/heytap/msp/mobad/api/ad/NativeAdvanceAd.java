// Stand-in for the vendor ad SDK (com.heytap.msp.mobad), which is not served: only the members that the app calls.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.util.Collections;
import java.util.List;

/** A self-rendered ad: each load delivers one video creative's data, which the app lays out itself. */
public class NativeAdvanceAd {
    private final Context context;
    private final String posId;
    private final INativeAdvanceLoadListener listener;
    private boolean destroyed;

    public NativeAdvanceAd(Context context, String posId, INativeAdvanceLoadListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        Placeholder.answer(() -> destroyed, posId, () -> listener.onAdFailed(Placeholder.BAD_POS_ID, Placeholder.NO_POS_ID),
                () -> listener.onAdSuccess(Collections.singletonList(new Data())));
    }

    public void destroyAd() {
        destroyed = true;
    }

    private final class Data implements INativeAdvanceData {
        private INativeAdvanceInteractListener interactListener;
        private Runnable playEnd;
        private boolean released;

        @Override
        public String getTitle() {
            return "自渲染广告 " + posId;
        }

        @Override
        public String getDesc() {
            return "点击查看详情";
        }

        @Override
        public int getCreativeType() {
            // Always a video creative here, where the SDK gives the type of the creative it
            // served.
            return 13;
        }

        @Override
        public int getECPM() {
            return Placeholder.ECPM;
        }

        @Override
        public boolean isAdValid() {
            return !released;
        }

        @Override
        public void setInteractListener(INativeAdvanceInteractListener listener) {
            interactListener = listener;
        }

        @Override
        public void bindToView(Context context, NativeAdvanceContainer container, List<View> disabledViews, List<View> clickViews) {
            for (View view : disabledViews) {
                if (view != null) view.setClickable(true);
            }
            for (View view : clickViews) {
                if (view != null) view.setOnClickListener(v -> {
                    if (!released && interactListener != null) interactListener.onClick();
                });
            }
            Placeholder.MAIN.post(() -> {
                if (!released && interactListener != null) interactListener.onShow();
            });
        }

        @Override
        public void bindMediaView(Context context, MediaView mediaView, INativeAdvanceMediaListener listener) {
            mediaView.removeAllViews();
            // No video is played: a coloured box stands in, and the play end comes from a timer
            // after RewardVideoAd.PLAY_MILLIS, not from the media.
            mediaView.addView(Placeholder.view(context, 0xFF00838F, "视频", () -> { }, null, null));
            listener.onVideoPlayStart();
            playEnd = listener::onVideoPlayComplete;
            Placeholder.MAIN.postDelayed(playEnd, RewardVideoAd.PLAY_MILLIS);
        }

        @Override
        public void release() {
            released = true;
            Placeholder.MAIN.removeCallbacks(playEnd);
        }
    }
}
