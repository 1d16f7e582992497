/*
 * Frame around a page's view with two hooks: one clears long-press and pressed state when the page
 * hides, the other empties the frame when the page's view is destroyed.
 */
package com.lanrenia.sdk.ui.base.fragment.container.core.support.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Frame that wraps a page's view for SupportDelegate.
 */
public class SupportContainerView extends FrameLayout {

    public SupportContainerView(Context context) {
        super(context);
    }

    /**
     * The page was hidden: drop any pressed state left on its views.
     */
    public void onFragmentHidden() {
        cancelLongPress();
        setPressed(false);
    }

    /**
     * The page's view is gone: release the wrapped views.
     */
    public void onFragmentDestroyView() {
        removeAllViews();
    }
}
