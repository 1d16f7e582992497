/*
 * The one callback registered through RenderTarget.addListener.
 */
package eldetia.game.browser.video;

/**
 * Told when a render target's surface exists.
 */
public interface RenderTargetListener {
  void onRenderTargetCreated();
}
