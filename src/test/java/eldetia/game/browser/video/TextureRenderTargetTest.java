/*
 * A Robolectric test that follows the TextureRenderTarget owned by ExampleEngineActivity through
 * its life. It checks the view the target puts in the layout, the surface handed to its listener,
 * frame captures, a resize and dispose. The test calls the TextureView's listener methods itself,
 * since Robolectric draws no frames. A listener added to the target records target.getSurface()
 * each time the target notifies it.
 */
package eldetia.game.browser.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.lanrenia.example.ExampleEngineActivity;
import com.lanrenia.example.SdkDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The render target as the example engine drives it: setup, surface arrival, resize, dispose.
 */
@RunWith(RobolectricTestRunner.class)
public class TextureRenderTargetTest {

    @Test
    public void surfaceArrivesIsCapturedResizedAndDisposed() {
        ExampleEngineActivity engine = Robolectric.buildActivity(ExampleEngineActivity.class).setup().get();
        TextureRenderTarget target = engine.target;
        List<Surface> created = new ArrayList<>();
        // Each notification adds the current surface, so the list size counts how many times the
        // target announced a surface.
        target.addListener(() -> created.add(target.getSurface()));

        // SetupTask put the TextureView into the layout at the display size, listening through the target.
        TextureView view = (TextureView) engine.layout.getChildAt(0);
        // The target itself is the view's SurfaceTextureListener, so the listener calls below go
        // straight to the target.
        assertSame(target, view.getSurfaceTextureListener());
        assertEquals(target.width, view.getLayoutParams().width);
        assertEquals(target.height, view.getLayoutParams().height);
        assertNull(target.getSurface());
        assertFalse(target.isSurfaceReady());

        // The surface arrives as the OS would hand it to the TextureView's listener.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), target.width, target.height);
        // One available texture gives exactly one notification, and by then getSurface is no
        // longer null.
        assertEquals(1, created.size());
        assertNotNull(created.get(0));
        assertTrue(target.isSurfaceReady());

        // A capture reuses the frame bitmap and clears the ready flag until the next frame.
        Bitmap frame = target.captureBitmap();
        assertSame(frame, target.captureBitmap());
        assertFalse(target.isSurfaceReady());
        // An update from the listener sets the ready flag again; the texture argument is passed as
        // null.
        view.getSurfaceTextureListener().onSurfaceTextureUpdated(null);
        assertTrue(target.isSurfaceReady());

        target.setWidth(640);
        target.setHeight(360);
        // After setWidth and setHeight, the next capture comes back at 640 by 360, so the reused
        // frame bitmap is not kept across a size change.
        Bitmap resized = target.captureBitmap();
        assertEquals(640, resized.getWidth());
        assertEquals(360, resized.getHeight());

        target.dispose();
        // The idle lets any work posted by dispose run before the layout and the fields are
        // checked.
        SdkDriver.idle(50);
        assertEquals(0, engine.layout.getChildCount());
        assertNull(target.getSurface());
        assertNull(target.textureView);
    }
}
