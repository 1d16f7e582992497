/*
 * Contract for pages that hand out a Delegate, which applies behaviour to the page's root view.
 */
package com.lanrenia.sdk.ui.base.fragment.core.support.api.contract;

import android.view.View;

/**
 * Contract of a page that SupportDelegate can drive.
 */
public interface ISupportFragment {

    Delegate getSupportDelegate();

    interface Delegate {
        void bindView(View view);
    }
}
