/*
 * Hosts the login screen as three tab pages: phone login, account login and registration. A
 * RadioGroup's buttons map to indices 0, 1 and 2 of the fragments array. Config switches from
 * SessionManager decide which tab buttons are visible and which page opens first. A stored
 * register-success flag turns a register default into the account page. Children are created on
 * the first onActivityCreated and looked up by class on later ones; after that, each change of the
 * checked button swaps the shown page and records it as current.
 */
package com.lanrenia.sdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.ui.base.fragment.page.core.support.app.PageFragment;
import com.lanrenia.sdk.ui.base.fragment.tab.core.support.app.TabFragment;
import com.lanrenia.sdk.ui.login.LoginAccountFragment;
import com.lanrenia.sdk.ui.login.PhoneLoginFragment;
import com.lanrenia.sdk.ui.login.RegisterFragment;
import com.lanrenia.sdk.util2.ResourceUtils;

/**
 * 登录
 */

public class LoginFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup tabGroup;
    private RadioButton registerTab, phoneTab, accountTab;
    /**
     * Index order is fixed: 0 phone login, 1 account login, 2 register, and selectTab and
     * onCheckedChanged both rely on it.
     */
    private TabFragment[] fragments = new TabFragment[3];
    /**
     * This is evaluated while the array is still empty, so currentFragment starts as null and only
     * gets a page on the first checked-button change.
     */
    private TabFragment currentFragment = fragments[0];

    @Override
    protected void initViews() {
        tabGroup = (RadioGroup) findView(ResourceUtils.getIdResId("sdk7477_login_radio_group"));
        registerTab = (RadioButton) findView(ResourceUtils.getIdResId("sdk7477_login_bt_register"));
        phoneTab = (RadioButton) findView(ResourceUtils.getIdResId("sdk7477_login_bt_phone"));
        accountTab = (RadioButton) findView(ResourceUtils.getIdResId("sdk7477_login_bt_account"));
        if (!SessionManager.getInstance().getConfig().getLogin_phone()) {
            phoneTab.setVisibility(View.GONE);
        } else {
            phoneTab.setVisibility(View.VISIBLE);
            // The phone button is checked before the listener is attached further down, so this
            // check does not trigger onCheckedChanged.
            tabGroup.check(ResourceUtils.getIdResId("sdk7477_login_bt_phone"));
        }
        if (!SessionManager.getInstance().getConfig().getReg_auto()) {
            registerTab.setVisibility(View.GONE);
        } else {
            registerTab.setVisibility(View.VISIBLE);
        }
        tabGroup.setOnCheckedChangeListener(this);
        // Clicking the register button also shows the RegisterFragment directly, in addition to
        // any checked-change handling.
        registerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findFragment(RegisterFragment.class).show();

            }
        });

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An existing PhoneLoginFragment is taken as the sign that all three children already
        // exist, for example after the fragment is recreated.
        TabFragment phoneLoginFragment = findFragment(PhoneLoginFragment.class);
        if (phoneLoginFragment == null) {
            fragments[0] = PhoneLoginFragment.newInstance();
            fragments[1] = LoginAccountFragment.newInstance();
            fragments[2] = RegisterFragment.newInstance();
            // Example: with phone login on, auto-register on and login_switch "3", selectTab(2) is
            // called, and it opens the account page instead if IS_REGISTER_SUCCESS is already
            // stored as true.
            if (SessionManager.getInstance().getConfig().getLogin_phone()) {
                if (SessionManager.getInstance().getConfig().getReg_auto()) {
                    //如果是注册开关打开
                    if (SessionManager.getInstance().getConfig().getLogin_switch().equals("1")) {
                        //如果是默认展示手机登录界面
                        selectTab(0);
                    } else if (SessionManager.getInstance().getConfig().getLogin_switch().equals("3")) {
                        //如果是默认展示注册登录界面
                        selectTab(2);
                    } else {
                        // Any login_switch value other than "1" or "3", including "2", opens the
                        // account page while both switches are on.
                        selectTab(1);
                    }
                } else {
                    //如果是注册开关关闭
                    if (SessionManager.getInstance().getConfig().getLogin_switch().equals("2")) {
                        //如果是默认展示账户登录界面
                        selectTab(1);
                    } else {
                        // With registration off, only "2" selects the account page; every other
                        // value, "3" included, falls back to the phone page.
                        selectTab(0);
                    }
                }
            } else {
                //如果是手机登录开关关闭了
                //先判断注册开关
                if (SessionManager.getInstance().getConfig().getReg_auto()) {
                    //如果注册开关打开了
                    if (SessionManager.getInstance().getConfig().getLogin_switch().equals("3")) {
                        //选择注册登录界面
                        selectTab(2);
                    } else {
                        //只能跳到账户登录界面
                        selectTab(1);
                    }
                } else {
                    //注册开关也关闭了，只能跳到账户登录界面
                    selectTab(1);
                }
            }
        } else {
            // On this path the existing children are reused and selectTab is not called, so no
            // default tab is chosen again.
            fragments[0] = phoneLoginFragment;
            fragments[1] = findFragment(LoginAccountFragment.class);
            fragments[2] = findFragment(RegisterFragment.class);
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // The page switch goes from currentFragment to the target, and the target then becomes
        // current; ids not matching these three buttons change nothing.
        if (checkedId == ResourceUtils.getIdResId("sdk7477_login_bt_phone")) {//phone login
            switchFragment(fragments[0], currentFragment);
            currentFragment = fragments[0];
        } else if (checkedId == ResourceUtils.getIdResId("sdk7477_login_bt_account")) {//account login
            switchFragment(fragments[1], currentFragment);
            currentFragment = fragments[1];
        } else if (checkedId == ResourceUtils.getIdResId("sdk7477_login_bt_register")) {//register
            switchFragment(fragments[2], currentFragment);
            currentFragment = fragments[2];
        }
    }

    public static LoginFragment newInstance() {

        Bundle args = new Bundle();

        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void selectTab(int index) {
        // After a successful registration has been recorded, a request for the register page is
        // turned into the account page.
        if (2 == index) {
            if (PrefsUtils.getBoolean(activity, "IS_REGISTER_SUCCESS", false)) {
                index = 1;
            }
        }
        // The children are copied into a new PageFragment array in the same index order for
        // showFragments, which shows the page at index inside the login container.
        PageFragment[] fragments = new PageFragment[3];
        fragments[0] = this.fragments[0];
        fragments[1] = this.fragments[1];
        fragments[2] = this.fragments[2];

        showFragments(ResourceUtils.getIdResId("sdk7477_login_container"), index, fragments);
        // The matching radio button is checked so the tab row agrees with the shown page; any
        // index other than 0 or 1 maps to the register button.
        if (index == 0) {
            phoneTab.setChecked(true);
        } else if (1 == index) {
            accountTab.setChecked(true);
        } else {
            registerTab.setChecked(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_login");
    }

}
