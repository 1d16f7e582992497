/*
 * Hosts every SDK screen in one activity, choosing which fragment to place in the fragment
 * container from the inherited fragmentTag. Each branch reads only the extras its fragment needs
 * and passes them to that fragment's newInstance, with null or default values for anything
 * missing. Some tags name a different class than they create: "WebFragment" creates
 * WebViewFragment, "InitFragment" creates LaunchFragment, "ChangePByPFragment" creates
 * SetPasswordFragment and "AccountWebFragment" creates WebFragment. A tag that matches no branch
 * leaves the container empty.
 */
package com.lanrenia.sdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.api.bean.OrderInfo;
import com.lanrenia.sdk.net.bean.BulletinBean;
import com.lanrenia.sdk.ui.base.BaseActivity;
import com.lanrenia.sdk.ui.base.view.display.option.core.builder.DisplayOptions;
import com.lanrenia.sdk.ui.account.RealNameFragment;
import com.lanrenia.sdk.ui.account.SetPasswordFragment;
import com.lanrenia.sdk.ui.account.WebFragment;
import com.lanrenia.sdk.ui.gift.GiftBagFragment;
import com.lanrenia.sdk.ui.notice.NoticeFragment;
import com.lanrenia.sdk.ui.pay.H5PayFragment;
import com.lanrenia.sdk.ui.pay.PayFragment;
import com.lanrenia.sdk.util2.ResourceUtils;

