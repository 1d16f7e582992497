/*
 * Builder of display options: the setters store mode and enabled and return the same object for
 * chaining, and apply() stores it as the static current instance.
 */
package com.lanrenia.sdk.ui.base.view.display.option.core.builder;

/**
 * Display options of the page stack, built and installed in one chain:
 * {@code DisplayOptions.create().setMode(2).setEnabled(false).apply()}.
 */
public class DisplayOptions {

    private static DisplayOptions current;

    private int mode;
    private boolean enabled;

    public static DisplayOptions create() {
        return new DisplayOptions();
    }

    public DisplayOptions setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public DisplayOptions setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public void apply() {
        // The last apply wins; an earlier instance is replaced, not merged.
        current = this;
    }
}
