/*
 * Opens each screen that SDKActivity knows by its fragment tag and checks the screen. Each row of
 * the table holds a tag, the fragment class expected for that tag, an optional arguments bundle,
 * and the id names of views that screen must contain. For every row, an Intent carrying the tag
 * and arguments starts SDKActivity. The fragment in the container must have the expected class,
 * and every listed view must be found inside that fragment's view. Tags and class names differ in
 * several rows (for example "InitFragment" opens LaunchFragment), so the table is the only record
 * of which tag maps to which class.
 */
package com.lanrenia.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.Gson;
import com.lanrenia.example.ExampleApplication;
import com.lanrenia.example.ExampleGameActivity;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.api.bean.OrderInfo;
import com.lanrenia.sdk.net.bean.BulletinBean;
import com.lanrenia.sdk.standin.StandInServer;
import com.lanrenia.sdk.ui.account.RealNameFragment;
import com.lanrenia.sdk.ui.account.SetPasswordFragment;
import com.lanrenia.sdk.ui.account.WebFragment;
import com.lanrenia.sdk.ui.gift.GiftBagFragment;
import com.lanrenia.sdk.ui.notice.NoticeFragment;
import com.lanrenia.sdk.ui.pay.H5PayFragment;
import com.lanrenia.sdk.ui.pay.PayFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each tag SDKActivity knows opens its screen in the container with the screen's views in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ScreensTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Started before the game activity is set up, so the server is already running when init
        // runs.
        server = SdkDriver.startServer();
        // The game has called SDK7477.init, which stores the app's params the screens read.
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void everyTagOpensItsScreenWithItsViews() {
        // The role and order go into the PayFragment bundle under the "ARG_GAMEROLEINFO" and
        // "ARG_ORDERINFO" keys.
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("s1");
        role.setServerName("Server 1");
        role.setGameRoleID("r1");
        role.setGameRoleName("Hero");
        OrderInfo order = new OrderInfo();
        order.setcPOrderID("cp1");
        order.setProductName("60 gems");
        order.setAmount(6);
        Bundle pay = new Bundle();
        pay.putSerializable("ARG_GAMEROLEINFO", role);
        pay.putSerializable("ARG_ORDERINFO", order);
        Bundle web = new Bundle();
        // "about:blank" keeps both web screens from loading a remote page.
        web.putString("KEY_FRAGMENT_WEB_URL", "about:blank");
        web.putString("KEY_FRAGMENT_WEB_TITLE", "Web");
        Bundle bulletin = new Bundle();
        // The bulletin is built from JSON through Gson, so the JSON keys must match the fields of
        // BulletinBean.
        bulletin.putSerializable("DATAS", new Gson().fromJson(
                "{\"msg_id\":\"1\",\"title\":\"News\",\"content\":\"<p>Hi</p>\",\"tid_img\":\"\"}", BulletinBean.class));
        Bundle h5 = new Bundle();
        h5.putString("KEY_PAY_URL", "about:blank");
        h5.putString("PAY_H5_AMOUNT", "6");
        h5.putString("PAY_H5_ORDERID", "o1");
        Bundle aas = new Bundle();
        // The AASFragment row expects a view named "tip", which matches the type passed here.
        aas.putString("ASS_TYPE", "tip");

        // Indexes 0 to 2 of each row are the tag, the class and the bundle, or null. Every entry
        // from index 3 onward is a view id name. The "InitFragment" row has no view ids, so only
        // its class is checked.
        Object[][] screens = {
                {"LoginFragment", LoginFragment.class, null, "sdk7477_login_radio_group", "sdk7477_login_bt_phone",
                        "sdk7477_login_bt_account", "sdk7477_login_bt_register", "sdk7477_login_container"},
                {"PersonalCenterFragment", PersonalCenterFragment.class, null, "sdk7477_personal_center_account_num",
                        "vip_level", "sdk7477_personal_center_grid", "sdk7477_pc_notic_layout", "sdk_7477_head_close"},
                {"PayFragment", PayFragment.class, pay, "sdk_7477_head_title", "sdk7477_frag_pay_money",
                        "sdk7477_frag_pay_alipay", "sdk7477_frag_pay_wechat", "sdk7477_frag_pay_currency", "sdk7477_pay_layout"},
                {"WebFragment", WebViewFragment.class, web, "sdk7477_action_bar_title", "sdk7477_action_bar_back",
                        "sdk7477_frag_web_container"},
                {"GiftBagFragment", GiftBagFragment.class, null, "sdk_7477_head_title", "sdk7477_gift_group",
                        "sdk7477_gift_gift", "sdk7477_gift_gift_vip", "sdk7477_gift_container"},
                {"NoticeFragment", NoticeFragment.class, null, "sdk_7477_head_title", "sdk7477_list_view", "sdk7477_tv_empty"},
                {"RealNameFragment", RealNameFragment.class, null, "sdk_7477_head_title", "sdk7477_real_name",
                        "sdk7477_real_id_card", "sdk7477_real_name_bind"},
                {"AutoLoginFragment", AutoLoginFragment.class, null, "sdk7477_auto_login_change_account"},
                {"InitFragment", LaunchFragment.class, null},
                {"BulletinFragment", BulletinFragment.class, bulletin, "sdk_7477_head_close", "sdk7477_bulletin_text",
                        "sdk7477_bulletin_img", "sdk7477_bulletin_cb_layout"},
                {"ChangePByPFragment", SetPasswordFragment.class, null, "sdk7477_frag_set_pwd_account",
                        "sdk7477_frag_set_pwd_pwd", "sdk7477_frag_set_pwd_pwd_again", "sdk7477_frag_set_pwd_commit"},
                {"WechatH5PayFragment", H5PayFragment.class, h5, "sdk7477_wxweb", "result", "result_confirm"},
                {"TeenagerFragmet", TeenagerFragment.class, null, "sdk7477_teenager_show", "sdk7477_teenager_enter",
                        "sdk7477_teenager_realname"},
                {"AASFragment", AASFragment.class, aas, "tip", "result_confirm", "result_cancel", "result_real_name"},
                {"AccountWebFragment", WebFragment.class, null, "sdk7477_account_web_container"},
        };
        for (Object[] screen : screens) {
            String tag = (String) screen[0];
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDKActivity.class);
            // Every screen gets the same theme extra.
            intent.putExtra("KEY_THEME", 7632641);
            intent.putExtra("KEY_FRAGMENT_TAG", tag);
            // Null means the screen takes no arguments. Otherwise the bundle's entries are merged
            // into the intent's extras.
            if (screen[2] != null) {
                intent.putExtras((Bundle) screen[2]);
            }
            // setup() takes the activity through create, start and resume, so the fragment has
            // been committed before it is looked up.
            SDKActivity activity = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
            int container = id(activity, "sdk7477_fragment_container");
            // Looking the fragment up by container id checks what was actually placed in the
            // container, not what a tag lookup would find.
            Fragment page = activity.getSupportFragmentManager().findFragmentById(container);
            assertNotNull(tag, page);
            assertEquals(tag, screen[1], page.getClass());
            for (int i = 3; i < screen.length; i++) {
                // Searches only the fragment's own view, so a view from elsewhere in the activity
                // does not satisfy the check.
                View view = page.getView().findViewById(id(activity, (String) screen[i]));
                assertNotNull(tag + " " + screen[i], view);
            }
            assertTrue(tag, page.isAdded());
        }
    }

    /**
     * Resolves an id name at runtime. A result of 0 means no resource has that name. Asserting on
     * it makes a misspelled name fail with the name as the message, instead of silently looking up
     * id 0.
     */
    private static int id(SDKActivity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        assertTrue(name, id != 0);
        return id;
    }
}