public class SDKActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("SDKActivity", "onCreate: ");
        // The content view must be set before any replaceFragment call, because the container id
        // is looked up in this layout.
        setContentView(ResourceUtils.getLayoutResId("sdk7477_activity_sdk7477"));

        // Display options are applied with mode 2 and disabled before any fragment is added.
        DisplayOptions.create().setMode(2).setEnabled(false).apply();

        // TextUtils.equals accepts null, so a null fragmentTag matches no branch and no fragment
        // is placed.
        if (TextUtils.equals("LoginFragment", fragmentTag)) {
            replaceFragment(ResourceUtils.getIdResId("sdk7477_fragment_container"), LoginFragment.newInstance());
        } else if (TextUtils.equals("PersonalCenterFragment", fragmentTag)) {
            replaceFragment(ResourceUtils.getIdResId("sdk7477_fragment_container"), PersonalCenterFragment.newInstance());
        } else if (TextUtils.equals("PayFragment", fragmentTag)) {
            // With no extras the pay screen gets null role and order info; the 0 and "" arguments
            // are fixed for this path.
            Bundle data = getIntent().getExtras();
            GameRoleInfo gameInfo = null;
            OrderInfo orderInfo = null;
            if (data != null) {
                gameInfo = (GameRoleInfo) data.getSerializable("ARG_GAMEROLEINFO");
                orderInfo = (OrderInfo) data.getSerializable("ARG_ORDERINFO");
            }
            replaceFragment(ResourceUtils.getIdResId("sdk7477_fragment_container"), PayFragment.newInstance(gameInfo, orderInfo, 0, ""));
        } else if (TextUtils.equals("WebFragment", fragmentTag)) {
            // BulletinFragment sends only the url and title, so its pages reach WebViewFragment
            // with null order and role info.
            Bundle data = getIntent().getExtras();
            GameRoleInfo payGameInfo = null;
            OrderInfo payOrderInfo = null;
            // These "" defaults apply only when there are no extras at all; with extras present
            // but keys missing, getString returns null instead.
            String url = "";
            String title = "";
            if (data != null) {
                url = data.getString("KEY_FRAGMENT_WEB_URL");
                title = data.getString("KEY_FRAGMENT_WEB_TITLE");
                payOrderInfo = (OrderInfo) data.getSerializable("PAY_ORDER_INFO");
                payGameInfo = (GameRoleInfo) data.getSerializable("PAY_GAME_INFO");
            }
            replaceFragment(ResourceUtils.getIdResId("sdk7477_fragment_container"), WebViewFragment.newInstance(url, title, payOrderInfo, payGameInfo));
        } else if (TextUtils.equals("GiftBagFragment", fragmentTag)) {
            replaceFragment(ResourceUtils.getIdResId("sdk7477_fragment_container"), GiftBagFragment.newInstance());
        } else if (TextUtils.equals("NoticeFragment", fragmentTag)) {
            replaceFragment(ResourceUtils.getIdResId("sdk7477_fragment_container"), NoticeFragment.newInstance());
        } else if (TextUtils.equals("RealNameFragment", fragmentTag)) {
            // Each value is read separately and is null when absent, except isforce, which
            // defaults to false; no login result is passed on this path.
            String type = getIntent().getStringExtra("type");
            boolean isForce = getIntent().getBooleanExtra("isforce", false);
            GameRoleInfo gameInfo = (GameRoleInfo) getIntent().getSerializableExtra("GAME_INFO");
            OrderInfo orderInfo = (OrderInfo) getIntent().getSerializableExtra("ORDER_INFO");
            String account = getIntent().getStringExtra("ACCOUNT");
            String password = getIntent().getStringExtra("PASSWORD");
            replaceFragment(ResourceUtils.getIdResId("sdk7477_fragment_container"), RealNameFragment.newInstance(type, isForce, null, gameInfo, orderInfo, account, password));
        } else if (TextUtils.equals("AutoLoginFragment", fragmentTag)) {
            replaceFragment(ResourceUtils.getIdResId("sdk7477_fragment_container"), AutoLoginFragment.newInstance());

        } else if (TextUtils.equals("InitFragment", fragmentTag)) {
            replaceFragment(ResourceUtils.getIdResId("sdk7477_fragment_container"), LaunchFragment.newInstance());
        } else if (TextUtils.equals("BulletinFragment", fragmentTag)) {
            // The bulletin is read from the DATAS extra and handed on, and BulletinFragment stores
            // it under its own KEY_BULLETIN argument.
            replaceFragment(ResourceUtils.getIdResId("sdk7477_fragment_container"), BulletinFragment.newInstance((BulletinBean) getIntent().getSerializableExtra("DATAS")));
        } else if (TextUtils.equals("ChangePByPFragment", fragmentTag)) {
            replaceFragment(ResourceUtils.getIdResId("sdk7477_fragment_container"), SetPasswordFragment.newInstance());
        } else if (TextUtils.equals("WechatH5PayFragment", fragmentTag)) {
            Bundle bundle = getIntent().getExtras();
            // Without extras this branch places no fragment, leaving the container empty.
            if (bundle != null) {
                String url = bundle.getString("KEY_PAY_URL");
                String referrer = bundle.getString("PAY_REFERRER");
                String amount = bundle.getString("PAY_H5_AMOUNT");
                String outTradeNo = bundle.getString("PAY_H5_ORDERID");
                OrderInfo payOrderInfo = (OrderInfo) bundle.getSerializable("PAY_ORDER_INFO");
                GameRoleInfo payGameInfo = (GameRoleInfo) bundle.getSerializable("PAY_GAME_INFO");
                replaceFragment(ResourceUtils.getIdResId("sdk7477_fragment_container"), H5PayFragment.newInstance(url, referrer, amount, outTradeNo, payOrderInfo, payGameInfo));
            }
        } else if (TextUtils.equals("TeenagerFragmet", fragmentTag)) {
            replaceFragment(ResourceUtils.getIdResId("sdk7477_fragment_container"), TeenagerFragment.newInstance());
        } else if (TextUtils.equals("AASFragment", fragmentTag)) {
            // With no extras assType stays ""; with extras but no ASS_TYPE key it becomes null,
            // and AASFragment shows its two-button layout in both cases.
            String assType = "";
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                assType = bundle.getString("ASS_TYPE");
            }
            replaceFragment(ResourceUtils.getIdResId("sdk7477_fragment_container"), AASFragment.newInstance(assType));
        } else if (TextUtils.equals("AccountWebFragment", fragmentTag)) {
            // This tag creates WebFragment with no arguments, unlike the "WebFragment" tag, which
            // builds a WebViewFragment from url and title extras.
            replaceFragment(ResourceUtils.getIdResId("sdk7477_fragment_container"), WebFragment.newInstance());
        }
    }
}
