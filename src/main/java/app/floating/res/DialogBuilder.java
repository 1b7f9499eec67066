/*
 * Settings are gathered through chained setters, and show then inflates and attaches the view in
 * one pass. Nothing is kept afterwards, so each call to show adds a new view. The offsets are
 * applied as translation, not margins. The Drag listener reads and rewrites that same translation,
 * so a drag starts from where the offsets placed the view. Drag reads dockMode from the builder
 * when the finger lifts, not when show runs.
 */
package app.floating.res;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.floating.callback.InflatedViewListener;
import enums.DialogPosition;

/**
 * Builds a floating view over an activity: the layout is inflated, handed to its InflatedViewListener,
 * and laid over the window at the gravity, moved by the offsets (px). A draggable view follows the
 * finger (taps still click) and, with RESULT_HORIZONTAL, docks to the nearer side when let go.
 */
public class DialogBuilder {
    private final Activity activity;
    private int layoutId;
    private InflatedViewListener inflatedViewListener;
    private boolean draggable;
    private String tag;
    private DialogPosition dockMode;
    private int gravity;
    private int offsetX;
    private int offsetY;

    private DialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public static DialogBuilder with(Activity activity) {
        return new DialogBuilder(activity);
    }

    /**
     * Must be called before show, because layoutId goes straight to inflate.
     */
    public DialogBuilder setLayout(int layoutId, InflatedViewListener listener) {
        this.layoutId = layoutId;
        this.inflatedViewListener = listener;
        return this;
    }

    public DialogBuilder setDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public DialogBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public DialogBuilder setDockMode(DialogPosition dockMode) {
        this.dockMode = dockMode;
        return this;
    }

    /**
     * gravity stays 0 unless it is set here. The offsets are pixels added as translation: for
     * example, offsetX -20 moves the view 20 px left of where gravity puts it.
     */
    public DialogBuilder setGravity(int gravity, int offsetX, int offsetY) {
        this.gravity = gravity;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        return this;
    }

    public void show() {
        // The view is inflated with no parent, so its root's own layout params are dropped. The
        // params given to addView decide its wrap-content size and its gravity.
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        view.setTag(tag);
        if (inflatedViewListener != null) {
            // The listener runs before the view is attached, so the view has no parent and no
            // measured size yet.
            inflatedViewListener.onViewInflated(view);
        }
        view.setTranslationX(offsetX);
        view.setTranslationY(offsetY);
        if (draggable) {
            view.setOnTouchListener(new Drag());
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(-2, -2, gravity));
    }

    /**
     * Each listener keeps its own drag state. downX and downY are raw screen points, and startX
     * and startY are the translation when the touch began.
     */
    private final class Drag implements View.OnTouchListener {
        private float downX;
        private float downY;
        private float startX;
        private float startY;
        private boolean dragging;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // These are computed for every event relative to the last down point, but only MOVE
            // uses them.
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = view.getTranslationX();
                    startY = view.getTranslationY();
                    dragging = false;
                    // Returning false lets the view's own touch handling see the down, so pressed
                    // state and clicks still work.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // A move below touch slop is passed on, so small jitter still counts as a tap.
                    // With a slop of 8 px, a move of (3, 4) is 5 px and does not start a drag.
                    if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                        return false;
                    }
                    dragging = true;
                    // From here on the press is cleared and events are consumed, so the view's own
                    // handler never turns the release into a click.
                    view.setPressed(false);
                    view.setTranslationX(startX + dx);
                    view.setTranslationY(startY + dy);
                    return true;
                case MotionEvent.ACTION_UP:
                    // A release without a drag goes to the view, which then performs its click.
                    if (!dragging) return false;
                    View parent = (View) view.getParent();
                    if (dockMode == DialogPosition.RESULT_HORIZONTAL) {
                        // getX already includes translation, so this compares the view's centre
                        // with the parent's. Example: parent 1080 px, view 200 px wide, left 0,
                        // translation 600. The centre is at 700, right of 540, so the translation
                        // becomes 1080 - 200 - 0 = 880 and the view sits flush right. Y is left as
                        // dragged.
                        boolean left = view.getX() + view.getWidth() / 2f < parent.getWidth() / 2f;
                        view.setTranslationX(left ? -view.getLeft() : parent.getWidth() - view.getWidth() - view.getLeft());
                    }
                    return true;
                default:
                    // Other actions, such as cancel, are consumed only while dragging. A cancel
                    // leaves the view where it is and does not dock it.
                    return dragging;
            }
        }
    }
}
