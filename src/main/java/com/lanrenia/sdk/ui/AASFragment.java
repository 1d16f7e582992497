/*
 * Shows an anti-addiction notice whose tip text and visible buttons depend on a type string given
 * at creation, and acts on the user's choice. newInstance stores the type in the arguments,
 * onCreate copies it into assType, and initViews reads assType to pick one of three layouts, so
 * initViews only sees the passed type if onCreate has already run. Confirm notifies the exit
 * listener, reports the exit to analytics, sends the user to the home screen and ends the process.
 * The real-name button opens the real-name screen, and any other click finishes the activity.
 */
package com.lanrenia.sdk.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.lanrenia.sdk.api.SDK7477Notifier;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.helper.AnalysisHelper;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.ui.account.RealNameFragment;
import com.lanrenia.sdk.util2.ResourceUtils;

/**
 * Anti Addiction System
 */

public class AASFragment extends BaseFragment implements View.OnClickListener {
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView tipView;
    /**
     * Defaults to the empty string, which selects the two-button layout in initViews; getString
     * can also leave it null, which falls to the same branch.
     */
    private String assType = "";
    private TextView realNameButton;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_aas");
    }

    @Override
    protected void initViews() {
        confirmButton = (TextView) findView(ResourceUtils.getIdResId("result_confirm"));
        cancelButton = (TextView) findView(ResourceUtils.getIdResId("result_cancel"));
        tipView = (TextView) findView(ResourceUtils.getIdResId("tip"));
        realNameButton = (TextView) findView(ResourceUtils.getIdResId("result_real_name"));
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        realNameButton.setOnClickListener(this);
        // Comparing with the constant first means a null assType never throws; TYPE_EXIT and
        // TYPE_IMPOSE hide the cancel button so exiting is the only choice, while any other value
        // keeps both buttons.
        if ("TYPE_EXIT".equals(assType)) {
            tipView.setText("\u672a\u6210\u5e74\u6bcf\u65e5\u7d2f\u8ba1\u6e38\u620f\u65f6\u957f\u5df2\u8fbe\u4e0a\u9650\uff0c\u8bf7\u4e0b\u7ebf\u4f11\u606f");
            cancelButton.setVisibility(View.GONE);
            confirmButton.setText("\u9000\u51fa\u6e38\u620f");
        } else if ("TYPE_IMPOSE".equals(assType)) {
            tipView.setText("\u6bcf\u65e522\u65f6\u81f3\u6b21\u65e58\u65f6\uff0c\u4e0d\u4f1a\u4e3a\u672a\u6210\u5e74\u63d0\u4f9b\u6e38\u620f\u670d\u52a1");
            cancelButton.setVisibility(View.GONE);
            confirmButton.setText("\u9000\u51fa\u6e38\u620f");
        } else {
            confirmButton.setText("\u9000\u51fa\u6e38\u620f");
            cancelButton.setText("\u8fd4\u56de\u6e38\u620f");
            tipView.setText("\u672a\u6210\u5e74\u6bcf\u65e5\u7d2f\u8ba1\u6e38\u620f\u65f6\u957f\u5df2\u8fbe\u4e0a\u9650\uff0c\u8bf7\u53ca\u65f6\u505a\u597d\u4e0b\u7ebf\u51c6\u5907!");
        }
    }

    /**
     * The type travels through the argument bundle under ASS_TYPE, which onCreate reads back.
     */
    public static AASFragment newInstance(String assType) {
        Bundle bundle = new Bundle();
        bundle.putString("ASS_TYPE", assType);
        AASFragment fragment = new AASFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            assType = getArguments().getString("ASS_TYPE");

        }
    }

    @Override
    public void onClick(View v) {
        // Button ids are resolved by name on each click; a view that matches neither the confirm
        // id nor the real-name id, in practice the cancel button, takes the final branch.
        if (v.getId() == ResourceUtils.getIdResId("result_confirm")) {
            // A NullPointerException from the notifier chain is caught and printed, so the
            // analytics report and the exit below still run.
            try {
                SDK7477Notifier.getInstance().getExitNotifier().onSuccess();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            AnalysisHelper.getInstance().onExitApp(activity, SessionManager.getInstance().getUserInfo().getUid(), SessionManager.getInstance().getUserInfo().getUsername());
            // ECLAIR_MR1 is API level 7, so on that level or lower only the notifier and analytics
            // steps run and the app is not left.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                // The home screen is requested first and the whole process is then ended, not just
                // this activity.
                System.exit(0);
            }
        } else if (v.getId() == ResourceUtils.getIdResId("result_real_name")) {
            // Opens the real-name screen with type "ASS", not forced, and with no login result,
            // role info, order info or credentials.
            activity.showFragment(RealNameFragment.newInstance("ASS", false, null, null, null, "", ""));
        } else {
            activity.finish();
        }
    }

    /**
     * Returns true for every back press; what that means depends on how the base class uses this
     * value.
     */
    @Override
    public boolean handleBack() {
        return true;
    }
}
