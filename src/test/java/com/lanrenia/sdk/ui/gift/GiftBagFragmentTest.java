/*
 * Exercises the gift bag reached from the personal centre's tile. setUp logs in, opens the centre
 * and taps the tile, so every test starts on the game-card list. claimFirst presses the claim
 * button on the first row, codeDialog waits for the GiftCodeDialog that a claim opens, and code
 * reads that dialog's code line. The tests compare this code with the clipboard, the my-cards tab
 * and the refusals shown as toasts.
 */
package com.lanrenia.sdk.ui.gift;

import static com.lanrenia.sdk.ui.PersonalCenterDriver.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.lanrenia.example.ExampleApplication;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.net.bean.CardBean;
import com.lanrenia.sdk.ui.PersonalCenterDriver;
import com.lanrenia.sdk.ui.PersonalCenterFragment;
import com.lanrenia.sdk.ui.SDKActivity;
import com.lanrenia.sdk.ui.adapter.GiftAdapter;
import com.lanrenia.sdk.widget.dialog.GiftCodeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The gift bag opened from the personal centre: game cards, VIP cards and the player's claimed cards. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class GiftBagFragmentTest {

    private static final String LIST = "sdk7477_list_view";
    private PersonalCenterDriver driver;
    private SDKActivity centre;

    @Before
    public void setUp() throws Exception {
        driver = PersonalCenterDriver.loggedIn();
        centre = driver.openCentre();
        assertTrue(tapTile(centre, "礼包") instanceof GiftBagFragment);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private void claimFirst() {
        // A tap made while loading is still under way, or inside the click guard, would be
        // dropped. The test would then wait for a dialog that never comes.
        SdkDriver.idle(600); // the loading dialog and the click guard settle
        row(centre, LIST, 0).findViewById(id(centre, "sdk7477_item_gift_get")).performClick();
        // The short pause lets the click's request start before the caller checks its outcome.
        SdkDriver.idle(100);
    }

    private static Dialog codeDialog() {
        // ShadowDialog gives only the latest dialog. Checking both its type and isShowing keeps an
        // earlier dialog that is already dismissed, or of another kind, from passing.
        assertTrue(SdkDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof GiftCodeDialog
                && ShadowDialog.getLatestDialog().isShowing(), 3000));
        return ShadowDialog.getLatestDialog();
    }

    private static String code(Dialog dialog) {
        // The code's TextView lives in the dialog's window, not the activity's, so the lookup
        // starts from the dialog's content view.
        return text(dialog.findViewById(android.R.id.content), "sdk7477_dialog_gift_code");
    }

    @Test
    public void claimedGameCardShowsACopyableCodeAndJoinsMyCards() {
        assertEquals("新手礼包", text(row(centre, LIST, 0), "sdk7477_item_gift_title"));
        claimFirst();
        Dialog dialog = codeDialog();
        // The label prefix is removed so that the bare code can be compared with the clipboard,
        // which holds only the code.
        String code = code(dialog).replace("礼包兑换码：", "");
        assertTrue(code, code.startsWith("GIFT"));
        // The OK button copies the code, as the next check shows.
        dialog.findViewById(id(centre, "sdk7477_dialog_gift_get_ok")).performClick();
        ClipboardManager clipboard = (ClipboardManager) centre.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        dialog.findViewById(id(centre, "sdk_7477_head_close")).performClick();

        // my cards: the claimed card, its code shown again on a tap
        SdkDriver.click(centre, "sdk7477_gift_exchange");
        assertEquals("新手礼包", text(row(centre, LIST, 0), "sdk7477_item_gift_title"));
        // Tapping the claimed card in my cards opens the code dialog again, with the same code
        // that the claim returned.
        list(centre, LIST).performItemClick(row(centre, LIST, 0), 0, 0);
        assertEquals("礼包兑换码：" + code, code(codeDialog()));
    }

    @Test
    public void vipCardIsClaimedOnlyOnce() {
        SdkDriver.click(centre, "sdk7477_gift_gift_vip");
        assertEquals("VIP特权卡", text(row(centre, LIST, 0), "sdk7477_item_gift_title"));
        claimFirst();
        Dialog dialog = codeDialog();
        // A VIP card's code follows the same label and begins with VIP.
        assertTrue(code(dialog).startsWith("礼包兑换码：VIP"));
        dialog.dismiss();

        // again in the same list: the server refuses
        claimFirst();
        assertTrue(SdkDriver.waitFor(() -> "您已领取过该特权卡".equals(ShadowToast.getTextOfLatestToast()), 3000));

        // the gift bag opened again lists the card as claimed: no claim is sent
        backTo(centre, PersonalCenterFragment.class);
        tapTile(centre, "礼包");
        SdkDriver.click(centre, "sdk7477_gift_gift_vip");
        // After the bag is reopened, the list knows the card is claimed. The toast appears with no
        // wait, and the dismissed VIP dialog is still the latest, so no new dialog opened.
        claimFirst();
        assertEquals("已领取过", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void myCardWithoutExpiryShowsNoValidity() {
        // The card is built straight from JSON with an empty card_content, and GiftAdapter makes
        // its row with no server involved.
        CardBean card = new Gson().fromJson("{\"card_name\": \"新手礼包\", \"card_content\": \"\", \"get_time\": \"1717200000\"}", CardBean.class);
        View view = new GiftAdapter(Collections.singletonList(card), centre, 291).getView(0, null, list(centre, LIST));
        assertEquals("", text(view, "sdk7477_item_gift_time"));
    }
}
