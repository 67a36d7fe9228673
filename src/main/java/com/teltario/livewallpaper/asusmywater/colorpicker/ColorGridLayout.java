/*
 * A GridLayout of clickable color swatches for a color picker. The constructor reads the row and
 * column counts, the text flag and the palette from resources. After the first layout pass the
 * width is known, and initGrids adds one square ColorGrid per palette entry, up to rows × columns,
 * tagging each with its color. A click moves the single selection and reports the tagged color
 * through the callback. The last cell, at index rows × columns − 1, is the user-defined slot.
 * setCallback must be called before that first layout pass, or getCurrentColor returns 0 and no
 * swatch is preselected.
 */
package com.teltario.livewallpaper.asusmywater.colorpicker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.teltario.livewallpaper.asusmywater.R;
import com.teltario.livewallpaper.asusmywater.util.MyGLUtils;

import java.util.ArrayList;

public class ColorGridLayout extends GridLayout implements View.OnClickListener{

    /**
     * onColorSelected receives the clicked color; getSelectedColor supplies the color to highlight
     * when the grid is built.
     */
    interface ColorPickerActivityCallback {
        // The number of grids is limited. Assign the color code you take over from activity.
        public void onColorSelected(int color);
        public int getSelectedColor();
        public int getUserDefinedColor();
    }
    
    private View mSelectedView = null;
    private int mMaxRow;
    private int mMaxColumn;
    private boolean mShowText;
    private Context mContext;
    private int mLayoutWidth;
    private ArrayList<Integer> mPaletteColors = new ArrayList<Integer>();
    private ColorPickerActivityCallback mCallback;
    /**
     * A snapshot taken once in initGrids; isColorFocused compares against it, so later changes on
     * the callback side are not seen.
     */
    private int mCurrentColor;

    public ColorGridLayout(Context context) {
        this(context, null);
    }

