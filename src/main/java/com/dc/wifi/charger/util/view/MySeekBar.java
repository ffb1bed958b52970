package com.dc.wifi.charger.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The percentage seek bar of the settings screen (low-power alert and auto-charge levels).
 */
public class MySeekBar extends SeekBar {

    public MySeekBar(Context context) {
        super(context);
    }

    /**
     * Needed for inflation from XML.
     */
    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
