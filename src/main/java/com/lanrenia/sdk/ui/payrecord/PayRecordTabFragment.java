/*
 * Hosts the pay-record screen: a header titled 充值记录 (top-up records) with a close button, and a
 * radio group that switches between a successful-payments tab and a failed-payments tab.
 * onActivityCreated fills tabs, either creating both child fragments in the container or reusing
 * attached ones. The radio listener then swaps them with switchFragment, tracking the visible one
 * in currentTab.
 */
package com.lanrenia.sdk.ui.payrecord;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.ui.base.fragment.tab.core.support.app.TabFragment;
import com.lanrenia.sdk.util2.ResourceUtils;

public class PayRecordTabFragment extends BaseFragment{

    private RadioGroup tabGroup;
    private TabFragment[] tabs=new TabFragment[2];
    /**
     * tabs[1] is still null when this initializer runs, so currentTab starts null until the first
     * tab change.
     */
    private TabFragment currentTab=tabs[1];

    public static PayRecordTabFragment newInstance() {
        Bundle args = new Bundle();
        PayRecordTabFragment fragment = new PayRecordTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_pay_detail_record");
    }

    @Override
    protected void initViews() {
        titleView = (TextView) this.findView(ResourceUtils.getIdResId("sdk_7477_head_title"));
        titleView.setText("充值记录");
        closeView = (ImageView) this.findView(ResourceUtils.getIdResId("sdk_7477_head_close"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.close();
            }
        });

        this.tabGroup = (RadioGroup) this.findView(ResourceUtils.getIdResId("group"));
        this.tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the "success" radio id selects tabs[0]; any other checked id falls through
                // to the failed tab.
                if (checkedId == ResourceUtils.getIdResId("success")) {
                    // switchFragment gets the new tab first and the one shown before second, so
                    // currentTab is updated only after the call.
                    PayRecordTabFragment.this.switchFragment(tabs[0], PayRecordTabFragment.this.currentTab);
                    PayRecordTabFragment.this.currentTab = tabs[0];
                } else {
                    PayRecordTabFragment.this.switchFragment(tabs[1], PayRecordTabFragment.this.currentTab);
                    PayRecordTabFragment.this.currentTab = tabs[1];
                }

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Finding the success tab is enough to know both exist, since this code adds them together
        // below.
        TabFragment tab = this.findFragment(PaySuccessFragment.class);

        // tabs are created only once; after a restore the existing ones are reused
        if (tab == null) {
            tabs[0] = PaySuccessFragment.newInstance();
            tabs[1] = PayFailedFragment.newInstance();
            this.showFragments(ResourceUtils.getIdResId("container"), 0, tabs[0],tabs[1]);
        } else {
            tabs[0] = tab;
            tabs[1] = this.findFragment(PayFailedFragment.class);
        }
    }
}
