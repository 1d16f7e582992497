/*
 * Base Fragment of every SDK page. It is a PageFragment and hands out a delegate that makes a
 * bound root view clickable. show() makes this fragment the only visible one among those held by
 * its own fragment manager, all in one transaction.
 */
package com.lanrenia.sdk.ui.base.fragment.tab.core.support.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lanrenia.sdk.ui.base.fragment.core.support.api.contract.ISupportFragment;
import com.lanrenia.sdk.ui.base.fragment.page.core.support.app.PageFragment;

/**
 * Root of every SDK page: a support Fragment that can be shown as a tab among its siblings.
 */
public class TabFragment extends Fragment implements PageFragment, ISupportFragment {

    /**
     * One delegate per page, created with it; getSupportDelegate returns the same object every
     * time.
     */
    private final Delegate supportDelegate = new Delegate() {
        @Override
        public void bindView(View view) {
            // A clickable root keeps taps on this page from reaching a page below it.
            if (view != null) {
                view.setClickable(true);
            }
        }
    };

    @Override
    public Delegate getSupportDelegate() {
        return supportDelegate;
    }

    /**
     * Shows this page and hides every other page of the same fragment manager.
     */
    public void show() {
        // Needs the page attached; otherwise the manager is null and the next line throws.
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction().show(this);
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != this) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }
}