    public ColorGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        Resources r = mContext.getResources();
        mMaxRow = r.getInteger(R.integer.color_grid_row);
        mMaxColumn = r.getInteger(R.integer.color_grid_column);
        setColumnCount(mMaxColumn);
        setRowCount(mMaxRow);
        mShowText = r.getBoolean(R.bool.color_grid_show_text);
        mPaletteColors = initGetPaletteColors(mContext);
    }
    
    private static ArrayList<Integer> initGetPaletteColors( Context ctx ){
        ArrayList<Integer> colors = new ArrayList<Integer>();
        TypedArray ta = ctx.getResources().obtainTypedArray( R.array.palette_colors);
        for ( int i = 0; i < ta.length(); i++) {
            // Entries that are not colors resolve to the default 0.
            colors.add(ta.getColor(i, 0));
        }
        ta.recycle();
        return colors;
    }
    
    public static int getDefaultColors(Context ctx){
        int color = 0;
        TypedArray ta = ctx.getResources().obtainTypedArray( R.array.palette_colors); 
        // An empty palette array yields 0.
        if (ta.length() > 0) {
        	color = ta.getColor(0, 0);
        }
        ta.recycle();
        return color;
    }

    public static void updateColor(ArrayList<Integer> paletteColors, int color, int colorIndex){
        // List.set throws IndexOutOfBoundsException when colorIndex is not below the palette size.
        paletteColors.set(colorIndex, color);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // getWidth is 0 before layout; the listener removes itself so the grid is built only once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mLayoutWidth = getWidth();
                initGrids();
            }
        });
    }

    private void initGrids() {
        // Integer division: a width of 1000 with 6 columns gives 166 px cells and leaves 4 px
        // unused.
        final int itemWidth = mLayoutWidth / mMaxColumn;
        mCurrentColor = getCurrentColor();
        // Stops at whichever is smaller; for example, 4 × 6 = 24 cells with 30 palette colors
        // gives 24 swatches.
        for( int i = 0; i < mMaxRow * mMaxColumn && i < mPaletteColors.size(); i++ ){
            int color = mPaletteColors.get(i);
            ColorGrid cmg = new ColorGrid(mContext, mShowText);
            LayoutParams gl = new LayoutParams();
            gl.width = itemWidth;
            gl.height = itemWidth;
            cmg.setLayoutParams(gl);
            // The tag holds the color as an Integer, and onClick and updateUserDefinedColor read
            // it back or replace it.
            cmg.setTag(color);
            cmg.setTitle(getHexString(color));
            cmg.setBg(getStateListDrawable(color));
            
            cmg.setOnClickListener(this);
            if(isColorFocused(color)){
            	cmg.setSelected(true);
            	mSelectedView = cmg;
            }
            addView(cmg);
        }
        // Runs after the children have been laid out, so the wrap-content width in resetMargin
        // measures the real cells.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                resetMargin();
            }
        });
    }

    private void resetMargin() {
        // Requires the parent to be a LinearLayout, otherwise this cast throws ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)getLayoutParams();
        // The width shrinks to columns × itemWidth, dropping the remainder left by the integer
        // division.
        lp.width = LayoutParams.WRAP_CONTENT;
        setLayoutParams(lp);
    }

    public void setCallback(ColorPickerActivityCallback callback){
        mCallback = callback;
    }

    public void onClick(View v) {
        selectView(v);
        // Reads the tag from mSelectedView, which selectView has just set to the clicked view.
        callbackToDialog((Integer)mSelectedView.getTag());
    }

    private void selectView(View v){
        if(mSelectedView != null) {
            mSelectedView.setSelected(false);
        }
        mSelectedView = v;
        mSelectedView.setSelected(true);
    }

    private void callbackToDialog(int color){
        if (mCallback != null) {
            mCallback.onColorSelected(color);
        }
    }

    private int getCustomizeIndex(){
        // With 4 rows and 6 columns this gives 23, the last cell.
        return mMaxRow * mMaxColumn - 1;
    }

    public void setFocusToUserDefinedButton(){
        selectView(getChildAt(getCustomizeIndex()));
    }

    public void updateUserDefinedColor(int color){
        ColorGrid cmg = (ColorGrid)getChildAt(getCustomizeIndex());
        cmg.setBg(getStateListDrawable(color));
        cmg.setTag(color);
        cmg.setTitle(getHexString(color));
        // Reports the new color only when the user-defined slot is the current selection, so the
        // reported choice follows the edit.
        if( cmg.equals(mSelectedView) ){
            callbackToDialog(color);
        }
    }
    
    public void updatePaletteColor(int color){
        // A color of 0 means no user color, so the palette is left unchanged.
        if (color != 0){
            updateColor(mPaletteColors,color,getCustomizeIndex());
            if(isColorFocused(color)){
                setFocusToUserDefinedButton();
            }
        }
    }

    public boolean isColorFocused(int color){
        // OR-ing in 0xff000000 forces full alpha, so 0x00FF0000 and 0xFFFF0000 both become
        // 0xFFFF0000 and match.
        return ( mCurrentColor | 0xff000000) == (0xff000000 | color);
    }

    public int getCurrentColor(){
        return mCallback != null ? mCallback.getSelectedColor() : 0;
    }
    
    public int getUserDefinedColor(){
        return mCallback != null ? mCallback.getUserDefinedColor(): 0;
    }

    public Drawable getDrawable( int color ){
        return MyGLUtils.getRoundedDrawable(getContext(), 0xff000000 | color, 30, 6, 0);
    }

    public Drawable getPressedDrawable( int color ){
        // Differs from getDrawable only in the last argument passed to getRoundedDrawable.
        return MyGLUtils.getRoundedDrawable(getContext(), 0xff000000 | color, 30, 6, 3);
    }

    public StateListDrawable getStateListDrawable(int color) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so the empty state set must come
        // last; pressed and selected share one drawable.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getPressedDrawable(color));
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, getPressedDrawable(color));
        stateListDrawable.addState(new int[]{}, getDrawable(color));
        return stateListDrawable;
    }

    public static String getHexString(int color){
        // %X prints an int as unsigned uppercase hex without zero padding: 0xFF00FF00 gives
        // "#FF00FF00", but 0x0000FF gives "#FF".
        return String.format("#%X", color);
    }

}
