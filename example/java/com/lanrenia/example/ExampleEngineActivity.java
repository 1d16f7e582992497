/*
 * Hosts a TextureRenderTarget inside an AbsoluteLayout that is the Activity's whole content.
 * onCreate wires up a listener that prints the target's state when the target signals creation.
 * report prints the same state on demand, so a test can compare it before and after the surface
 * arrives.
 */
package com.lanrenia.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.AbsoluteLayout;

import eldetia.game.browser.video.TextureRenderTarget;

/**
 * The game engine's part for video: creates a TextureRenderTarget in its Activity with an
 * AbsoluteLayout, adds a listener, and prints what the target reports.
 */
public class ExampleEngineActivity extends Activity {

    public AbsoluteLayout layout;
    public TextureRenderTarget target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new AbsoluteLayout(this);
        setContentView(layout);
        target = new TextureRenderTarget(this, layout);
        target.addListener(() -> System.out.println("[engine] onRenderTargetCreated: surface="
                + (target.getSurface() != null) + " ready=" + target.isSurfaceReady()));
    }

    /** Prints the target's surface, readiness and a captured frame's size. */
    public String report(String when) {
        String text = when + ": surface=" + (target.getSurface() != null) + " ready=" + target.isSurfaceReady();
        // A frame is captured only once the layout holds a child view; with an empty layout the
        // line carries surface and readiness alone.
        if (layout.getChildCount() > 0) {
            Bitmap frame = target.captureBitmap();
            text += " frame=" + frame.getWidth() + "x" + frame.getHeight() + " ready=" + target.isSurfaceReady();
        }
        System.out.println("[engine] " + text);
        return text;
    }
}
