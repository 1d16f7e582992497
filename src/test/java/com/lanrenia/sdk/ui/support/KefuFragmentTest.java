/*
 * Robolectric tests for the customer-service screen opened from the personal centre, and for the
 * SDK's web windows. Each test first stores a PersonalCenterDriver in the shared driver field,
 * either already logged in or started and then registered and logged in by hand, and tearDown
 * stops it. The driver also holds the server whose base URL and VIP level the assertions use.
 * Screens are driven by id names through SdkDriver and the statically imported driver helpers.
 * Results are read back from Robolectric shadows: a WebView's last loaded URL, the next started
 * activity, the latest toast and the broadcast intents.
 */
package com.lanrenia.sdk.ui.support;

import static com.lanrenia.sdk.ui.PersonalCenterDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lanrenia.example.ExampleApplication;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.ui.PersonalCenterDriver;
import com.lanrenia.sdk.ui.SDKActivity;
import com.lanrenia.sdk.ui.WebViewFragment;
import com.lanrenia.sdk.ui.account.WebFragment;
import com.lanrenia.sdk.util2.ImageStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.List;

/** Customer service, opened from the personal centre, and the SDK's web pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KefuFragmentTest {

    /**
     * Every test must assign this as its first step, because tearDown calls stop on it without a
     * null check.
     */
    private PersonalCenterDriver driver;

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Clicks the shown link; returns the loaded URL of the web window it opens, checking its title. */
    private static String openWeb(SDKActivity centre, String link, String title) {
        SdkDriver.clickShown(centre, link);
        // Waits up to 3000 ms for the click to start an activity, which is then checked as the web
        // window.
        Activity web = SdkDriver.awaitStarted(3000);
        assertTrue(top(web) instanceof WebViewFragment);
        assertEquals(title, text(web, "sdk7477_action_bar_title"));
        // The shadow reports the URL passed to the WebView's last load call, since Robolectric
        // fetches no page.
        return shadowOf(webView(web, "sdk7477_frag_web_container")).getLastLoadedUrl();
    }

    @Test
    public void servicePageQqGroupAndQrCodeSavedToTheGallery() throws Exception {
        driver = PersonalCenterDriver.loggedIn();
        SDKActivity centre = driver.openCentre();
        // The service page must be a KefuFragment before any of its views are read.
        assertTrue(tapTile(centre, "客服") instanceof KefuFragment);
        assertEquals("7477玩家交流群", text(centre, "sdk7477_kefu_qq_group"));
        assertNull("no VIP service for a new player", SdkDriver.shown(centre, "sdk7477_vip_kefu"));
        // The customer-centre link must load the server's /page/kf; the VIP test expects
        // /page/kf_vip for its own link.
        assertEquals(driver.server.getBaseUrl() + "/page/kf", openWeb(centre, "sdk7477_kefu_kefu", "客服中心"));

        // the QQ group opens QQ with the group's key
        SdkDriver.clickShown(centre, "sdk7477_kefu_qq_group");
        // Robolectric records started activities instead of launching them, so the QQ intent from
        // the click is read back here.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        String qq = app.getNextStartedActivity().getDataString();
        // The data must start with the QQ open-API scheme and end with the group key
        // percent-encoded, where %3D is the '=' after k. Passing qq as the message shows the real
        // URL on failure.
        assertTrue(qq, qq.startsWith("mqqopensdkapi://bizAgent/qm/qr?url=") && qq.endsWith("k%3DstandinQQGroupKey0001"));

        // the QR picture comes from the server; a long press saves it to the gallery
        ImageView qr = (ImageView) SdkDriver.shown(centre, "sdk7477_kefu_qrcode");
        // Polls up to 3000 ms until the server's picture is set as a bitmap 232 pixels wide, so
        // the long press below has a loaded bitmap to save.
        assertTrue(SdkDriver.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 232, 3000));
        File dir = ImageStorage.getPhotoDir(centre);
        int before = dir.list().length; // the account picture saved at login is there too
        qr.performLongClick();
        // The 100 ms idle lets the save write its file, show its toast and send its broadcast
        // before they are checked.
        SdkDriver.idle(100);
        assertEquals("二维码图片保存成功", ShadowToast.getTextOfLatestToast());
        // Exactly one file is added; a second save in the same press would make this before + 2.
        assertEquals(before + 1, dir.list().length);
        List<Intent> broadcasts = app.getBroadcastIntents();
        // Only the newest broadcast is checked, and it must be the media-scanner request for the
        // saved file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void vipPlayerReachesTheVipServicePage() throws Exception {
        driver = PersonalCenterDriver.started();
        driver.register();
        // The level is raised between register and logIn, so the session the centre opens with
        // already carries it.
        driver.server.setVipLevel(driver.username, 1);
        driver.logIn();
        SDKActivity centre = driver.openCentre();
        tapTile(centre, "客服");
        assertEquals(driver.server.getBaseUrl() + "/page/kf_vip", openWeb(centre, "sdk7477_vip_kefu", "VIP客服"));
    }

    @Test
    public void accountWebPageLoadsTheMemberPageWithTheToken() throws Exception {
        driver = PersonalCenterDriver.loggedIn();
        // Opens SDKActivity directly with the extras that choose its theme and its fragment by
        // tag, without going through the personal centre.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDKActivity.class);
        intent.putExtra("KEY_THEME", 7632642);
        intent.putExtra("KEY_FRAGMENT_TAG", "AccountWebFragment");
        // setup drives the activity through create, start and resume before it is inspected.
        Activity web = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
        SdkDriver.idle(100);
        assertTrue(top(web) instanceof WebFragment);
        WebView view = webView(web, "sdk7477_account_web_container");
        String token = SessionManager.getInstance().getToken();
        // The token is URL-encoded as UTF-8, so a token with reserved characters still matches the
        // loaded URL.
        assertEquals("https://test.api.sdk.example/sdk/member?token=" + URLEncoder.encode(token, "UTF-8"),
                shadowOf(view).getLastLoadedUrl());
        // the page's bridge gives the token to the member page, not to another site the player goes on to
        Object bridge = shadowOf(view).getJavascriptInterface("Android");
        // getMethod finds only public methods; setAccessible lets invoke work even if the bridge
        // class itself is not public.
        Method auth = bridge.getClass().getMethod("getAndroidCurrentAuth");
        auth.setAccessible(true);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // onPageStarted is called by hand to play the navigation, since Robolectric's WebView
        // loads nothing; the bridge answers according to the page last started.
        client.onPageStarted(view, "https://test.api.sdk.example/sdk/member?token=" + URLEncoder.encode(token, "UTF-8"), null);
        assertEquals(token, auth.invoke(bridge));
        client.onPageStarted(view, "https://news.example/today", null);
        // After a start on another host, the same bridge method returns null.
        assertNull(auth.invoke(bridge));
    }
}
