/*
 * Builds the TextureView half of a TextureRenderTarget, writing into the fields that DisposeTask
 * later clears.
 */
package eldetia.game.browser.video;

import android.view.TextureView;
import android.widget.AbsoluteLayout;

/**
 * Runs on the UI thread: creates the target's TextureView, sets the listener for its surface and adds
 * it to the target's layout at the target's size.
 */
final class SetupTask implements Runnable {
  private final TextureRenderTarget target;
  private final TextureView.SurfaceTextureListener listener;

  SetupTask(TextureRenderTarget target, TextureView.SurfaceTextureListener listener) {
    this.target = target;
    this.listener = listener;
  }

  @Override
  public void run() {
    target.textureView = new TextureView(target.context);
    // Set before addView, because the surface texture becomes available once the view is attached,
    // and a listener set later could miss that event.
    target.textureView.setSurfaceTextureListener(listener);
    target.layout.addView(target.textureView, new AbsoluteLayout.LayoutParams(target.width, target.height, 0, 0));
  }
}
