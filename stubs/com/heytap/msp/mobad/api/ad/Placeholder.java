// Stand-in for the vendor ad SDK (com.heytap.msp.mobad), which is not served: only the members that the app calls.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** The plain view that every stand-in ad shows: a solid box with the ad's name, and a close word. */
final class Placeholder {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The stand-in's bid, in cents, for every ad. */
    static final int ECPM = 100;
    /** Code the service gives for an empty or unknown position id. */
    static final int BAD_POS_ID = 1016;

    private Placeholder() {
    }

    static final String NO_POS_ID = "posId is empty";

    /** Answers a load on the main thread, as the service does: nothing once gone, fail for an empty id, else ok. */
    static void answer(BooleanSupplier gone, String posId, Runnable fail, Runnable ok) {
        MAIN.post(() -> {
            if (gone.getAsBoolean()) return;
            if (posId == null || posId.isEmpty()) {
                fail.run();
            } else {
                ok.run();
            }
        });
    }

    static View view(Context context, int color, String label, Runnable onClick, String closeWord, Runnable onClose) {
        FrameLayout box = new FrameLayout(context);
        box.setBackgroundColor(color);
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setPadding(48, 48, 48, 48);
        text.setOnClickListener(v -> onClick.run());
        box.addView(text, new FrameLayout.LayoutParams(-1, -1));
        if (onClose != null) {
            TextView close = new TextView(context);
            close.setText(closeWord);
            close.setTextColor(Color.WHITE);
            close.setBackgroundColor(0xFF424242);
            close.setPadding(16, 8, 16, 8);
            close.setOnClickListener(v -> onClose.run());
            box.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
        return box;
    }

    /** Shows the view over the whole window of the activity. */
    static void cover(Activity activity, View view) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(-1, -1));
    }

    static void remove(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
