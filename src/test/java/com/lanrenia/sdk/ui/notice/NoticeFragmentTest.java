/*
 * Tests the notice list opened from the personal centre and the read marks it keeps. readFirst
 * taps the tile, clicks the first row and waits for the NoticeDialog; unreadDot tells whether a
 * row's dot is visible. The ids of read notices are stored in preferences under NOTICE_READED_IDS.
 * This lets the marks survive closing and reopening the centre, even though the server sends the
 * notices again without marks.
 */
package com.lanrenia.sdk.ui.notice;

import static com.lanrenia.sdk.ui.PersonalCenterDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.lanrenia.example.ExampleApplication;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.ui.PersonalCenterDriver;
import com.lanrenia.sdk.ui.SDKActivity;
import com.lanrenia.sdk.widget.dialog.NoticeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The player's notices, opened from the personal centre. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class NoticeFragmentTest {

    private static final String LIST = "sdk7477_list_view";
    private PersonalCenterDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = PersonalCenterDriver.loggedIn();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private static boolean unreadDot(Activity centre, int position) {
        // Only VISIBLE counts as unread, so a dot that is either gone or invisible reads as read.
        return row(centre, LIST, position).findViewById(id(centre, "sdk7477_item_notice_point")).getVisibility() == View.VISIBLE;
    }

    /** Opens the notices from the centre and taps the first; returns its detail dialog. */
    private static Dialog readFirst(SDKActivity centre) {
        assertTrue(tapTile(centre, "公告") instanceof NoticeFragment);
        list(centre, LIST).performItemClick(row(centre, LIST, 0), 0, 0);
        assertTrue(SdkDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog
                && ShadowDialog.getLatestDialog().isShowing(), 3000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void tappedNoticeShowsItsDetailAndIsMarkedRead() {
        SDKActivity centre = driver.openCentre();
        Dialog dialog = readFirst(centre);
        View content = dialog.findViewById(android.R.id.content);
        assertEquals("账号安全提醒", text(content, "title"));
        assertEquals("客服中心 发布", text(content, "source"));
        assertEquals("请绑定手机号，以便找回密码。", text(content, "content").trim());
        // Reading the first notice stores its id, m1, as the whole of the preference.
        assertEquals("m1", PrefsUtils.getString(centre, "NOTICE_READED_IDS", ""));
        content.findViewById(id(centre, "sdk_7477_head_close")).performClick();
        assertFalse(dialog.isShowing());
        // Only the tapped row loses its dot; the second row is still unread.
        assertFalse(unreadDot(centre, 0));
        assertTrue(unreadDot(centre, 1));
    }

    @Test
    public void readMarksAreKeptWhenTheNoticesReload() {
        SDKActivity centre = driver.openCentre();
        readFirst(centre).dismiss();
        // Order matters: each close acts on the top screen, so the first press closes the notices
        // and the second closes the centre.
        SdkDriver.clickShown(centre, "sdk_7477_head_close"); // the notices
        SdkDriver.clickShown(centre, "sdk_7477_head_close"); // the centre
        assertTrue(centre.isFinishing());

        // the centre opened again reloads the notices from the server, which keeps no read marks
        SDKActivity again = driver.openCentre();
        // The centre's banner showing the server's notice text proves that the reload has finished
        // before the list is opened.
        assertTrue(SdkDriver.waitFor(() -> SdkDriver.shown(again, "sdk7477_pc_notic_layout") != null
                && "充值优惠".equals(text(again, "sdk7477_pc_notic_text")), 5000));
        assertTrue(tapTile(again, "公告") instanceof NoticeFragment);
        // The mark on the first notice comes from preferences, because the reloaded data has none.
        assertFalse(unreadDot(again, 0));
        assertTrue(unreadDot(again, 1));
    }
}
