/*
 * A TabFragment that forwards its create, view-created, hidden-change and destroy-view callbacks
 * to a SupportDelegate built from itself. The delegate's constructor throws unless this instance
 * is also both a Fragment and an ISupportFragment.
 */
package com.lanrenia.sdk.ui.support.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lanrenia.sdk.ui.base.fragment.tab.core.support.app.TabFragment;
import com.lanrenia.sdk.ui.support.fragment.delegate.SupportDelegate;
import com.lanrenia.sdk.ui.support.fragment.delegate.SupportFragmentContract;

public class SupportFragment extends TabFragment implements SupportFragmentContract {

    /**
     * Created during field initialization, so the delegate's type check runs as soon as the
     * fragment object is constructed.
     */
    final SupportDelegate delegate = new SupportDelegate(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Teardown goes to the delegate before super runs, the reverse of the other callbacks,
        // which call super first.
        delegate.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        delegate.onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        delegate.onViewCreated(view, savedInstanceState);
    }
}
