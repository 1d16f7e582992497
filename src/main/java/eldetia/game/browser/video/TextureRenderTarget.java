/*
 * Provides a video render target backed by a TextureView. It keeps a display-sized ARGB_8888
 * bitmap and wraps the SurfaceTexture in a Surface once it becomes available, telling registered
 * listeners at that point. It copies the current frame into the bitmap on request. A ready flag is
 * set when the texture becomes available or a new frame arrives, and cleared on capture, so
 * callers can poll isSurfaceReady and take each frame once. Setup and disposal are posted to the
 * UI thread, so the context must be an Activity.
 */
package eldetia.game.browser.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;

public final class TextureRenderTarget implements TextureView.SurfaceTextureListener, RenderTarget {
  TextureView textureView;
  Surface surface;
  private ArrayList listeners = new ArrayList();
  AbsoluteLayout layout = null;
  Context context;
  int width;
  int height;
  Bitmap frameBitmap;
  private boolean surfaceReady;

  public TextureRenderTarget(Context context, AbsoluteLayout layout) {
    this.context = context;
    this.layout = layout;
    this.surfaceReady = false;
    WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(metrics);
    this.width = metrics.widthPixels;
    this.height = metrics.heightPixels;
    // The bitmap starts at the full display size; setWidth and setHeight replace it whenever one
    // dimension changes.
    this.frameBitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
    ((Activity) this.context).runOnUiThread(new SetupTask(this, this));
  }

  @Override
  public final void dispose() {
    Log.i("LayaVideo", "[Debug][Video] dispose");
    ((Activity) this.context).runOnUiThread(new DisposeTask(this));
  }

  @Override
  public final void onSurfaceTextureAvailable(SurfaceTexture texture, int surfaceWidth, int surfaceHeight) {
    // getSurface returns null until this callback has run, so producers should wait for
    // onRenderTargetCreated.
    surface = new Surface(texture);
    this.surfaceReady = true;
    // The listener list is walked only here, so a listener added after the texture became
    // available never receives onRenderTargetCreated.
    for (int index = 0; index < this.listeners.size(); ++index) {
      ((RenderTargetListener) this.listeners.get(index)).onRenderTargetCreated();
    }
  }

  @Override
  public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
    // Returning false tells the TextureView that this listener keeps ownership of the
    // SurfaceTexture instead of letting the view release it.
    return false;
  }

  @Override
  public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int surfaceWidth, int surfaceHeight) {

  }

  @Override
  public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
    // Each new frame marks the target ready again, so the next captureBitmap reads fresh content.
    this.surfaceReady = true;
  }

  @Override
  public final void onBufferChanged(int value) {

  }

  @Override
  public final void addListener(RenderTargetListener listener) {
    this.listeners.add(listener);
  }

  @Override
  public final void onPlaybackChanged(int value) {

  }

  @Override
  public final boolean isSurfaceReady() {
    return this.surfaceReady;
  }

  @Override
  public final Bitmap captureBitmap() {
    // The flag is cleared before copying, so a frame that arrives during or after the copy sets it
    // again for the next poll.
    this.surfaceReady = false;
    // getBitmap(Bitmap) draws the view's current content into the existing bitmap, scaled to that
    // bitmap's size, so no bitmap is allocated per frame.
    this.textureView.getBitmap(this.frameBitmap);
    return this.frameBitmap;
  }

  @Override
  public final void setWidth(int width) {
    if (this.width != width) {
      // The new bitmap keeps the current height: a 1080x1920 target given setWidth(720) becomes
      // 720x1920.
      this.frameBitmap = Bitmap.createBitmap(width, this.height, Bitmap.Config.ARGB_8888);
      this.width = width;
    }
  }

  @Override
  public final Surface getSurface() {
    return this.surface;
  }

  @Override
  public final void setHeight(int height) {
    if (this.height != height) {
      // The new bitmap keeps the current width, so setting the width and then the height
      // reallocates twice.
      this.frameBitmap = Bitmap.createBitmap(this.width, height, Bitmap.Config.ARGB_8888);
      this.height = height;
    }
  }

}
