/*
 * Contract the video code draws through: sizing, surface access, listeners, playback and buffer
 * notices, frame capture and disposal.
 */
package eldetia.game.browser.video;

import android.graphics.Bitmap;
import android.view.Surface;

/**
 * A surface the game engine's video player renders into, with its listeners and frame capture.
 */
public interface RenderTarget {
  void dispose();

  void onBufferChanged(int value);

  /**
   * Listeners can only be added; nothing here removes one.
   */
  void addListener(RenderTargetListener listener);

  void onPlaybackChanged(int value);

  boolean isSurfaceReady();

  Bitmap captureBitmap();

  void setWidth(int width);

  Surface getSurface();

  void setHeight(int height);
}
