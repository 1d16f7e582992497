package com.lanrenia.sdk.ui.base.fragment.page.core.support.app;

import com.lanrenia.sdk.ui.base.fragment.core.support.api.contract.ISupportFragment;

/**
 * A page that a host fragment can place in its child container (see BaseFragment.showFragments).
 */
public interface PageFragment extends ISupportFragment {
}
