package com.lanrenia.sdk.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrenia.example.ExampleGameActivity;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.api.bean.OrderInfo;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.net.bean.StatusBean;
import com.lanrenia.sdk.standin.StandInServer;
import com.lanrenia.sdk.ui.support.ItemState;
import com.lanrenia.sdk.widget.FloatBallView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Shared steps of the user-centre tests: the stand-in server, the example game through init, a
 * player logged in, the float ball shown when the game resumes, the personal centre opened by a
 * tap on the ball, and the pages opened from it as the player taps them.
 */
public class PersonalCenterDriver {

    /**
     * Public so that tests can reach the server's records and switches and drive the game's
     * lifecycle.
     */
    public final StandInServer server;
    public final ActivityController<ExampleGameActivity> game;
    public final String username = "ucplayer01";
    public final String password = "pass123456";

    private PersonalCenterDriver(StandInServer server, ActivityController<ExampleGameActivity> game) {
        this.server = server;
        this.game = game;
    }

    public static PersonalCenterDriver loggedIn(String... switchesOff) throws Exception {
        // Init must finish before login, so logIn runs on a driver that has already started.
        PersonalCenterDriver driver = started(switchesOff);
        driver.logIn();
        return driver;
    }

    /** Starts the server (the switches named turned off) and the game, and closes the init bulletins. */
    public static PersonalCenterDriver started(String... switchesOff) throws Exception {
        StandInServer server = SdkDriver.startServer();
        // Switches are turned off before the game starts, so init already reads them as off.
        for (String name : switchesOff) {
            server.setSwitch(name, "off");
        }
        // The session is a shared singleton; clearing it keeps a previous test's login from
        // carrying over.
        SessionManager.getInstance().setLoggedIn(false);
        ExampleGameActivity.events.clear();
        SdkDriver.grantPermissions();
        PersonalCenterDriver driver = new PersonalCenterDriver(server, Robolectric.buildActivity(ExampleGameActivity.class).setup());
        // Screens are closed until init reports success; if they run out first, the assertion
        // below fails.
        SdkDriver.closeScreens(() -> ExampleGameActivity.events.contains("init: success"), null);
        assertTrue("init", ExampleGameActivity.events.contains("init: success"));
        return driver;
    }

    /** The player's account made beforehand, with an adult identity, as the register screen sends it. */
    @SuppressWarnings("unchecked")
    public void register() {
        Answer answer = new Answer();
        // A real name and identity number are sent, so the account needs no real-name step later.
        ServerApi.getInstance().registerAccount(game.get(), username, password, "张三", "110101199001010011", answer);
        answer.await();
    }

    /** Logs the player in through the SDK's screens and waits for the player's switches and app info. */
    public void logIn() {
        // The status and app info are cleared so the wait below sees only what this login fetches.
        SessionManager.getInstance().setStatusInfo(null);
        SessionManager.getInstance().setAppInfo(null);
        // A snapshot of the config with no status set; a different object afterwards means the
        // player's switches arrived.
        final StatusBean blank = SessionManager.getInstance().getConfig();
        assertNotNull("login", SdkDriver.login(game.get(), server, username, password));
        assertTrue(SdkDriver.waitFor(() -> SessionManager.getInstance().getConfig() != blank
                && SessionManager.getInstance().getAppInfo().getKf_url() != null, 5000));
    }

    /** The game comes back to the front (its SDK screens closed): paused and resumed; returns the ball then shown. */
    public FloatBallView resumeGame() {
        // Pausing and resuming is what makes the game show the ball again.
        game.pause().resume();
        final FloatBallView[] ball = new FloatBallView[1];
        // Polls for up to 3 s and returns null when no ball appeared, so callers assert on the
        // result.
        SdkDriver.waitFor(() -> (ball[0] = floatBall()) != null, 3000);
        return ball[0];
    }

