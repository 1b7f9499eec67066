package render;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;
import com.ht.adsdk.core.R;

import ad.util.DisplayUtils;

/**
 * Lays out a self-rendered banner from the ad's data: the video (a MediaView, video_container) for
 * a video creative, the title and text, a "查看" button (click_bn) and a close button, at the top
 * edge for a bottom banner and at the bottom edge for a top one.
 */
public class AdViewRenderer {
    public static final int VIDEO_CREATIVE = 13;

    public interface CloseListener {
        void onClose();
    }

    public static View createView(Activity activity, NativeAdvanceContainer container, INativeAdvanceData data,
                                  CloseListener closeListener, boolean bottom) {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(Color.WHITE);
        int pad = DisplayUtils.dpToPx(activity, 6);
        row.setPadding(pad, pad, pad, pad);
        if (data.getCreativeType() == VIDEO_CREATIVE) {
            MediaView video = new MediaView(activity);
            video.setId(R.id.video_container);
            row.addView(video, new LinearLayout.LayoutParams(DisplayUtils.dpToPx(activity, 96), DisplayUtils.dpToPx(activity, 54)));
        }
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        TextView title = text(activity, data.getTitle(), Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        texts.addView(title);
        texts.addView(text(activity, data.getDesc(), Color.DKGRAY));
        row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1f));
        TextView open = text(activity, "查看", Color.WHITE);
        open.setId(R.id.click_bn);
        open.setBackgroundColor(activity.getResources().getColor(R.color.com_ht_adsdk_blue));
        open.setPadding(pad * 2, pad, pad * 2, pad);
        row.addView(open);
        TextView close = text(activity, "关闭", Color.DKGRAY);
        close.setPadding(pad, pad, pad, pad);
        close.setOnClickListener(v -> closeListener.onClose());
        row.addView(close, new LinearLayout.LayoutParams(-2, -2, 0f));
        ((LinearLayout.LayoutParams) close.getLayoutParams()).gravity = bottom ? Gravity.TOP : Gravity.BOTTOM;
        return row;
    }

    private static TextView text(Activity activity, String text, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        return view;
    }

    /** Each view is built afresh and kept by its banner, so nothing is held here. */
    public static void release() {
    }
}
