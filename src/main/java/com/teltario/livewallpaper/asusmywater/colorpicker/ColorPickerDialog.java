package com.teltario.livewallpaper.asusmywater.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.teltario.livewallpaper.asusmywater.R;

/**
 * Lets the user pick a color from the palette grid or from the color bar. The bar position is
 * kept as fractions of the bar's width and height, so it survives another dialog size. Nothing
 * is stored until the positive button hands color and position to the callback.
 */
public class ColorPickerDialog extends DialogFragment implements
        ColorGridLayout.ColorPickerActivityCallback {

    public interface ColorPickerDialogCallback {
        void onColorSelected(int color, float x, float y);

        int getSelectedColor();

        float getSelectedX();

        float getSelectedY();
    }

    private static final String KEY_TITLE = "title";
    private ColorPickerDialogCallback mCallback;
    private int mColor;
    private float mX;
    private float mY;
    private ColorGridLayout mColorGrid;
    private ImageView mPalette;
    private ImageView mChooseIcon;

    /**
     * Used when the dialog is restored: the title comes from the arguments and the callback is the
     * target fragment.
     */
    public ColorPickerDialog() {
    }

    public ColorPickerDialog(ColorPickerDialogCallback callback, String title) {
        mCallback = callback;
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        setArguments(args);
        if (callback instanceof Fragment)
            setTargetFragment((Fragment) callback, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mCallback == null)
            mCallback = (ColorPickerDialogCallback) getTargetFragment();
        mColor = mCallback.getSelectedColor();
        mX = mCallback.getSelectedX();
        mY = mCallback.getSelectedY();

        View view = getActivity().getLayoutInflater().inflate(R.layout.color_picker_dialog, null);
        mPalette = (ImageView) view.findViewById(R.id.color_palette);
        mChooseIcon = (ImageView) view.findViewById(R.id.color_choose_icon);
        mColorGrid = (ColorGridLayout) view.findViewById(R.id.color_grid_layout);
        // Both must happen before the first layout, when the grid builds its cells: the last
        // cell then shows the bar's color under the marker.
        mColorGrid.setCallback(this);
        mColorGrid.updatePaletteColor(getUserDefinedColor());

        mPalette.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                mX = Math.max(0f, Math.min(1f, event.getX() / v.getWidth()));
                mY = Math.max(0f, Math.min(1f, event.getY() / v.getHeight()));
                moveChooseIcon();
                // The user-defined cell is selected first, so updateUserDefinedColor hands its
                // new color back through onColorSelected.
                mColorGrid.setFocusToUserDefinedButton();
                mColorGrid.updateUserDefinedColor(getUserDefinedColor());
                return true;
            }
        });
        // The marker can be placed only once the bar has its size.
        mPalette.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                mPalette.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                moveChooseIcon();
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(KEY_TITLE))
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        mCallback.onColorSelected(mColor, mX, mY);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Centers the marker on the bar position.
     */
    private void moveChooseIcon() {
        mChooseIcon.setX(mPalette.getLeft() + mX * mPalette.getWidth() - mChooseIcon.getWidth() / 2f);
        mChooseIcon.setY(mPalette.getTop() + mY * mPalette.getHeight() - mChooseIcon.getHeight() / 2f);
    }

    public void onColorSelected(int color) {
        mColor = color;
    }

    public int getSelectedColor() {
        return mColor;
    }

    /**
     * The bar's pixel under the marker. The layout stretches the bar image to the view (fitXY),
     * so the fractions map straight onto the bitmap.
     */
    public int getUserDefinedColor() {
        Bitmap bar = ((BitmapDrawable) mPalette.getDrawable()).getBitmap();
        int x = Math.min((int) (mX * bar.getWidth()), bar.getWidth() - 1);
        int y = Math.min((int) (mY * bar.getHeight()), bar.getHeight() - 1);
        return bar.getPixel(x, y);
    }
}
