package com.lanrenia.sdk.ui.base.fragment.core.support.api.contract;

import android.view.View;

/**
 * Contract of a page that SupportDelegate can drive. The name is unrelated to the bind-phone
 * screen in ui.account.
 */
public interface BindPhoneFragment {

    Delegate getSupportDelegate();

    interface Delegate {
        void bindView(View view);
    }
}
