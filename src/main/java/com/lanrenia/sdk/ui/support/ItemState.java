/*
 * Plain holder for one menu item's icon, label and two badge flags, which start off.
 */
package com.lanrenia.sdk.ui.support;

public class ItemState {

    public ItemState() {
        showPoint = false;
        showNewTip = false;
    }

    public int iconResId;
    public String label;

    public boolean showPoint;

    public boolean showNewTip;
}
