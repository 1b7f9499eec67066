// Stand-in for the vendor ad SDK (com.heytap.msp.mobad), which is not served: only the members that the app calls.
package com.heytap.msp.mobad.api.params;

import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;

import java.util.List;

public interface INativeAdvanceData {
    String getTitle();

    String getDesc();

    /** 13 is a video creative, shown in a MediaView. */
    int getCreativeType();

    int getECPM();

    boolean isAdValid();

    void setInteractListener(INativeAdvanceInteractListener listener);

    /** Taps on clickViews are the ad's clicks; taps on disabledViews are not. */
    void bindToView(Context context, NativeAdvanceContainer container, List<View> disabledViews, List<View> clickViews);

    void bindMediaView(Context context, MediaView mediaView, INativeAdvanceMediaListener listener);

    void release();
}
