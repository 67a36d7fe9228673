package com.teltario.livewallpaper.asusmywater.colorpicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One cell of the color grid. The background is a state list, so the pressed and selected states
 * of this view show on it. The title is shown only when the cell was made with showText.
 */
public class ColorGrid extends FrameLayout {

    private TextView mTitle = null;

    public ColorGrid(Context context, boolean showText) {
        super(context);
        if (showText) {
            mTitle = new TextView(context);
            addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void setTitle(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public void setBg(Drawable drawable) {
        setBackground(drawable);
    }
}
