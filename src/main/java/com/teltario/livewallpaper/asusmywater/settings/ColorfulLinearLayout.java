package com.teltario.livewallpaper.asusmywater.settings;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The wrapper that MyWaterSettingsActivity puts around its content before API 21, with the
 * theme-coloured bar above it.
 */
public class ColorfulLinearLayout extends LinearLayout {
    public ColorfulLinearLayout(Context context) {
        super(context);
    }
}
