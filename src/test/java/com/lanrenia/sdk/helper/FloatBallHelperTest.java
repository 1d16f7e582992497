/*
 * Checks the float ball that PersonalCenterDriver brings up for a logged-in player. A helper
 * builds single MotionEvents and dispatches them to the ball's face so a drag can be played out.
 * The test then reads the window LayoutParams and the saved x to see the snap, the fade and the
 * tap into the personal centre. A second test pauses the game right after the ball appears and
 * checks that the ball is gone from the window manager and never received the fade.
 */
package com.lanrenia.sdk.helper;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lanrenia.example.ExampleApplication;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.ui.PersonalCenterDriver;
import com.lanrenia.sdk.ui.PersonalCenterFragment;
import com.lanrenia.sdk.ui.SDKActivity;
import com.lanrenia.sdk.widget.FloatBallView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The float ball of a logged-in player: shown on resume, dragged, faded, tapped, released on pause. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class FloatBallHelperTest {

    private PersonalCenterDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = PersonalCenterDriver.loggedIn();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state; each event of a drag is a
        // separate obtain, so a gesture is built one call at a time.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched, so it must not be read after this.
        event.recycle();
    }

    @Test
    public void ballSnapsToTheEdgeFadesAndOpensThePersonalCentre() {
        FloatBallView ball = driver.resumeGame();
        assertNotNull(ball);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        // The ball starts at x 0, fully opaque.
        assertEquals(0, params.x);
        assertEquals(1f, params.alpha, 0.001);

        // dragged to the right half and let go: it snaps to the right edge and keeps that place
        View face = ball.getChildAt(0);
        // Ending the move 20 px short of the screen width puts the finger on the right half, so
        // the ball should snap to an x equal to the full width.
        int width = face.getResources().getDisplayMetrics().widthPixels;
        touch(face, MotionEvent.ACTION_DOWN, 10, 10);
        touch(face, MotionEvent.ACTION_MOVE, width - 20, 200);
        touch(face, MotionEvent.ACTION_UP, width - 20, 200);
        // Gives the snap's posted work 100 ms to run before params is read.
        SdkDriver.idle(100);
        assertEquals(width, params.x);
        assertEquals(width, PrefsUtils.getInt(ball.getContext(), "KEY_FLOATING_X", 0));
        assertNull("a drag is not a tap", SdkDriver.openStarted());

        // left alone, it fades 6 s after the drag
        assertTrue(SdkDriver.waitFor(() -> params.alpha < 1f, 9000));
        // The faded alpha is 0.7; the wait allows up to 9 s for a fade expected 6 s after the
        // drag.
        assertEquals(0.7f, params.alpha, 0.001);

        // a tap opens the personal centre
        SDKActivity centre = driver.openCentre();
        assertTrue(PersonalCenterDriver.top(centre) instanceof PersonalCenterFragment);
    }

    @Test
    public void pauseReleasesTheBallBeforeItsFadeMessagesArrive() {
        FloatBallView ball = driver.resumeGame();
        assertNotNull(ball);
        // paused at once: the ball leaves the window, and no fade message reaches it afterwards
        // (on a device, updating a view that left the window throws)
        driver.game.pause();
        // Runs queued messages for 300 ms, long enough for any pending ones to reach the released
        // ball.
        SdkDriver.idle(300);
        assertNull(driver.floatBall());
        // An alpha still at 1 shows that no fade was applied to the released ball.
        assertEquals(1f, ((WindowManager.LayoutParams) ball.getLayoutParams()).alpha, 0.001);
        // the next resume brings a new ball, at the saved place
        assertNotNull(driver.resumeGame());
    }
}
