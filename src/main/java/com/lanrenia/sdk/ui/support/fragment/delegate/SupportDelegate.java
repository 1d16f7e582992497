/*
 * Keeps one fragment under two types, Fragment and ISupportFragment, and in onCreate builds a
 * transparent, full-size SupportContainerView when a context exists. onViewCreated binds that
 * fragment's support delegate to its content view. If the view is a SupportContainerView, the
 * content is the container's first child, not the view itself. onHiddenChanged and onDestroy
 * forward to the container, and onDestroy calls it with no null check, so onCreate must run first.
 */
package com.lanrenia.sdk.ui.support.fragment.delegate;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.lanrenia.sdk.ui.base.fragment.core.support.api.contract.ISupportFragment;
import com.lanrenia.sdk.ui.base.fragment.container.core.support.widget.SupportContainerView;

public class SupportDelegate {
    private Fragment fragment;
    private ISupportFragment support;

    private SupportContainerView containerView;

    public SupportDelegate(SupportFragmentContract support) {
        // Both checks are needed because the same object is stored twice under different types.
        // Failing either one throws a RuntimeException.
        if (!(support instanceof Fragment) || !(support instanceof ISupportFragment))
            throw new RuntimeException("Must extends Fragment and implements ISupportFragment!");

        this.fragment = (Fragment) support;
        this.support = (ISupportFragment) support;
    }

    private void initContainer() {
        // With no context, no container is built and containerView stays null.
        if (fragment.getContext() == null) return;

        containerView = new SupportContainerView(fragment.getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerView.setLayoutParams(params);
        containerView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A wrapped view is unwrapped to its first child, so the support delegate is always bound
        // to the content and never to the wrapper.
        if (view instanceof SupportContainerView){
            final View child = ((SupportContainerView)view).getChildAt(0);
            support.getSupportDelegate().bindView(child);
        }else
            support.getSupportDelegate().bindView(view);
    }

    public void onHiddenChanged(boolean hidden) {
        // Only hiding is forwarded. Becoming visible again does nothing here.
        if (hidden && containerView != null){
            containerView.onFragmentHidden();
        }

    }

    public void onDestroy() {
        containerView.onFragmentDestroyView();
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        initContainer();
    }
}
