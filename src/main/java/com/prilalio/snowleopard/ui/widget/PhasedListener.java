/*
 * Callback that receives a selected position as an int index.
 */
package com.prilalio.snowleopard.ui.widget;

public interface PhasedListener {
    public void onPositionSelected(int position);
}
