/*
 * Supplies an item count and a state-aware drawable for each position.
 */
package com.prilalio.snowleopard.ui.widget;

import android.graphics.drawable.StateListDrawable;

public interface PhasedAdapter {
    public StateListDrawable getItem(int position);
    public int getCount();
}
