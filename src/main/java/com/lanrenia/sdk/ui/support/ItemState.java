package com.lanrenia.sdk.ui.support;

public class ItemState {

    public ItemState() {
        enabled = false;
        selected = false;
    }

    public int code;
    public String label;

    public boolean enabled;

    public boolean selected;
}
