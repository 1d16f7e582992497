/*
 * Page base that lets a subclass give the title bar's close button its own click action in place
 * of going back.
 */
package com.lanrenia.sdk.ui.base;

import android.view.View;

/**
 * Base of the pages whose title bar close button is given its own action.
 */
public abstract class BaseTitleFragment extends BaseFragment {

    /**
     * Replaces the close button's action (initTitleBar makes it go back).
     */
    protected void setBackListener(View.OnClickListener listener) {
        // Needs closeView set, so call it after initTitleBar.
        closeView.setOnClickListener(listener);
    }
}
