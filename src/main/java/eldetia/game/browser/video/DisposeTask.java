/*
 * Undoes SetupTask on the same TextureRenderTarget by writing its shared fields directly, so
 * afterwards the target holds no view, bitmap or surface.
 */
package eldetia.game.browser.video;

/**
 * Runs on the UI thread: removes the target's TextureView from its layout and drops the view, the frame
 * bitmap and the surface (released first).
 */
final class DisposeTask implements Runnable {
  private final TextureRenderTarget target;

  DisposeTask(TextureRenderTarget target) {
    this.target = target;
  }

  @Override
  public void run() {
    target.layout.removeView(target.textureView);
    target.textureView = null;
    target.frameBitmap = null;
    // A target whose surface was never set skips the release.
    if (target.surface != null) {
      target.surface.release();
      target.surface = null;
    }
  }
}
