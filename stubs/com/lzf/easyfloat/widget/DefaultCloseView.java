// Stand-in for the floating-window library's DefaultCloseView (com.lzf.easyfloat, not on the registries reached here):
// a plain FrameLayout, since the app only inflates it from a layout and casts to it.
package com.lzf.easyfloat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DefaultCloseView extends FrameLayout {
    public DefaultCloseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