    /** The float ball in the game's window manager, or null. */
    public FloatBallView floatBall() {
        // Robolectric's window manager shadow lists the views added to it; the first FloatBallView
        // found is returned.
        ShadowWindowManagerImpl windows = Shadow.extract(game.get().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof FloatBallView) {
                return (FloatBallView) view;
            }
        }
        return null;
    }

    /** Resumes the game, taps the float ball and opens the personal centre it starts. */
    public SDKActivity openCentre() {
        FloatBallView ball = resumeGame();
        assertNotNull("float ball", ball);
        SdkDriver.idle(600); // the SDK ignores a click within 500 ms of the last one
        // The ball's first child is the face that takes the click.
        ball.getChildAt(0).performClick();
        Activity centre = SdkDriver.awaitStarted(3000);
        // The message names whatever started, which helps when some other screen opened.
        assertTrue(String.valueOf(centre), centre instanceof SDKActivity);
        // The result is not asserted, so a centre whose page never appears is still returned.
        SdkDriver.waitFor(() -> top(centre) instanceof PersonalCenterFragment, 3000);
        return (SDKActivity) centre;
    }

    /**
     * Opens the tab (its button, its page) of a list of 25 records and scrolls it page by page: each new page comes
     * into view. Then the tab's views are built again, as when it is detached and attached, and paging starts again
     * from the first page.
     */
    public static void pageThroughTabBuiltAgain(SDKActivity centre, String button, Class<?> tab) {
        final String listId = "sdk7477_list_view";
        SdkDriver.click(centre, button);
        // Pages hold 10 rows: the first page gives 10, one scroll gives 20, and the second scroll
        // brings all 25 within reach, the last at position 24.
        assertTrue(SdkDriver.waitFor(() -> rows(centre, listId) == 10, 3000));
        scrollToEnd(list(centre, listId));
        assertTrue(SdkDriver.waitFor(() -> rows(centre, listId) == 20, 3000));
        scrollToEnd(list(centre, listId));
        assertTrue(SdkDriver.waitFor(() -> list(centre, listId).getLastVisiblePosition() >= 24, 3000));
        // The tab pages are child fragments of the top page, found by the tab class's name as
        // their tag.
        FragmentManager tabs = top(centre).getChildFragmentManager();
        Fragment page = tabs.findFragmentByTag(tab.getName());
        // Detaching and then attaching, each committed at once, rebuilds the tab's views, after
        // which paging must start again at 10 rows.
        tabs.beginTransaction().detach(page).commitNow();
        tabs.beginTransaction().attach(page).commitNow();
        assertTrue(SdkDriver.waitFor(() -> rows(centre, listId) == 10, 3000));
        scrollToEnd(list(centre, listId));
        assertTrue(SdkDriver.waitFor(() -> rows(centre, listId) == 20, 3000));
    }

    /** The page on top of the activity's page container. */
    public static Fragment top(Activity activity) {
        // The container's id is looked up by name at run time.
        return ((SDKActivity) activity).getSupportFragmentManager().findFragmentById(id(activity, "sdk7477_fragment_container"));
    }

    /** Taps the centre's tile with the label; returns the page it pushes. */
    public static Fragment tapTile(SDKActivity centre, String label) {
        final Fragment before = top(centre);
        GridView grid = (GridView) SdkDriver.shown(centre, "sdk7477_personal_center_grid");
        // Every item whose label matches is clicked, and the child at index i is taken as the view
        // for position i.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(((ItemState) grid.getAdapter().getItem(i)).label)) {
                grid.performItemClick(grid.getChildAt(i), i, 0);
            }
        }
        // Waits up to 3 s for a new top page; if none arrives, the old top is returned.
        SdkDriver.waitFor(() -> top(centre) != before, 3000);
        return top(centre);
    }

    /** Clicks a view of the centre's window; returns the page it pushes. */
    public static Fragment tap(SDKActivity centre, String idName) {
        final Fragment before = top(centre);
        SdkDriver.click(centre, idName);
        SdkDriver.waitFor(() -> top(centre) != before, 3000);
        return top(centre);
    }

    /** Whether the centre's tile shows the mark (its red dot or its "NEW"). */
    public static boolean tileMark(Activity centre, int tile, String mark) {
        View item = ((GridView) SdkDriver.shown(centre, "sdk7477_personal_center_grid")).getChildAt(tile);
        // False when the tile's view does not exist yet; the mark must be VISIBLE, not just
        // present.
        return item != null && item.findViewById(id(centre, mark)).getVisibility() == View.VISIBLE;
    }

    /** Presses back until the page of that type is on top. */
    public static void backTo(SDKActivity centre, Class<?> page) {
        // Keeps pressing back, with no limit, until the page is on top; each press gets 100 ms to
        // settle.
        while (!page.isInstance(top(centre))) {
            centre.onBackPressed();
            SdkDriver.idle(100);
        }
    }

    /** Waits for an answer of the SDK's server calls (any result type); an error fails the test. */
    @SuppressWarnings("rawtypes")
    private static class Answer implements ResponseListener {
        /**
         * volatile because the callbacks may run on a thread other than the one polling in await.
         */
        volatile boolean done;
        volatile String error;

        @Override
        public void onSuccess(Object result) {
            done = true;
        }

        @Override
        public void onError(String message) {
            // A null message becomes "null", so any error still fails the assertNull in await.
            error = String.valueOf(message);
            done = true;
        }

        void await() {
            // Waits up to 5 s for either callback, then fails if it was an error.
            assertTrue(SdkDriver.waitFor(() -> done, 5000));
            assertNull(error);
        }
    }

    /** Orders as the pay screens do (pay_way_num "1": a coin recharge, "0": a game order), paid on the server when asked. */
    @SuppressWarnings("unchecked")
    public void order(double money, String payWayNum, boolean paid) {
        Answer answer = new Answer();
        // Always the alipay way, game id 10001 and the money as a float; the CP order id taken
        // from nanoTime differs on each call.
        ServerApi.getInstance().beginPay(game.get(), SessionManager.getInstance().getToken(), "10001", "1", (float) money,
                "alipay", payWayNum, "cp" + System.nanoTime(), money + "手游币", "", null, null, "coin", answer);
        answer.await();
        if (paid) {
            // Marks the order the server made last as paid; the assertion fails if the server
            // refuses.
            assertTrue(server.markPaid(server.lastOrderId()));
        }
    }

    /** Pays game orders of that money with coins (the payment password set first), as the coin pay screen does. */
    @SuppressWarnings("unchecked")
    public void payWithCoins(double money, int orders) {
        Answer password = new Answer();
        // The payment password must exist before any coin payment uses it.
        ServerApi.getInstance().setSecPassword(game.get(), "123456", password);
        password.await();
        for (int i = 0; i < orders; i++) {
            OrderInfo order = new OrderInfo();
            order.setAmount(money);
            order.setProductName("元宝");
            order.setcPOrderID("cp" + System.nanoTime());
            GameRoleInfo role = new GameRoleInfo();
            role.setServerID("1");
            Answer paid = new Answer();
            // Every order uses the password just set and waits for its own answer before the next
            // one starts.
            ServerApi.getInstance().payPlatformGame(game.get(), order, role, null, "123456", paid);
            paid.await();
        }
    }

    /** The shown list with the resource name. */
    public static ListView list(Activity activity, String idName) {
        return (ListView) SdkDriver.shown(activity, idName);
    }

    /** The rows the shown list knows of, its footers left out. */
    public static int rows(Activity activity, String listId) {
        ListView list = list(activity, listId);
        // getCount includes footer views, such as a loading row, so they are subtracted.
        return list.getCount() - list.getFooterViewsCount();
    }

    /** The row of the shown list, once loaded and laid out. */
    public static View row(Activity activity, String listId, int position) {
        final View[] row = new View[1];
        // getChildAt counts from the first visible row, so position is a child index on screen.
        SdkDriver.waitFor(() -> (row[0] = list(activity, listId).getChildAt(position)) != null, 3000);
        return row[0];
    }

    /** The player scrolls the list to its end and lets go: the list reports the scroll idle, as after a fling. */
    public static void scrollToEnd(ListView list) {
        // Selecting the last item moves it into view, and after 100 ms idle the list's own scroll
        // listener is told the scroll stopped. The cast requires the list itself to implement
        // OnScrollListener.
        list.setSelection(list.getCount() - 1);
        SdkDriver.idle(100);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The web view the page put in the container, in the shown window. */
    public static WebView webView(Activity activity, String containerId) {
        // The page's WebView is the container's first child.
        return (WebView) ((android.view.ViewGroup) SdkDriver.shown(activity, containerId)).getChildAt(0);
    }

    public static int id(Context context, String name) {
        // getIdentifier returns 0 when the name is not an id of this package.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** The text of the shown view with the resource name. */
    public static String text(Activity activity, String idName) {
        return String.valueOf(((TextView) SdkDriver.shown(activity, idName)).getText());
    }

    /** The text of the view with the resource name inside the view (a row, a dialog's content). */
    public static String text(View view, String idName) {
        return String.valueOf(((TextView) view.findViewById(id(view.getContext(), idName))).getText());
    }

    public void stop() {
        // Only the server is stopped; the game's activity is left as it is.
        server.stop();
    }
}
